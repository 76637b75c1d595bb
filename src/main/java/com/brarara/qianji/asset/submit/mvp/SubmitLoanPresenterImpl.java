/*
 * Declares a presenter that adds no members of its own to BaseSubmitAssetPresenterImpl.
 */
package com.brarara.qianji.asset.submit.mvp;

class SubmitLoanPresenterImpl extends BaseSubmitAssetPresenterImpl<EditAssetPresenter> implements EditAssetView {
}

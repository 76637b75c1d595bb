/*
 * Presenter for non-loan asset types, reusing every add, edit and submit step of
 * BaseSubmitAssetPresenterImpl.
 */
package com.brarara.qianji.asset.submit.mvp;

class SubmitCommonAssetPresenterImpl extends BaseSubmitAssetPresenterImpl<AddAssetPresenter>
    implements AddAssetView {
}

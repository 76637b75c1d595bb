/*
 * Specializes the base submit-asset presenter for the credit asset view type.
 */
package com.brarara.qianji.asset.submit.mvp;

class SubmitCreditAssetPresenterImpl
    extends BaseSubmitAssetPresenterImpl<SubmitCreditAssetView>
    implements SubmitCreditAssetPresenter {}

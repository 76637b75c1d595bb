/*
 * Presenter contract for the asset chooser. Beyond XPresenter it adds one request method,
 * showAssetsWithoutLoan.
 */
package com.brarara.qianji.asset.submit.mvp;

import com.brarara.arc.mvp.base.XPresenter;

public interface ChooseAssetPresenter extends XPresenter<ChooseAssetView> {
    void showAssetsWithoutLoan();
}

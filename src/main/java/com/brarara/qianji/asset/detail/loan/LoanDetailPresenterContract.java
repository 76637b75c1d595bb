/*
 * Presenter side of the loan detail screen: doFinish toggles an asset's finished state.
 */
package com.brarara.qianji.asset.detail.loan;

import com.brarara.arc.mvp.base.XPresenter;
import com.brarara.qianji.data.model.AssetAccount;

public interface LoanDetailPresenterContract extends XPresenter<LoanDetailViewContract> {
    void doFinish(AssetAccount assetAccount);
}

/*
 * View contract that reports the wrapper's debt kind and receives loaded account lists from the
 * presenter.
 */
package com.brarara.qianji.asset.detail.loanwrapper;

import com.brarara.arc.mvp.base.XView;
import com.brarara.qianji.data.model.AssetAccount;

import java.util.List;

public interface LoanListView extends XView {

    boolean isDebtAsset();

    void onGetLoanList(List<? extends AssetAccount> list, boolean isRefresh);

}

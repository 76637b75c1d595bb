/*
 * Presenter contract that loads the account list for a given status.
 */
package com.brarara.qianji.asset.detail.loanwrapper;

import com.brarara.arc.mvp.base.XPresenter;

public interface LoanListPresenter extends XPresenter<LoanListView> {

    void loadAssetList(boolean isRefresh,int status);

}

/*
 * Presenter contract: reload installments from the server or the local store.
 */
package com.brarara.qianji.repeat.installment.list;

import com.brarara.arc.mvp.base.XPresenter;

public interface InstallmentListPresenter extends XPresenter<InstallmentListView> {

    void refresh(boolean refreshFromServer);
}

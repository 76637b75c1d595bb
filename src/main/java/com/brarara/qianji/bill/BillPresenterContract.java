/*
 * Contract for presenters that delete a bill and report success or failure through a Boolean
 * callback.
 */
package com.brarara.qianji.bill;

import app.net.callback.ResultCallback;

import com.brarara.arc.mvp.base.XPresenter;
import com.brarara.arc.mvp.base.XView;
import com.brarara.qianji.data.model.Bill;

public interface BillPresenterContract<V extends XView> extends XPresenter<V> {

    /**
     * 删除账单
     */
    void deleteBill(final Bill bill, ResultCallback<Boolean> resultCallback);
}

/*
 * Base presenter contract for bill screens that adds deleting a bill.
 */
package com.brarara.qianji.bill;

import com.brarara.arc.mvp.base.IPresenter;
import com.brarara.arc.mvp.base.IView;
import com.brarara.qianji.data.model.Bill;

public interface IBillPresenter<V extends IView> extends IPresenter<V> {

    void deleteBill(Bill bill);

}

/*
 * View callback that receives a loaded list of bills along with a boolean mode flag.
 */
package com.brarara.qianji.bill.billlistsheet;

import com.brarara.arc.mvp.base.XView;
import com.brarara.qianji.data.model.Bill;

import java.util.List;

public interface BillListView extends XView {
    void onGetList(List<? extends Bill> list, boolean mode);
}

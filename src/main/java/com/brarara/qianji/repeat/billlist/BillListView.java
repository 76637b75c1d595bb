/*
 * View contract through which a presenter hands a page of bills, with error, refresh and has-more
 * flags, to the list.
 */
package com.brarara.qianji.repeat.billlist;

import com.brarara.arc.mvp.base.XView;
import com.brarara.qianji.data.model.Bill;

import java.util.List;

public interface BillListView extends XView {
    void onGetData(List<? extends Bill> list, boolean error, boolean isRefresh, boolean hasMore);
}

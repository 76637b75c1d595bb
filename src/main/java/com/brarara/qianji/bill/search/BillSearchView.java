/*
 * View callbacks for bill search results: local matches as a plain list, server matches with a
 * more-pages flag.
 */
package com.brarara.qianji.bill.search;

import com.brarara.arc.mvp.base.XView;
import com.brarara.qianji.data.model.Bill;

import java.util.List;

public interface BillSearchView extends XView {
    void onGetListFromLocal(List<? extends Bill> list);

    void onGetListFromServer(List<? extends Bill> list, boolean hasMore, boolean isLoadData);
}

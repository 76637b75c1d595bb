/*
 * Presenter contract for a bill list, with calls to load more and to refresh.
 */
package com.brarara.qianji.repeat.billlist;

import com.brarara.arc.mvp.base.XPresenter;

public interface BillListPresenter extends XPresenter<BillListView> {
    void startLoadMore();

    void startRefresh(boolean refreshed, boolean needRefresh);
}

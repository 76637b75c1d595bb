/*
 * Presenter contract for bill search, run either on the server, paged from a start time, or
 * locally. Both are narrowed by text, book, date, bill type and money filters.
 */
package com.brarara.qianji.bill.search;

import com.brarara.arc.mvp.base.XPresenter;
import com.brarara.qianji.filter.filters.BillTypeFilter;
import com.brarara.qianji.filter.filters.BookFilter;
import com.brarara.qianji.filter.filters.DateFilter;
import com.brarara.qianji.filter.filters.MoneyFilter;

public interface BillSearchPresenter extends XPresenter<BillSearchView> {

    /**
     * Server results come back through BillSearchView.onGetListFromServer, which also carries an
     * isLoadData flag.
     */
    void searchServer(boolean isLoadData, String findText, BookFilter book, DateFilter date,
            BillTypeFilter billType, MoneyFilter money, long fromTime);

    void searchLocal(
            String findText,
            BookFilter book, DateFilter date,
            BillTypeFilter billType, MoneyFilter money);
}

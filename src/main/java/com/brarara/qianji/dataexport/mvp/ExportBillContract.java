/*
 * Declares the presenter side of bill export. The view calls startFetchList with an export type,
 * an optional book and date, type and asset filters.
 */
package com.brarara.qianji.dataexport.mvp;

import com.brarara.arc.mvp.base.XPresenter;
import com.brarara.qianji.data.model.Book;
import com.brarara.qianji.filter.filters.AssetsFilter;
import com.brarara.qianji.filter.filters.DateFilter;
import com.brarara.qianji.filter.filters.TypesFilter;

public interface ExportBillContract extends XPresenter<ExportBillView> {
    void startFetchList(int exportType, Book book, DateFilter dateFilter, TypesFilter typesFilter, AssetsFilter assetsFilter);
}

/*
 * Exports bills to a file by paging through a remote list request and passing each page to an
 * exporter. startFetchList names the file, picks the exporter by export type and sends page zero.
 * The listener writes each successful page and finishes the exporter on the last one. In onFinish
 * it either requests the next page with the same filters or reports the file to the view. The page
 * counter is presenter state that each start resets.
 */
package com.brarara.qianji.dataexport.mvp;

import app.log.Logger;
import app.device.vendor.ToastUtils;
import app.file.share.StorageDirs;
import app.net.RequestListener;

import com.brarara.arc.http.response.ListResponse;
import com.brarara.qianji.api.export.ExportApi;
import com.brarara.qianji.data.model.Bill;
import com.brarara.qianji.data.model.Book;
import com.brarara.qianji.export.exporter.Exporter;
import com.brarara.qianji.export.exporter.ExporterFactory;
import com.brarara.qianji.filter.filters.AssetsFilter;
import com.brarara.qianji.filter.filters.DateFilter;
import com.brarara.qianji.filter.filters.TypesFilter;
import com.brarara.qianji.mvp.BasePX;

import java.io.File;
import java.security.InvalidParameterException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class ExportBillPresenter extends BasePX<ExportBillView> implements ExportBillContract {

    /**
     * Zero-based index of the page to request next. onFinish advances it once per successful page.
     */
    private int pageIndex = 0;

    public ExportBillPresenter(ExportBillView view) {
        super(view);
    }

    @Override
    public void startFetchList(final int exportType, Book book, final DateFilter dateFilter, final TypesFilter typesFilter, final AssetsFilter assetsFilter) {
        final String fileName = buildFileName(exportType, book);
        final File file = new File(StorageDirs.getExportDir(), fileName);
        Logger.debug("Export", "" + file);

        // A null book is sent as book id -1.
        final long bookid = book != null ? book.getBookId() : -1L;
        // Reset so that a repeated export starts again from the first page instead of continuing
        // the previous count.
        this.pageIndex = 0;

        final Exporter exportor = ExporterFactory.newInstance(exportType, file.getAbsolutePath());
        RequestListener listener = new RequestListener<ListResponse<Bill>>() {
            // Set when the exporter rejects a page or its finish, just before the exception is
            // thrown.
            boolean hasError = false;

            @Override
            public void onError(int code, String error) {
                super.onError(code, error);
                if (hasError) ToastUtils.getInstance().showShort("");
                ((ExportBillView) ExportBillPresenter.this.view).onFetchError(error);
            }

            @Override
            public void onExecuteRequest(ListResponse<Bill> response) {
                super.onExecuteRequest(response);
                // A failed response writes nothing here; onFinish handles reporting it.
                if (!response.isSuccess()) return;

                // The next request is only sent from onFinish, so pages arrive one at a time and
                // the exporter receives them in page order.
                if (!exportor.startExport(response.getData())) {
                    hasError = true;
                    throw new InvalidParameterException("exportor error");
                }

                // Only the page that reports no more data closes the export.
                if (!response.hasmore()) {
                    if (!exportor.finishExport()) {
                        hasError = true;
                        throw new InvalidParameterException("exportor error");
                    }
                }
            }

            @Override
            public void onFinish(ListResponse<Bill> response) {
                super.onFinish(response);
                if (!response.isSuccess()) {
                    //不抛出异常
                    onError(0, "exportor error");
                    return;
                }

                // Example: page 0 succeeds with more data, so pageIndex becomes 1 and the same
                // listener is reused for the page-1 request.
                pageIndex++;
                if (response.hasmore()) {
                    ExportBillPresenter.this.addRequest(new ExportApi().fetchList(pageIndex, bookid, dateFilter, typesFilter, assetsFilter, this));
                } else {
                    ((ExportBillView) ExportBillPresenter.this.view).onFetchFinished(exportType, file);
                }
            }
        };

        addRequest(new ExportApi().fetchList(pageIndex, bookid, dateFilter, typesFilter, assetsFilter, listener));
    }

    /**
     * Builds Qian_Ji_, then the book name and an underscore when a book is given, then a local
     * yyyyMMdd_HHmmss timestamp. Export type 1 gives a .csv suffix; any other type gives .txt.
     */
    private String buildFileName(int exportType, Book book) {
        String suffix = (exportType == 1 ? ".csv" : ".txt");
        Calendar calendar = Calendar.getInstance();
        String timeStr = new SimpleDateFormat("yyyyMMdd_HHmmss").format(calendar.getTime());
        return "Qian_Ji_" + (book != null ? (book.getName() + "_") : "") + timeStr + suffix;
    }

}

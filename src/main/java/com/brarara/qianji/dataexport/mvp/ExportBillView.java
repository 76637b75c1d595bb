/*
 * Callbacks the export presenter uses to report a fetch in progress, the finished file with its
 * export type, or an error message.
 */
package com.brarara.qianji.dataexport.mvp;

import com.brarara.arc.mvp.base.XView;

import java.io.File;

public interface ExportBillView extends XView {
    void onFetching(int exportType);

    void onFetchFinished(int exportType, File file);

    void onFetchError(String error);

}

package com.brarara.qianji.dataimport.importfile;

import com.brarara.arc.mvp.base.XView;
import com.brarara.qianji.data.model.ImportPack;

/**
 * Callbacks the presenter uses to switch the fragment between upload progress, result preview,
 * failure text and confirm progress.
 */
public interface ImportView extends XView {

    /**
     * start uploading process.
     */
    void onUploadStart();

    /**
     * upload process failed.
     */
    void onUploadFailed();

    /**
     * start get import result process
     */
    void onGetResultStart();

    /**
     * get import result failed.
     */
    void onGetResultFailed(String msg);

    /**
     * get import result success.
     */
    void onGetResultSuccess(ImportPack importPack);

    /**
     * start confirm process.
     */
    void onConfirmStart();

}

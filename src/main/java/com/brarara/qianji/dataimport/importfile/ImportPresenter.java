package com.brarara.qianji.dataimport.importfile;

import android.os.Bundle;

import com.brarara.arc.mvp.base.XPresenter;

/**
 * Contract between ImportFileFragment and its presenter. Calls run as startUpload, then
 * startImport, then confirmResult or cancelResult. hasImportResult is also true while a step is
 * running.
 */
public interface ImportPresenter extends XPresenter<ImportView> {

    /**
     * parse arguments.
     */
    boolean parseArguments(Bundle arguments);

    /**
     * start upload import file.
     */
    void startUpload();

    /**
     * start import.
     */
    void startImport(String uploadKey);

    /**
     * import result confirm.
     */
    void confirmResult();

    /**
     * cancel and exit from import
     */
    void cancelResult();

    /**
     * has import record,may need confirm.
     */
    boolean hasImportResult();
}

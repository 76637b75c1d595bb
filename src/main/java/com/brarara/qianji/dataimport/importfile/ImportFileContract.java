/*
 * MVP contract for importing a file: the presenter drives upload, result fetching, confirmation
 * and import, and the view gets start, success and failure callbacks for these stages.
 */
package com.brarara.qianji.dataimport.importfile;

import android.os.Bundle;

import com.brarara.arc.mvp.base.IPresenter;
import com.brarara.arc.mvp.base.IView;
import com.brarara.qianji.data.model.ImportPack;

public class ImportFileContract {

    public interface View extends IView<Presenter> {

        void onUploadStart();

        void onUploadFailed();

        void onGetResultStart();

        void onGetResultSuccess(ImportPack importPack);

        void onGetResultFailed(String err);

        void onConfirmStart();

    }

    public interface Presenter extends IPresenter<View> {

        boolean parseArguments(Bundle bundle);

        boolean onBackPressed();

        void startUpload();

        void cancelResult();

        void confirmResult();

        void startImport(String tags);

    }

}

/*
 * MVP contract for the import pack list: the presenter loads and deletes packs, and the view is
 * told when each finishes, the delete callback carrying success and the pack id.
 */
package com.brarara.qianji.dataimport.manage;

import com.brarara.arc.mvp.base.IPresenter;
import com.brarara.arc.mvp.base.IView;
import com.brarara.qianji.data.model.ImportPack;

import java.util.List;

public class ImportPackListContract {

    public interface View extends IView<Presenter> {

        void onGetPacksFinished(List<ImportPack> packList);

        void onDeletePackFinished(boolean result, int deletePackId);

    }

    public interface Presenter extends IPresenter<View> {

        void getImportPacks();

        void deletePack(ImportPack pack);

    }

}

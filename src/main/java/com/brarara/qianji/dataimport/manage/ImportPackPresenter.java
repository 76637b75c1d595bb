/*
 * Declares the two requests the import pack list makes: load all packs and delete one.
 */
package com.brarara.qianji.dataimport.manage;

import com.brarara.arc.mvp.base.XPresenter;
import com.brarara.qianji.data.model.ImportPack;

public interface ImportPackPresenter extends XPresenter<ImportPackView> {

    void deletePack(ImportPack importPack);

    void getImportPacks();
}

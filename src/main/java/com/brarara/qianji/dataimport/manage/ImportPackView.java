/*
 * Callbacks a presenter uses to report a loaded pack list, or null on error, and the outcome of a
 * delete.
 */
package com.brarara.qianji.dataimport.manage;

import com.brarara.arc.mvp.base.XView;
import com.brarara.qianji.data.model.ImportPack;

import java.util.List;

public interface ImportPackView extends XView {

    void onDeletePackFinished(boolean isSuccess, int packID);

    void onGetPacksFinished(List<ImportPack> list);
}

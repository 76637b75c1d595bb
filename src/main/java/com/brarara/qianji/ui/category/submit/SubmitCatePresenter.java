/*
 * Declares the icon refresh and category save calls the form relies on.
 */
package com.brarara.qianji.ui.category.submit;

import com.brarara.arc.mvp.base.XPresenter;

interface SubmitCatePresenter extends XPresenter<SubmitCateView> {
    void startRefresh(boolean force);

    void startSave(long bookId, long parentId, long cateId, int type, String icon, String name);
}

/*
 * Presenter contract that loads a book's categories, optionally forcing an update.
 */
package com.brarara.qianji.bill.add.category;

import com.brarara.arc.mvp.base.XPresenter;

public interface CateInitPresenter extends XPresenter<com.brarara.qianji.bill.add.category.CateInitView> {
    void loadCategoryList(long bookId, boolean forceUpdate);
}

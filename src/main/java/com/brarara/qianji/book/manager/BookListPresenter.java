/*
 * Presenter contract bound to a BookListView, with one method that loads the book list.
 */
package com.brarara.qianji.book.manager;

import com.brarara.arc.mvp.base.XPresenter;

public interface BookListPresenter extends XPresenter<BookListView> {
    void loadList(boolean forceToRequest);
}

/*
 * View contract that receives the loaded book list from the presenter, along with a boolean flag.
 */
package com.brarara.qianji.book.manager;

import com.brarara.arc.mvp.base.XView;
import com.brarara.qianji.data.model.Book;

import java.util.List;

public interface BookListView extends XView {
    void onGetList(List<? extends Book> list, boolean z);
}

/*
 * Presenter contract for loading a book's members and removing one member from it.
 */
package com.brarara.qianji.book.member;

import com.brarara.arc.mvp.base.XPresenter;

public interface BookMemberPresenter extends XPresenter<BookMemberView> {

  void loadMembers(long bookId, boolean hasLoaded);

  void quite(long bookId, String quiteId);
}

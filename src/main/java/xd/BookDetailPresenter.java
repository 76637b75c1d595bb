/*
 * Presenter contract bound to BookDetailView, whose onGetMemberList and onQuit match loadMembers
 * and quite.
 */
package xd;

import com.brarara.arc.mvp.base.XPresenter;

/**
 * Loads the members of a book and lets a member (or the owner, for a member) leave it.
 */
public interface BookDetailPresenter extends XPresenter<BookDetailView> {

    void loadMembers(long bookId, boolean isRefresh);

    void quite(long bookId, String quiteId);
}

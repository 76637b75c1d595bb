/*
 * Presenter for the book detail screen that turns member and quit requests into callbacks on its
 * BookDetailView. loadMembers sends the member list request and passes the result, or null on
 * error, to onGetMemberList. quite sends the quit request with a QuitCallback, which does the
 * local cleanup and reports to onQuit. Each callback reads the view field when the reply arrives
 * and does nothing if it is null.
 */
package com.brarara.qianji.book.detail;

import com.brarara.qianji.mvp.BasePX;
import com.brarara.qianji.book.api.BookApi;

import java.security.NoSuchAlgorithmException;
import java.util.List;

import c5.ApiException;

import com.brarara.qianji.app.account.AccountManager;

import app.net.RequestListener;

import com.brarara.arc.http.response.ListResponse;

import kotlin.jvm.internal.Intrinsics;

import xd.BookDetailPresenter;
import xd.BookDetailView;

public final class BookDetailPresenterImpl extends BasePX<BookDetailView> implements BookDetailPresenter {

    public BookDetailPresenterImpl(BookDetailView bookDetailView) {
        super(bookDetailView);
        Intrinsics.checkNotNullParameter(bookDetailView, "view");
    }

    /**
     * Package-level access, so that QuitCallback can reach the view.
     */
    BookDetailView getDetailView() {
        return view;
    }

    @Override
    public void loadMembers(long bookId, boolean isRefresh) {
        RequestListener<ListResponse> callback = new RequestListener<ListResponse>() {
            @Override
            public void onFinish(ListResponse result) {
                super.onFinish(result);
                BookDetailView detailView = (BookDetailView) BookDetailPresenterImpl.this.view;
                if (detailView != null) {
                    Intrinsics.checkNotNull(result);
                    // The view is told this is a refresh, so it ends its refresh indicator.
                    detailView.onGetMemberList((List) result.getData(), true);
                }
            }

            @Override
            public void onError(int code, String msg) {
                super.onError(code, msg);
                BookDetailView detailView = (BookDetailView) BookDetailPresenterImpl.this.view;
                if (detailView != null) {
                    // Null data makes the view end the refresh while keeping its current rows.
                    detailView.onGetMemberList(null, true);
                }
            }
        };
        runRequest(new BookApi().members(AccountManager.getInstance().getLoginUserID(), bookId, callback));
    }

    @Override
    public void quite(long bookId, String quiteId) {
        Intrinsics.checkNotNullParameter(quiteId, "quiteId");
        QuitCallback quitCallback = new QuitCallback(quiteId, bookId, this);
        runRequest(new BookApi().quit(AccountManager.getInstance().getLoginUserID(), bookId, quiteId, quitCallback));
    }
}

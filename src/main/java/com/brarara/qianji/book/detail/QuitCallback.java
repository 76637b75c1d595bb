/*
 * Request listener for leaving a book, carrying the leaving user's id, the book id and the
 * presenter to report to. When the request executes and the leaver is the logged-in user, it
 * removes the book and its bills locally and broadcasts the quit. An error reports failure to the
 * view through the presenter, and finish reports success with the leaver's id.
 */
package com.brarara.qianji.book.detail;

import com.brarara.qianji.book.manager.BookManager;

import android.text.TextUtils;

import c5.ApiException;

import com.brarara.qianji.data.db.dbhelper.BillDbHelper;

import com.brarara.qianji.broadcast.BroadcastSender;

import com.brarara.qianji.app.account.AccountManager;

import java.security.NoSuchAlgorithmException;

import app.net.RequestListener;

import com.brarara.arc.http.response.ValueResponse;

import xd.BookDetailView;

public final class QuitCallback extends RequestListener<ValueResponse> {

    /**
     * Id of the user who is leaving; it is compared with the logged-in user id and sent back
     * through onQuit.
     */
    public final String quitId;

    public final long bookId;

    public final BookDetailPresenterImpl presenter;

    public QuitCallback(String quitId, long bookId, BookDetailPresenterImpl presenter) {
        this.quitId = quitId;
        this.bookId = bookId;
        this.presenter = presenter;
    }

    @Override
    public void onError(int code, String msg) {
        super.onError(code, msg);
        BookDetailView bookDetailView = this.presenter.getDetailView();
        if (bookDetailView != null) {
            // A failure carries no user id.
            bookDetailView.onQuit(false, null);
        }
    }

    @Override
    public void onExecuteRequest(ValueResponse result) {
        super.onExecuteRequest(result);
        // Local data is only removed when the logged-in user is the one leaving.
        if (TextUtils.equals(AccountManager.getInstance().getLoginUserID(), this.quitId)) {
            BookManager.getInstance().quit(this.bookId);
            // Bills are deleted after the manager drops the book, and the broadcast that follows
            // carries the book id.
            new BillDbHelper().deleteByBookId(this.bookId);
            BroadcastSender.sendValueAction("com.free2017.broadcastbook.quit", this.bookId);
        }
    }

    @Override
    public void onFinish(ValueResponse result) {
        super.onFinish(result);
        BookDetailView bookDetailView = this.presenter.getDetailView();
        if (bookDetailView != null) {
            bookDetailView.onQuit(true, this.quitId);
        }
    }
}

/*
 * Fetches a book's member list and removes a member through BookApi, reporting to a
 * BookMemberView. Both requests pass the logged-in user id. Each callback checks the view for null
 * before calling it, since it may be gone when the response arrives. Leaving a book also clears
 * that book's local data.
 */
package com.brarara.qianji.book.member;

import android.text.TextUtils;

import com.brarara.arc.http.response.ListResponse;
import com.brarara.arc.http.response.SingleResponse;
import com.brarara.qianji.app.account.AccountManager;
import com.brarara.qianji.book.manager.BookManager;
import com.brarara.qianji.broadcast.BroadcastSender;
import com.brarara.qianji.data.model.User;
import com.brarara.qianji.mvp.BasePX;
import com.brarara.qianji.book.api.BookApi;
import com.brarara.qianji.data.bill.BillRepository;

import app.net.RequestListener;

public final class BookMemberPImpl extends BasePX<BookMemberView> implements BookMemberPresenter {

  public BookMemberPImpl(BookMemberView view) {
    super(view);
  }

  @Override
  public void loadMembers(long bookId, boolean hasLoaded) {
    addRequest(new BookApi().members(AccountManager.getInstance().getLoginUserID(), bookId, new RequestListener<ListResponse<User>>() {

      @Override
      public void onFinish(ListResponse<User> result) {
        super.onFinish(result);
        BookMemberView view1 = BookMemberPImpl.this.view;
        if (view1 != null) {
          // A finished request delivers its data with refresh true; errors send null so the view
          // stops refreshing but keeps its old list.
          view1.onGetMemberList(result.getData(), true);
        }
      }

      @Override
      public void onError(int code, String msg) {
        super.onError(code, msg);
        BookMemberView view1 = BookMemberPImpl.this.view;
        if (view1 != null) {
          view1.onGetMemberList(null, true);
        }
      }
    }));
  }

  @Override
  public void quite(long bookId, String quiteId) {
    addRequest(new BookApi().quit(AccountManager.getInstance().getLoginUserID(), bookId, quiteId, new RequestListener<SingleResponse>() {

      @Override
      public void onExecuteRequest(SingleResponse result) {
        super.onExecuteRequest(result);
        // Local cleanup happens only when the removed member is the current user: the book is
        // dropped from BookManager, its bills are deleted and a quit broadcast is sent. Kicking
        // someone else leaves local data alone.
        if (TextUtils.equals(AccountManager.getInstance().getLoginUserID(), quiteId)) {
          BookManager.getInstance().quit(bookId);
          new BillRepository().deleteByBookId(bookId);
          BroadcastSender.sendValueAction("com.free2017.broadcastbook.quit", bookId);
        }
      }

      @Override
      public void onFinish(SingleResponse result) {
        super.onFinish(result);
        BookMemberView view1 = BookMemberPImpl.this.view;
        if (view1 != null) {
          // Reports success with the removed id; onError reports false with a null id.
          view1.onQuit(true, quiteId);
        }
      }

      @Override
      public void onError(int code, String msg) {
        super.onError(code, msg);
        BookMemberView view1 = BookMemberPImpl.this.view;
        if (view1 != null) {
          view1.onQuit(false, null);
        }
      }
    }));
  }
}

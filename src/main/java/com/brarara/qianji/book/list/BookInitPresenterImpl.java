/*
 * Loads a book's expense and income categories for a category view, first from the local database
 * and then, when needed, from the server. loadCategoryList reads the database on a TaskRunner
 * thread and posts the list to MessageHandler, which calls dispatchCategoryList with the refresh
 * flag set. dispatchCategoryList may call startRefresh, and the server reply is saved locally and
 * dispatched again with the flag cleared, so one load sends at most one network refresh.
 */
package com.brarara.qianji.book.list;

import android.os.Message;

import b.h.a.h.TaskRunner;
import app.base.core.thread.WeakHandler;
import app.log.Logger;
import app.device.vendor.ToastUtils;
import com.brarara.arc.http.response.ListResponse;
import app.net.RequestListener;

import com.brarara.qianji.AppHelper;
import com.brarara.qianji.app.account.AccountManager;
import com.brarara.qianji.bill.add.category.CategoryPresenter;
import com.brarara.qianji.bill.add.category.CategoryView;
import com.brarara.qianji.book.manager.BookManager;
import com.brarara.qianji.data.model.Category;
import com.brarara.qianji.data.db.dao.CategoryDao;
import com.brarara.qianji.category.api.CategoryApi;
import com.brarara.qianji.mvp.BasePX;

import java.util.ArrayList;
import java.util.List;

public class BookInitPresenterImpl extends BasePX<CategoryView> implements CategoryPresenter {

  /**
   * Created in the constructor. It carries the database result from the worker thread back to
   * dispatchCategoryList.
   */
  private MessageHandler handler;

  public BookInitPresenterImpl(CategoryView view) {
    super(view);
    this.handler = new MessageHandler(this);
  }

  /**
   * A category whose isSpend is true goes to the first list; otherwise it goes to the second if
   * isIncome is true, and one matching neither is dropped. When z is true, an empty full list
   * forces startRefresh to reach the server even if the last update is recent.
   */
  private void dispatchCategoryList(List<Category> list, boolean z) {
    List<Category> arrayList = new ArrayList();
    List<Category> arrayList2 = new ArrayList();
    for (Category category : list) {
      if (category.isSpend()) {
        arrayList.add(category);
      } else if (category.isIncome()) {
        arrayList2.add(category);
      }
    }
    if (this.view != null) {
      ((CategoryView) this.view).onGetCategoryList(arrayList, arrayList2);
    }
    // A failed view check does not stop this step, so a refresh can still be sent with no view
    // attached.
    if (z) {
      startRefresh(list.isEmpty());
    }
  }

  @Override
  public void loadCategoryList() {
    TaskRunner.execute(
        () -> {
          List byType =
              new CategoryDao()
                  .getByType(
                      AccountManager.getInstance().getLoginUserID(),
                      BookManager.getInstance().getCurrentBookId(),
                      -1);
          Message obtainMessage = handler.obtainMessage();
          // 257 is the only code MessageHandler acts on. An arg1 of 1 becomes z = true in
          // dispatchCategoryList.
          obtainMessage.what = 257;
          obtainMessage.arg1 = 1;
          obtainMessage.obj = byType;
          obtainMessage.sendToTarget();
        });
  }

  /**
   * z forces a fetch. Without it, a fetch happens only once the stored last_update_category time
   * is older than 86400000 ms (24 hours). That time is kept per user when logged in and per app
   * otherwise, so a logged-in user whose timestamp is 2 hours old and whose local list is
   * non-empty gets no request.
   */
  public void startRefresh(final boolean z) {
    boolean isLogin = AccountManager.getInstance().isLogin();
    if (!(isLogin
            ? AppHelper.timeoutUser("last_update_category", 86400000L)
            : AppHelper.timeoutApp("last_update_category", 86400000L))
        && !z) {
      Logger.d("CateInitPresenterImpl", "tang------不需要刷新分类");
    } else {
      ToastUtils.getInstance().show("开始刷新分类");
      // Keeps the login state from check time, so the reply records its timestamp in the same
      // place the check read it from.
      final boolean z2 = isLogin;
      addRequest(
          new CategoryApi()
              .list(
                  new RequestListener<ListResponse<Category>>() {
                    @Override
                    public void onExecuteRequest(ListResponse<Category> listResult) {
                      super.onExecuteRequest(listResult);
                      if (listResult.isSuccess()) {
                        List<Category> data = listResult.getData();
                        // An empty or failed reply saves nothing and leaves the old timestamp, so
                        // the 24-hour window is not reset.
                        if (data != null && !data.isEmpty()) {
                          new CategoryDao().saveList(data, false);
                          if (z2) {
                            AppHelper.recordTimeUser("last_update_category");
                          } else {
                            AppHelper.recordTimeApp("last_update_category");
                          }
                        }
                      }
                    }

                    @Override
                    public void onFinish(ListResponse<Category> listResult) {
                      super.onFinish(listResult);
                      // Runs after a successful reply and passes false, so the view gets the
                      // server data without looping back into another refresh.
                      dispatchCategoryList(listResult.getData(), false);
                    }
                  },
                  -1,
                  true));
    }
  }

  private static class MessageHandler extends WeakHandler<BookInitPresenterImpl> {
    MessageHandler(BookInitPresenterImpl bookInitPresenterImpl) {
      super(bookInitPresenterImpl);
    }

    @Override
    public void onMessage(Message message) {
      // Any message other than 257 is ignored.
      if (message.what == 257) {
        ((BookInitPresenterImpl) getRef())
            .dispatchCategoryList(((List) message.obj), message.arg1 == 1);
      }
    }
  }
}

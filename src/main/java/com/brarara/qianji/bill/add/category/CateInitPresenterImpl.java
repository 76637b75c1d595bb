/*
 * Loads a book's spend and income categories in two stages. loadCategoryList reads the local store
 * on a worker thread and posts the result through the handler, which calls handleCategoryList as a
 * database result. handleCategoryList splits the categories, hands both lists to the view and, for
 * database results, calls startRefresh. startRefresh asks CategoryApi only when the stored refresh
 * time has lapsed or the local list was empty. A successful, non-empty server list is saved and
 * time-stamped, then delivered to the view again as a non-database result, which ends the chain.
 */
package com.brarara.qianji.bill.add.category;

import android.os.Message;

import com.brarara.arc.http.response.ListResponse;
import com.brarara.qianji.AppHelper;
import com.brarara.qianji.app.account.AccountManager;
import com.brarara.qianji.data.model.Category;
import com.brarara.qianji.mvp.BasePX;
import com.brarara.qianji.category.api.CategoryApi;
import com.brarara.qianji.data.bill.CategoryManager;

import app.base.core.thread.ThreadUtils;
import app.base.core.thread.WeakHandler;
import app.log.Logger;
import app.device.vendor.ToastUtils;
import app.net.RequestListener;

import java.util.ArrayList;
import java.util.List;

public class CateInitPresenterImpl extends BasePX<com.brarara.qianji.bill.add.category.CateInitView> implements com.brarara.qianji.bill.add.category.CateInitPresenter {
    /**
     * Created in the constructor. The worker thread posts its results through this handler rather
     * than calling the view itself.
     */
    private CategoryHandler handler;
    /**
     * Last requested book, read later by the worker and by handleCategoryList, so a newer call
     * overwrites the value for any pending one.
     */
    private long bookId;

    private static class CategoryHandler extends WeakHandler<CateInitPresenterImpl> {

        CategoryHandler(CateInitPresenterImpl cp) {
            super(cp);
        }

        @Override
        public void onMessage(Message msg) {
            // 257 is the only message code handled here; arg1 == 1 marks a database result.
            if (msg.what == 257) {
                ((CateInitPresenterImpl) getRef()).handleCategoryList((List) msg.obj, msg.arg1 == 1);
            }
        }
    }

    public CateInitPresenterImpl(CateInitView cateview) {
        super(cateview);
        this.handler = new CategoryHandler(this);
    }

    /**
     * Stamps user-level storage when logged in, app-level otherwise. Type -1 stamps the base key
     * and its 0 and 1 variants; for example, bookId 5 stamps last_update_catelist_5,
     * last_update_catelist_50 and last_update_catelist_51.
     */
    public static void recordCategoryRefreshTime(int type, long bookId) {
        String key = buildRefreshKey(bookId, type);
        boolean isLogin = AccountManager.getInstance().isLogin();
        if (isLogin) {
            if (type == -1) {
                AppHelper.recordTimeUser(key);
                AppHelper.recordTimeUser(key + "0");
                AppHelper.recordTimeUser(key + "1");
                return;
            }
            AppHelper.recordTimeUser(key + type);
            return;
        }
        if (type == -1) {
            AppHelper.recordTimeApp(key);
            AppHelper.recordTimeApp(key + "0");
            AppHelper.recordTimeApp(key + "1");
            return;
        }
        AppHelper.recordTimeApp(key + type);
    }

    @Override
    public void loadCategoryList(long bookId, final boolean forceUpdate) {
        Logger.d("CateInitPresenterImpl", "dev------开始加载分类 bookId=" + bookId);
        this.bookId = bookId;
        ThreadUtils.execute(new Runnable() {
            @Override
            public void run() {
                // Runs on the worker thread, with forceUpdate passed straight to getByType and -1
                // as the type, the same value startRefresh uses.
                List<Category> categories = new CategoryManager().getByType(AccountManager.getInstance().getLoginUserID(), CateInitPresenterImpl.this.bookId, -1, forceUpdate, true);
                Message msg = CateInitPresenterImpl.this.handler.obtainMessage();
                msg.what = 257;
                // arg1 = 1 makes handleCategoryList treat the list as a database result, which
                // then triggers the refresh check.
                msg.arg1 = 1;
                msg.obj = categories;
                msg.sendToTarget();
            }
        });
    }

    public void startRefresh(long bookId, final boolean force) {
        boolean timeout;
        this.bookId = bookId;
        String key = buildRefreshKey(bookId, -1);
        boolean isLogin = AccountManager.getInstance().isLogin();
        if (isLogin) {
            // 1800000 ms is 30 minutes for logged-in users; 7200000 ms is 2 hours otherwise.
            timeout = AppHelper.timeoutUser(key, 1800000L);
        } else {
            timeout = AppHelper.timeoutApp(key, 7200000L);
        }
        // force arrives from handleCategoryList as list.isEmpty(), so an empty local list always
        // leads to a fetch.
        if (!timeout && !force) {
            Logger.d("CateInitPresenterImpl", "dev------不需要刷新分类");
            return;
        }
        ToastUtils.getInstance().show("开始刷新分类");
        RequestListener<ListResponse<Category>> requestCallback = new RequestListener<ListResponse<Category>>() {
            @Override
            public void onExecuteRequest(ListResponse<Category> result) {
                super.onExecuteRequest(result);
                // Saves and stamps only a successful, non-empty list. A failed or empty result
                // leaves the timer alone, so the next load tries again.
                if (!result.isSuccess()) {
                    return;
                }
                List<Category> list = result.getData();
                if (list != null && !list.isEmpty()) {
                    new CategoryManager().saveList(AccountManager.getInstance().getLoginUserID(), bookId, -1, list);
                    CateInitPresenterImpl.recordCategoryRefreshTime(-1, bookId);
                }
            }

            @Override
            public void onFinish(ListResponse<Category> result) {
                super.onFinish(result);
                // Delivers server data with fromDb false, so handleCategoryList does not call
                // startRefresh again.
                if (result.getData() != null) {
                    handleCategoryList(result.getData(), false);
                }
            }
        };
        CategoryApi categoryApi = new CategoryApi();
        addRequest(categoryApi.list(requestCallback, bookId, -1, true));
    }

    /**
     * Categories that are neither spend nor income go into neither list.
     */
    private void handleCategoryList(List<Category> list, boolean fromDb) {
        List<Category> spendList = new ArrayList<>();
        List<Category> incomeList = new ArrayList<>();
        for (Category category : list) {
            if (category.isSpend()) {
                spendList.add(category);
            } else if (category.isIncome()) {
                incomeList.add(category);
            }
        }
        if (fromDb && Logger.isDebug()) {
            Logger.d("TST", "=========从DB加载分类数据 " + list.size() + "  " + spendList.size() + "  " + incomeList.size() + "  bookId=" + this.bookId);
        }
        // The view may be null once detached; the refresh below still runs in that case.
        if (this.view != null) {
            ((CateInitView) this.view).onGetCategoryList(spendList, incomeList, fromDb);
        }
        if (fromDb) {
            startRefresh(this.bookId, list.isEmpty());
        }
    }

    /**
     * Type -1 gives the base key; any other type is appended as digits, so bookId 5 and type 1
     * give last_update_catelist_51.
     */
    private static String buildRefreshKey(long bookId, int type) {
        if (type == -1) {
            return "last_update_catelist_" + bookId;
        }
        return "last_update_catelist_" + bookId + type;
    }
}

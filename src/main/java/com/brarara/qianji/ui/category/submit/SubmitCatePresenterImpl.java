/*
 * Loads the icon list and submits a category on behalf of the form view. A refresh reads the
 * cached JSON file on a background thread and posts the parsed list back through a handler.
 * loadIcons then shows the cache and starts a server fetch if the refresh was forced, the cache is
 * empty, or more than a day has passed since the last successful fetch. A successful fetch
 * rewrites the cache file and its timestamp. Saving sends the category to the server; a successful
 * response is stored locally and broadcast, and the view is told when the request ends.
 */
package com.brarara.qianji.ui.category.submit;

import android.os.Message;
import android.text.TextUtils;

import app.file.share.FileUtils;
import app.file.share.StorageDirs;
import app.net.RequestListener;
import app.base.core.thread.ThreadUtils;
import app.base.core.thread.WeakHandler;

import com.google.gson.Gson;
import com.brarara.arc.http.response.ListResponse;
import com.brarara.arc.http.response.ValueResponse;
import com.brarara.arc.mvp.base.XView;
import com.brarara.qianji.AppHelper;
import com.brarara.qianji.broadcast.BroadcastSender;
import com.brarara.qianji.data.model.Category;
import com.brarara.qianji.data.bill.CategoryManager;
import com.brarara.qianji.mvp.BasePX;
import com.brarara.qianji.category.api.CategoryApi;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SubmitCatePresenterImpl extends BasePX<SubmitCateView> implements SubmitCatePresenter {
    /**
     * Bound to this presenter; carries the parsed cache from the background read to loadIcons.
     */
    private IconHandler handler = new IconHandler(this);

    private static class IconHandler extends WeakHandler<SubmitCatePresenterImpl> {
        IconHandler(SubmitCatePresenterImpl submitCatePresenterImpl) {
            super(submitCatePresenterImpl);
        }

        @Override
        public void onMessage(Message message) {
            // 257 is the code set in readCachedIcons; arg1 carries the force flag as 1 or 0.
            if (message.what == 257) {
                getRef().loadIcons((List) message.obj, message.arg1 == 1);
            }
        }
    }

    SubmitCatePresenterImpl(SubmitCateView submitCateView) {
        super(submitCateView);
    }

    /**
     * Cache file under the internal store path, holding the icon list as JSON.
     */
    private File getIconFile() {
        return new File(StorageDirs.getInternalStorePath(), "cate_icons");
    }

    private void loadIcons(List<IconItem> list, boolean force) {
        // fetch from the server when forced, when nothing is cached or when the cache is older than a day
        boolean fetch = force || list.isEmpty() || AppHelper.timeoutApp("last_update_cateicon", 86400000);
        // The cache is shown first, with loadFinished false while a fetch follows, so the refresh
        // indicator keeps spinning. Example: a week-old cache is shown with false, and the fetch
        // result then arrives with true.
        XView v = this.view;
        if (v != null) {
            ((SubmitCateView) v).onGetIcons(list, !fetch);
        }
        if (!fetch) {
            return;
        }
        RequestListener<ListResponse<IconItem>> requestListener = new RequestListener<ListResponse<IconItem>>() {
            @Override
            public void onExecuteRequest(ListResponse<IconItem> listResponse) {
                super.onExecuteRequest(listResponse);
                // Only a successful response is written and timestamped, so after a failure the
                // next refresh fetches again.
                if (listResponse.isSuccess()) {
                    try {
                        FileUtils.saveString(new Gson().toJson(listResponse.getListJsonOfData()), SubmitCatePresenterImpl.this.getIconFile());
                        AppHelper.recordTimeApp("last_update_cateicon");
                    } catch (Exception e2) {
                        // A failed cache write is only logged.
                        e2.printStackTrace();
                    }
                }
            }

            @Override
            public void onFinish(ListResponse<IconItem> listResponse) {
                super.onFinish(listResponse);
                // The view may already be detached, so it is checked before use.
                if (SubmitCatePresenterImpl.this.view != null) {
                    ((SubmitCateView) SubmitCatePresenterImpl.this.view).onGetIcons(listResponse.getData(), true);
                }
            }

            @Override
            public void onError(int i, String str) {
                super.onError(i, str);
                // null tells the view to keep its current icons and stop the refresh indicator.
                if (SubmitCatePresenterImpl.this.view != null) {
                    ((SubmitCateView) SubmitCatePresenterImpl.this.view).onGetIcons(null, true);
                }
            }
        };
        addTask(new CategoryApi().iconlist(requestListener));
    }

    @Override
    public void startRefresh(boolean z) {
        // File reading and JSON parsing run in the background rather than on the calling thread.
        ThreadUtils.runInBackground(new Runnable() {
            @Override
            public void run() {
                SubmitCatePresenterImpl.this.readCachedIcons(z);
            }
        });
    }

    private void readCachedIcons(boolean z) {
        List list;
        String readString = FileUtils.readString(getIconFile());
        // An empty read yields an empty list, which makes loadIcons fetch from the server.
        if (TextUtils.isEmpty(readString)) {
            list = new ArrayList<>();
        } else {
            list = (List) new Gson().fromJson(readString, new IconListType(this).getType());
        }
        // Hands the list back through the handler, so loadIcons and the view callbacks run on the
        // handler's thread rather than the background one.
        Message obtainMessage = this.handler.obtainMessage();
        obtainMessage.what = 257;
        obtainMessage.arg1 = z ? 1 : 0;
        obtainMessage.obj = list;
        obtainMessage.sendToTarget();
    }

    @Override
    public void startSave(long bookId, long parentId, long cateId, int type, String icon, String name) {
        RequestListener<ValueResponse<Category>> requestListener = new RequestListener<ValueResponse<Category>>() {
            @Override
            public void onExecuteRequest(ValueResponse<Category> valueResponse) {
                super.onExecuteRequest(valueResponse);
                // Only a successful response is stored locally and broadcast.
                if (valueResponse.isSuccess()) {
                    new CategoryManager().insertOrReplace(valueResponse.getData());
                    BroadcastSender.onCategorySubmit(valueResponse.getData());
                }
            }

            @Override
            public void onFinish(ValueResponse<Category> valueResponse) {
                super.onFinish(valueResponse);
                if (SubmitCatePresenterImpl.this.view != null) {
                    ((SubmitCateView) SubmitCatePresenterImpl.this.view).onSaveFinished(true);
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                super.onError(errorCode, errorMsg);
                // A failed request reports false, so the fragment closes its dialog but keeps the
                // screen open.
                if (SubmitCatePresenterImpl.this.view != null) {
                    ((SubmitCateView) SubmitCatePresenterImpl.this.view).onSaveFinished(false);
                }
            }
        };
        // The API takes name before icon and type, unlike this method's own parameter order.
        addTask(new CategoryApi().submit(bookId, parentId, cateId, name, icon, type, requestListener));
    }
}

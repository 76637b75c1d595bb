/*
 * Loads the logged-in user's repeat tasks for the list view. refresh(false) reads the local store
 * on a background thread and sends the list through a handler to handleData. handleData shows it,
 * then fetches from the network if it was empty or the last recorded fetch has expired. A network
 * fetch saves successful data, records the fetch time and passes the response data to the view.
 */
package com.brarara.qianji.repeat.repeattask.list;

import android.os.Message;

import com.brarara.arc.http.response.ListResponse;
import com.brarara.qianji.AppHelper;
import com.brarara.qianji.api.repeattask.RepeatTaskApi;
import com.brarara.qianji.app.account.AccountManager;
import com.brarara.qianji.data.bill.RepeatTaskManager;
import com.brarara.qianji.data.model.RepeatTask;
import com.brarara.qianji.mvp.BasePX;
import app.base.core.thread.ThreadUtils;
import app.base.core.thread.WeakHandler;
import app.net.RequestListener;
import app.ui.dialog.CollectionUtils;

import kotlin.jvm.internal.Intrinsics;

import java.util.List;

public final class RepeatTaskPresenterImpl extends BasePX<RepeatTaskView> implements RepeatTaskPresenter {
    /**
     * onMessage drops the message when getRef() returns null.
     */
    private final RefreshHandler handler = new RefreshHandler(this);
    /**
     * Reset to 0 by each refresh, sent as the page of the list request, and incremented after
     * every network finish.
     */
    private int page;
    private final RepeatTaskManager store = new RepeatTaskManager();

    private static final class RefreshHandler extends WeakHandler<RepeatTaskPresenterImpl> {
        public RefreshHandler(RepeatTaskPresenterImpl repeatTaskPresenterImpl) {
            super(repeatTaskPresenterImpl);
        }

        @Override // app.base.core.thread.WeakHandler
        protected void onMessage(Message message) {
            Intrinsics.checkParameterIsNotNull(message, "msg");
            RepeatTaskPresenterImpl ref = getRef();
            if (ref != null) {
                ref.handleData((List) message.obj);
            }
        }
    }

    public RepeatTaskPresenterImpl(RepeatTaskView repeatTaskView) {
        super(repeatTaskView);
        Intrinsics.checkParameterIsNotNull(repeatTaskView, "view");
    }

    /**
     * The same key records the time after a successful fetch and is checked for the two-hour
     * timeout in handleData.
     */
    private final String getRefreshTimeKey() {
        return "refresh_repeattask_time";
    }

    private final void fetchFromNetwork() {
        RequestListener<ListResponse<RepeatTask>> requestListener = new RequestListener<ListResponse<RepeatTask>>() {

            @Override // app.net.RequestListener
            public void onError(int errorCode, String errorMsg) {
                super.onError(errorCode, errorMsg);
                if (RepeatTaskPresenterImpl.this.view != null) {
                    // A null list tells the view to stop its spinner and keep what it shows.
                    RepeatTaskPresenterImpl.this.view.onGetData(null, true);
                }
            }

            @Override // app.net.RequestListener
            public void onExecuteRequest(ListResponse<RepeatTask> listResponse) {
                super.onExecuteRequest(listResponse);
                // Only successful responses are saved and timestamped, so a failed fetch does not
                // push back the next timeout.
                if (listResponse != null && listResponse.isSuccess()) {
                    RepeatTaskPresenterImpl.this.store.saveList(listResponse.getData(), true);
                    AppHelper.recordTimeUser(RepeatTaskPresenterImpl.this.getRefreshTimeKey());
                }
            }

            @Override // app.net.RequestListener
            public void onFinish(ListResponse<RepeatTask> listResponse) {
                super.onFinish(listResponse);
                if (RepeatTaskPresenterImpl.this.view != null) {
                    RepeatTaskPresenterImpl.this.view.onGetData(listResponse != null ? listResponse.getData() : null, true);
                }
                // Incremented whether or not the response succeeded.
                RepeatTaskPresenterImpl.this.page++;
            }
        };
        RepeatTaskApi repeatTaskApi = new RepeatTaskApi();
        AccountManager instance = AccountManager.getInstance();
        Intrinsics.checkExpressionValueIsNotNull(instance, "AccountManager.getInstance()");
        // Asks for the logged-in user's tasks at the current page.
        runRequest(repeatTaskApi.list(instance.getLoginUserID(), this.page, requestListener));
    }

    @Override // com.brarara.qianji.repeat.repeattask.list.RepeatTaskPresenter
    public void refresh(boolean fromNetwork) {
        // The page is reset before either branch.
        this.page = 0;
        if (fromNetwork) {
            fetchFromNetwork();
        } else {
            // The store is read off the calling thread; the list comes back through the handler
            // message.
            ThreadUtils.runInBackground(new Runnable() {

                @Override // java.lang.Runnable
                public final void run() {
                    RepeatTaskManager store = RepeatTaskPresenterImpl.this.store;
                    AccountManager instance = AccountManager.getInstance();
                    Intrinsics.checkExpressionValueIsNotNull(instance, "AccountManager.getInstance()");
                    List<RepeatTask> listAll = store.listAll(instance.getLoginUserID());
                    Message obtainMessage = handler.obtainMessage();
                    obtainMessage.obj = listAll;
                    obtainMessage.sendToTarget();
                }
            });
        }
    }

    private final void handleData(List<? extends RepeatTask> list) {
        boolean needFetch = false;
        if (CollectionUtils.isEmpty(list)) {
            needFetch = true;
        } else if (AppHelper.timeoutUser(getRefreshTimeKey(), 7200000L)) {
            needFetch = true;
        }
        if (this.view != null) {
            // The spinner is stopped only when no network fetch will follow.
            this.view.onGetData(list, !needFetch);
        }
        if (needFetch) {
            fetchFromNetwork();
        }
    }
}

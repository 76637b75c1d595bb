/*
 * Loads the logged-in user's installments and pushes them to the view. A local refresh reads
 * InstallmentManager on a background thread and posts the result through a handler to
 * dispatchData. dispatchData shows that list and then fetches from the server when it is empty or
 * stale. A server load writes a successful response into the local store, records the refresh
 * time, and passes the response data to the view. The page counter goes back to 0 on every refresh
 * and goes up after each finished request.
 */
package com.brarara.qianji.repeat.installment.list;

import android.os.Message;

import com.brarara.arc.http.response.ListResponse;
import com.brarara.qianji.AppHelper;
import com.brarara.qianji.app.account.AccountManager;
import com.brarara.qianji.data.model.Installment;
import com.brarara.qianji.mvp.BasePX;
import com.brarara.qianji.api.installment.InstallmentApi;
import com.brarara.qianji.data.bill.InstallmentManager;

import app.base.core.thread.ThreadUtils;
import app.base.core.thread.WeakHandler;
import app.ui.dialog.CollectionUtils;
import app.net.RequestListener;

import kotlin.jvm.internal.Intrinsics;

import java.util.List;

public final class InstallmentListPresenterImpl extends BasePX<InstallmentListView>
        implements InstallmentListPresenter {

    /**
     * Delivers the list posted by the background read to dispatchData, and does nothing when
     * getRef returns null.
     */
    private static final class MessageHandler extends WeakHandler<InstallmentListPresenterImpl> {
        public MessageHandler(InstallmentListPresenterImpl obj) {
            super(obj);
        }

        @Override // common.android.lib.thread.WeakHandler
        protected void onMessage(Message message) {
            Intrinsics.checkNotNullParameter(message, "msg");
            InstallmentListPresenterImpl ref = getRef();
            if (ref != null) {
                ref.dispatchData((List) message.obj);
            }
        }
    }

    private final MessageHandler handler = new MessageHandler(this);

    private final InstallmentManager repository = new InstallmentManager();
    private int page;

    public InstallmentListPresenterImpl(InstallmentListView view) {
        super(view);
        Intrinsics.checkNotNullParameter(view, "view");
    }

    /**
     * Example: with 3 local rows and a last refresh one hour ago, the view gets (list, true) and
     * nothing is fetched. With the same rows three hours old, the view gets (list, false) and
     * loadFromServer runs.
     */
    private final void dispatchData(List<? extends Installment> list) {
        // needFetch stays true on an empty list or when the last
        // recorded refresh is older than 7200000 ms (2 hours).
        boolean needFetch = true;
        if (!CollectionUtils.isEmpty(list) && !AppHelper.timeoutUser(getRefreshTimeKey(), 7200000L))
            needFetch = false;
        InstallmentListView listView = this.view;
        if (listView != null) {
            // The spinner stops only when no server fetch follows.
            listView.onGetData(list, !needFetch);
        }
        if (needFetch) {
            loadFromServer();
        }
    }

    private final void loadFromServer() {
        RequestListener<ListResponse<Installment>> requestListener = new RequestListener<ListResponse<Installment>>() {
            @Override // app.net.RequestListener
            public void onError(int errorCode, String errorMsg) {
                super.onError(errorCode, errorMsg);
                InstallmentListView listView = view;
                if (listView != null) {
                    // A null list stops the spinner on error and leaves the current rows
                    // untouched.
                    listView.onGetData(null, true);
                }
            }

            @Override // app.net.RequestListener
            public void onExecuteRequest(ListResponse<Installment> listResponse) {
                super.onExecuteRequest(listResponse);
                // Saving and time stamping happen only for a successful response. A failed
                // response leaves the old time in place, so the next local refresh fetches again.
                if (listResponse != null && listResponse.isSuccess()) {
                    repository.saveList(listResponse.getData(), true);
                    AppHelper.recordTimeUser(getRefreshTimeKey());
                }
            }

            @Override // app.net.RequestListener
            public void onFinish(ListResponse<Installment> listResponse) {
                super.onFinish(listResponse);
                InstallmentListView listView = view;
                if (listView != null) {
                    // The view receives the response data directly, or null when there is no
                    // response.
                    listView.onGetData(listResponse != null ? listResponse.getData() : null, true);
                }
                // Advances the page after each finished request; refresh resets it to 0.
                page++;
            }
        };
        int i = this.page;
        AccountManager instance = AccountManager.getInstance();
        Intrinsics.checkNotNullExpressionValue(instance, "AccountManager.getInstance()");
        addRequest(new InstallmentApi().list(instance.getLoginUserID(), i, -1L, requestListener));
    }

    /**
     * The same key is used by timeoutUser and by recordTimeUser, so the two-hour staleness check
     * reads the time that a successful load wrote.
     */
    private final String getRefreshTimeKey() {
        return "refresh_installment_time";
    }

    @Override
    public void refresh(boolean refreshFromServer) {
        // Every refresh starts from page 0, whichever source it uses.
        this.page = 0;
        if (refreshFromServer) {
            loadFromServer();
        } else {
            // Reads the local store off the main thread, then hands the list to the handler
            // instead of touching the view from this thread.
            ThreadUtils.runInBackground(new Runnable() {

                public final void run() {
                    InstallmentManager repository = InstallmentListPresenterImpl.this.repository;
                    AccountManager instance = AccountManager.getInstance();
                    Intrinsics.checkNotNullExpressionValue(instance, "AccountManager.getInstance()");
                    List<Installment> listAll = repository.listAll(instance.getLoginUserID(), -1L, false);
                    Message obtainMessage = InstallmentListPresenterImpl.this.handler.obtainMessage();
                    obtainMessage.obj = listAll;
                    obtainMessage.sendToTarget();
                }
            });
        }
    }
}

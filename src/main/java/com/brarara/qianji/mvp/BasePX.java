/*
 * Presenter base for XView screens that tags every Volley request with this presenter's hash code
 * and tracks the local broadcast receivers it registers. Subclasses call runRequest, or one of its
 * aliases, and registerReceiver while alive. onDestroy then cancels the tagged requests and
 * unregisters every tracked receiver, in that order.
 */
package com.brarara.qianji.mvp;

import androidx.lifecycle.LifecycleOwner;

import app.base.receiver.BaseActionReceiver;
import app.base.receiver.LocalBroadcast;
import app.volley.VolleyManager;

import com.android.volley.Request;
import com.brarara.arc.mvp.base.BasePresenterX;
import com.brarara.arc.mvp.base.XView;

import java.util.ArrayList;

/**
 * 注册广播 请求任务
 */
public abstract class BasePX<V extends XView> extends BasePresenterX<V> {

    private ArrayList<BaseActionReceiver> receivers = null;

    public BasePX(V view) {
        super(view);
    }

    @Override
    public void onDestroy(LifecycleOwner owner) {
        super.onDestroy(owner);
        cancelRequests();
        clearReceivers();
    }

    private Object requestTag() {
        // The boxed hash code is the tag for both runRequest and cancelRequests, so both must keep
        // going through this one method for cancellation to match.
        return hashCode();
    }

    protected final void runRequest(Request request) {
        // Null requests are ignored rather than handed to the queue.
        if (request == null) return;
        VolleyManager.runRequest(request, requestTag());
    }

    // The same as runRequest, under the names the presenters call it by.
    protected final void addRequest(Request request) {
        runRequest(request);
    }

    protected final void addTask(Request request) {
        runRequest(request);
    }

    protected final void executeRequest(Request request) {
        runRequest(request);
    }

    protected final void request(Request request) {
        runRequest(request);
    }

    protected final void addApi(Request request) {
        runRequest(request);
    }

    protected final void addSubscription(Request request) {
        runRequest(request);
    }

    private void cancelRequests() {
        VolleyManager.cancelRequest(requestTag());
    }

    private void clearReceivers() {
        if (receivers != null && !receivers.isEmpty()) {
            for (BaseActionReceiver receiver : receivers) {
                LocalBroadcast.unregisterReceiver(receiver);
            }
            receivers.clear();
            receivers = null;
        }
    }

    protected final boolean registerReceiver(BaseActionReceiver receiver, String... actions) {
        // Returns false only for a null receiver, and true otherwise, whatever actions are passed.
        if (receiver == null) return false;
        if (receivers == null) {
            receivers = new ArrayList<>();
        }
        // The list holds each receiver once, but LocalBroadcast.registerReceiver below still runs
        // on every call. The list only decides what onDestroy unregisters.
        if (!receivers.contains(receiver)) {
            receivers.add(receiver);
        }
        LocalBroadcast.registerReceiver(receiver, actions);
        return true;
    }

    protected final boolean registerBroadcast(BaseActionReceiver receiver, String... actions) {
        return registerReceiver(receiver, actions);
    }
}

/*
 * Base presenter for MvpView screens that ties network work and local broadcast receivers to the
 * presenter's lifecycle. Requests go to VolleyManager tagged with this presenter's hash code.
 * onDestroy cancels everything under that tag and then unregisters any receivers held in the list.
 */
package com.brarara.qianji.mvp;

import androidx.lifecycle.LifecycleOwner;

import app.log.Logger;
import app.base.receiver.BaseActionReceiver;
import app.base.receiver.LocalBroadcast;
import app.volley.VolleyManager;

import com.android.volley.Request;
import com.brarara.arc.mvp.base.BasePresenter;
import com.brarara.arc.mvp.base.MvpView;

import java.util.ArrayList;

public abstract class BaseP<V extends MvpView> extends BasePresenter<V> {

    private ArrayList<BaseActionReceiver> receivers = null;

    @Override
    public void onDestroy(LifecycleOwner owner) {
        super.onDestroy(owner);
        // Runs after the superclass teardown, so any request still queued or in flight under this
        // tag is cancelled and its callbacks no longer reach this presenter.
        cancelRequests();
        clearReceivers();
    }

    private final Object requestTag() {
        return hashCode();
    }

    protected final void runRequest(Request request) {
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

    private void cancelRequests() {
        VolleyManager.cancelRequest(requestTag());
    }

    private final void clearReceivers() {
        Logger.log("BaseP", "-------clearBroadcastReceiver");
        // Each receiver is unregistered once and the list is dropped, so a second call finds null
        // and does nothing.
        if (receivers != null && !receivers.isEmpty()) {
            for (BaseActionReceiver receiver : receivers) {
                LocalBroadcast.unregisterReceiver(receiver);
            }
            receivers.clear();
            receivers = null;
        }
    }
}

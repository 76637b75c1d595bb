/*
 * Fragment base that tags each request it queues with its hash code. onDetach passes that same tag
 * to the cancel call, which lets it match every request queued through these helpers.
 */
package com.brarara.qianji.ui.fragment;

import com.android.volley.Request;

import app.volley.VolleyManager;

public abstract class BaseFragment extends app.ui.fragment.BaseFragment {

    private Object cancelTasks() {
        return hashCode();
    }

    protected void addRequest(Request request) {
        // A null request is ignored rather than queued.
        if (request == null) {
            return;
        }

        VolleyManager.runRequest(request, cancelTasks());
    }

    protected void runRequest(Request request) {
        addRequest(request);
    }

    protected void showDialogRequest(Request request) {
        addRequest(request);
    }

    @Override
    public void onDetach() {
        VolleyManager.cancelRequest(cancelTasks());

        super.onDetach();
    }

}

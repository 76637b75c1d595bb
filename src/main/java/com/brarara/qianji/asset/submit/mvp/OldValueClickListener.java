/*
 * Click handler that AssetDiffDialog attaches to the old value's area. It reports that choice by
 * calling the stored callback with false, and does nothing when the callback is null.
 */
package com.brarara.qianji.asset.submit.mvp;

import android.view.View;

import app.net.callback.ResultCallback;

final class OldValueClickListener implements View.OnClickListener {
    final ResultCallback listener;

    @Override
    public final void onClick(View view) {
        ResultCallback resultCallback = this.listener;
        if (resultCallback != null) {
            resultCallback.apply(false);
        }
    }

    OldValueClickListener(ResultCallback resultCallback) {
        this.listener = resultCallback;
    }
}

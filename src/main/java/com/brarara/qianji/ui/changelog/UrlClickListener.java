/*
 * Click listener that opens the address given at construction in WebViewActivity, started from the
 * clicked view's context.
 */
package com.brarara.qianji.ui.changelog;

import android.view.View;

import com.brarara.qianji.ui.webview.WebViewActivity;

final class UrlClickListener implements View.OnClickListener {

    final String url;

    UrlClickListener(String url) {
        this.url = url;
    }

    public final void onClick(View view) {
        WebViewActivity.start(view.getContext(), this.url, (String) null);
    }
}

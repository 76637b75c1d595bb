/*
 * A shared, stateless click listener that opens the remotely configured invite-code guide page in
 * the in-app web view, using the context of the clicked view.
 */
package com.brarara.qianji.book.invitecode;

import android.view.View;

import com.brarara.qianji.config.RemoteConfig;
import com.brarara.qianji.ui.webview.WebViewActivity;

final class InviteCodeGuideListener implements View.OnClickListener {
    public static final InviteCodeGuideListener INSTANCE = new InviteCodeGuideListener();

    @Override
    public final void onClick(View view) {
        WebViewActivity.start(view.getContext(), RemoteConfig.getBookCodeGuideUrl(), null);
    }
}

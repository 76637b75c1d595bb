/*
 * Shows a blocking notice screen with two actions: reading a notice page in WebViewActivity, or
 * logging out and closing the screen. A receiver for the login-changed broadcast finishes the
 * screen once the user is no longer logged in. Launcher.start opens it with a fixed set of intent
 * flags.
 */
package com.brarara.qianji.ui.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.brarara.qianji.R;
import com.brarara.qianji.ui.webview.WebViewActivity;

import com.brarara.qianji.app.account.AccountManager;

import app.base.receiver.BaseActionReceiver;

import com.brarara.qianji.ui.base.BaseActivity;

import app.ui.dialog.ViewUtils;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

/**
 * 破解版通知界面
 */
public final class CrackNoticeActivity extends BaseActivity {

    public static final Launcher Companion = new Launcher(null);

    /**
     * Returns false to turn off swipe-to-close for this screen.
     */
    public boolean isSwipeEnabled() {
        return false;
    }

    @Override
    public int getLayout() {
        // Reuses the sync_error_activity layout, which holds the icon, the content text and the
        // logout button looked up in onCreate.
        return R.layout.sync_error_activity;
    }

    public static final void onReadNoticeClick$lambda(CrackNoticeActivity CrackNoticeActivity, View view) {
        Intrinsics.checkNotNullParameter(CrackNoticeActivity, "this$0");
        // The page opens with a null title.
        WebViewActivity.start(
                CrackNoticeActivity.thisActivity(),
                "https://docs.ledger.example/other/crack_notice.html",
                (String) null
        );
    }

    /**
     * Logs out first, then finishes. The logout may also send the login-changed broadcast, which
     * would finish the screen too.
     */
    public static final void onLogoutClick$lambda(CrackNoticeActivity CrackNoticeActivity, View view) {
        Intrinsics.checkNotNullParameter(CrackNoticeActivity, "this$0");
        AccountManager.getInstance().logout();
        CrackNoticeActivity.finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle((String) null);
        this.toolbar.setNavigationIcon(R.drawable.ic_arrow_back_black_24dp);

        ViewUtils.adjustView(this.fview(R.id.iv_crack_notice_icon));
        fview(R.id.tv_crack_notice_content)
                .setOnClickListener((v) -> onReadNoticeClick$lambda(this, v));
        fview(R.id.btn_logout_user, (v -> onLogoutClick$lambda(this, v)));

        //当登陆状态改变的时候,finish
        registerActionHandler(new BaseActionReceiver() {
            @Override
            public final void handleAction(Intent intent) {
                Intrinsics.checkNotNullParameter(intent, "intent");
                // Both the action and the login state are checked, so a login-changed broadcast
                // that leaves the user logged in keeps the screen open.
                if (TextUtils.equals(
                        "com.free2017.broadcast.account.loginchanged",
                        intent.getAction()
                )
                        && !AccountManager.getInstance().isLogin()) {
                    finish();
                }

            }
        }, "com.free2017.broadcast.account.loginchanged");
    }

    public static final class Launcher {
        public Launcher() {
        }

        public /* synthetic */ Launcher(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        public final void start(Context context) {
            Intrinsics.checkNotNullParameter(context, "context");

            Intent intent = new Intent(context, CrackNoticeActivity.class);
            // setFlags replaces, rather than adds to, any flags already on the intent before it is
            // started.
            intent.setFlags(335544320);
            context.startActivity(intent);
        }
    }
}

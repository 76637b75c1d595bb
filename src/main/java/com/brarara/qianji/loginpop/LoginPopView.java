/*
 * Login prompt layout that wires its buttons once inflation finishes. The import button opens the
 * import guide web page, and cancel reports to the listener. OK starts LoginActivity and then
 * reports confirm. setupForLoginTip is a variant that hides cancel and may reveal a privacy-policy
 * link. The listener is optional; without one the buttons still navigate.
 */
package com.brarara.qianji.loginpop;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import app.device.vendor.FunctionUtils;

import com.brarara.qianji.R;
import com.brarara.qianji.config.RemoteConfig;
import com.brarara.qianji.ui.user.LoginActivity;
import com.brarara.qianji.ui.user.privacy.LoginTips;
import com.brarara.qianji.ui.webview.WebViewActivity;

public class LoginPopView extends LinearLayout {

    private LoginPopListener listener;

    public LoginPopView(Context context) {
        super(context);
    }

    public LoginPopView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LoginPopView(Context context, AttributeSet attrs,
                        int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * This four-argument LinearLayout constructor needs API level 21 or higher.
     */
    public LoginPopView(Context context, AttributeSet attrs,
                        int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onFinishInflate() {
        // Children exist only after inflation, so the lookups below must come after this call.
        super.onFinishInflate();

        findViewById(R.id.login_import).setOnClickListener(view -> {
            // Opened with a null title.
            WebViewActivity.start(view.getContext(), RemoteConfig.getImportGuideUrl(), null);
         });

        findViewById(R.id.login_cancel).setOnClickListener(view -> {
            if (listener != null) listener.onCancel();
        });

        findViewById(R.id.login_ok).setOnClickListener(view -> {
            final Context context = view.getContext();
            // The login screen is started before the listener runs, so dismissing the dialog
            // follows the launch.
            context.startActivity(new Intent(context, LoginActivity.class));
            if (listener != null) listener.onConfirm();
        });
    }

    public void setLoginPopListener(LoginPopListener listener) {
        this.listener = listener;
    }

    /**
     * 隐藏取消按钮, 并按需显示隐私政策入口.
     */
    public void setupForLoginTip() {
        // Uses findViewById, so call only after inflation; the cancel button is hidden for this
        // variant.
        findViewById(R.id.login_cancel).setVisibility(View.GONE);
        // Otherwise the privacy tip keeps its visibility from the layout.
        if(LoginTips.showPrivacyTextTips()) {
            final View privacyTips = findViewById(R.id.tip_privacy);
            privacyTips.setVisibility(View.VISIBLE);
            privacyTips.setOnClickListener(view -> {
                // The URL is read when the link is clicked, not at setup.
                String url = RemoteConfig.getPrivacyPolicyUrl();
                WebViewActivity.start(getContext(), url,
                    FunctionUtils.getString(R.string.privacy_policy));
            });
        }
    }

}

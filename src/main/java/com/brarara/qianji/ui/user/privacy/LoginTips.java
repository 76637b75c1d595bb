/*
 * Decides which privacy-notice style applies and builds the privacy consent dialog. The three
 * static checks read vendor flags from FunctionUtils. showPrivacyTextTips is true only when
 * neither dialog flag is set. buildPrivacyDialog inflates the layout and appends a coloured,
 * clickable link text to the tips text. It then wires the agree and cancel buttons and returns the
 * dialog without showing it, so the caller must call show().
 */
package com.brarara.qianji.ui.user.privacy;

import android.app.Activity;
import android.app.Dialog;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import lib.base.core.prefs.PrefUtils;
import app.device.vendor.FunctionUtils;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.brarara.qianji.R;
import com.brarara.qianji.app.theme.ThemeColors;
import com.brarara.qianji.config.RemoteConfig;
import com.brarara.qianji.ui.webview.WebViewActivity;

public class LoginTips {

    public static boolean showPrivacyAlertDialogAtLaunch() {
        return FunctionUtils.isPrivacyAlertAtLaunch();
    }

    public static boolean showPrivacyAlertDialogBeforeLogin() {
        return FunctionUtils.isPrivacyAlertBeforeLogin();
    }

    public static boolean showPrivacyTextTips() {
        // Text tips are the fallback: with either dialog flag on, this returns false.
        return !showPrivacyAlertDialogBeforeLogin() &&
                !showPrivacyAlertDialogAtLaunch();
    }

    public Dialog buildPrivacyDialog(Activity activity) {
        View inflate = LayoutInflater.from(activity).inflate(R.layout.dialog_privacy_policy, (ViewGroup) null);
        final TextView privacy_text = inflate.findViewById(R.id.privacy_text);
        String privacyTips = activity.getString(R.string.privacy_policy_tips);
        String tipsMore = activity.getString(R.string.privacy_policy_more);
        // The link span starts where the tips text ends; e.g. tips of 20 chars and link text of 4
        // chars give the range 20 to 24, covering only the appended part.
        int legnth = privacyTips.length();
        SpannableStringBuilder append = new SpannableStringBuilder(privacyTips).append(tipsMore);
        append.setSpan(new ForegroundColorSpan(ThemeColors.getColorAccent(activity)), legnth, legnth + tipsMore.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        append.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View view) {
                // Opens the remotely configured privacy policy URL in the in-app web view, titled
                // with the privacy policy string.
                WebViewActivity.start(activity, RemoteConfig.getPrivacyPolicyUrl(), FunctionUtils.getString(R.string.layout_driverguide_privacy_policy));
            }
        }, legnth, tipsMore.length() + legnth, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        // Without LinkMovementMethod the TextView would not dispatch taps to the ClickableSpan.
        privacy_text.setMovementMethod(LinkMovementMethod.getInstance());
        privacy_text.setText(append);
        MaterialAlertDialogBuilder alertDialog = new MaterialAlertDialogBuilder(activity);
        alertDialog.setView(inflate);
        // Created before the button listeners are attached so both click handlers can capture and
        // dismiss this same instance.
        Dialog dialog = alertDialog.create();

        inflate.findViewById(R.id.login_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //同意
                PrefUtils.put("show_privacy_policy_alert", true);
                // Consent is stored under the pref key before dismissing; only this button writes
                // it.
                dialog.dismiss();
            }
        });

        inflate.findViewById(R.id.cancel_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //取消/退出
                dialog.dismiss();
                // Declining also finishes the host activity, so the screen that asked for consent
                // closes along with the dialog.
                activity.finish();
            }
        });
        return dialog;
    }
}

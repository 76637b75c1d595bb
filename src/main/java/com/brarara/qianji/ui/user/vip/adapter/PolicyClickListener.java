/*
 * Opens the VIP policy page in WebViewActivity with the URL from RemoteConfig, the policy title
 * string and the theme color. One stateless INSTANCE is shared by every policy row.
 */
package com.brarara.qianji.ui.user.vip.adapter;

import android.view.View;

import app.device.vendor.FunctionUtils;

import com.brarara.qianji.R;
import com.brarara.qianji.config.RemoteConfig;
import com.brarara.qianji.ui.webview.WebViewActivity;

final class PolicyClickListener implements View.OnClickListener {

    public static final PolicyClickListener INSTANCE = new PolicyClickListener();

    @Override
    public final void onClick(View view) {
        WebViewActivity.start(view.getContext(), RemoteConfig.getVipPolicyUrl(), FunctionUtils.getString(R.string.vip_policy_title), FunctionUtils.getColor(R.color.theme));
    }
}

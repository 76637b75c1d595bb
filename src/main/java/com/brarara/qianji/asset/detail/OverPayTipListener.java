/*
 * Shared stateless click listener that shows a toast explaining the over-pay tip. CreditInfoItem
 * attaches its single INSTANCE to the over-pay question icon.
 */
package com.brarara.qianji.asset.detail;

import android.view.View;

import app.device.vendor.ToastUtils;

import com.brarara.qianji.R;

final class OverPayTipListener implements View.OnClickListener {
    public static final OverPayTipListener INSTANCE = new OverPayTipListener();

    OverPayTipListener() {
    }

    @Override
    public final void onClick(View view) {
        ToastUtils.getInstance().showToast(R.string.item_asset_credit_over_pay_none_tip);
    }
}

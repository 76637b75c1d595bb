/*
 * Click listener bound to one fixed text, the invite code, which it passes to
 * FunctionUtils.copyText along with an empty second argument and the clicked view.
 */
package com.brarara.qianji.book.invitecode;

import android.view.View;

import app.device.vendor.FunctionUtils;

final class ShareClickListener implements View.OnClickListener {
    final String text;

    ShareClickListener(String text) {
        this.text = text;
    }

    @Override
    public final void onClick(View view) {
        FunctionUtils.copyText(this.text, "", view);
    }
}

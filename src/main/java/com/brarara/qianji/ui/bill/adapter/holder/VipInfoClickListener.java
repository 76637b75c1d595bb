/*
 * Shared listener that starts the VIP info activity from the clicked view's context; a single
 * stateless instance is built in the static initializer and reused by the guide row.
 */
package com.brarara.qianji.ui.bill.adapter.holder;

import android.content.Intent;
import android.view.View;

import com.brarara.qianji.ui.user.vip.VipInfoActivity;

final class VipInfoClickListener implements View.OnClickListener {

    public static final VipInfoClickListener INSTANCE;

    @Override
    public final void onClick(View it) {
        it.getContext().startActivity(new Intent(it.getContext(), VipInfoActivity.class));
    }

    static {
        VipInfoClickListener listener = new VipInfoClickListener();
        INSTANCE = listener;
    }

}

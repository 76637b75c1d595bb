/*
 * Shared click listener that hides the main VIP guide; its single instance is created in the
 * static initializer and holds no state.
 */
package com.brarara.qianji.ui.bill.adapter.holder;

import android.view.View;

import com.brarara.qianji.ui.user.vip.VipPermissions;

final class VipGuideHideListener implements View.OnClickListener {

    public static final VipGuideHideListener INSTANCE;

    @Override
    public final void onClick(View it) {
        VipPermissions.INSTANCE.hideMainVipGuide();
    }

    static {
        VipGuideHideListener listener = new VipGuideHideListener();
        INSTANCE = listener;
    }

}

/*
 * Handles the option sheet opened from a budget management row: any pick dismisses the sheet, and
 * position 0, the hide-all item, turns off budget display in VipPermissions.
 */
package com.brarara.qianji.budget;

import android.view.View;

import com.brarara.qianji.ui.sheet.ActionSheetListener;
import com.brarara.qianji.ui.user.vip.VipPermissions;

import com.gartedor.free2017.view.sheet.BaseSheetFragment;

import kotlin.jvm.internal.Intrinsics;

public final class OptionClickListener implements ActionSheetListener {
    /**
     * Package-private, so only code in this package creates it.
     */
    OptionClickListener() {
    }

    @Override
    public void onItemClick(BaseSheetFragment dialog, View view, CharSequence item, int position) {
        Intrinsics.checkParameterIsNotNull(dialog, "dialog");
        Intrinsics.checkParameterIsNotNull(view, "view");
        dialog.dismissAllowingStateLoss();
        if (position == 0) {
            VipPermissions.INSTANCE.setShowBudget(false);
        }

    }
}

/*
 * Click handler for the platform row of the bill detail sheet. It opens RepeatHomeAct with
 * argument 1 for a bill created by a repeat task, and with argument 0 for a bill whose platform is
 * 121. Any other bill does nothing on click. The order of the checks matches the text chosen in
 * bindBill.
 */
package com.brarara.qianji.bill.detail;

import android.content.Context;
import android.view.View;

import com.brarara.qianji.data.model.Bill;
import com.brarara.qianji.repeat.RepeatHomeAct;

import kotlin.jvm.internal.Intrinsics;

final class PlatformClickListener implements View.OnClickListener {
    final Bill bill;

    PlatformClickListener(Bill bill) {
        this.bill = bill;
    }

    @Override
    public final void onClick(View view) {
        // The repeat-task check comes first, so a bill that matches both conditions starts
        // RepeatHomeAct with 1.
        if (this.bill.isFromRepeatTask()) {
            RepeatHomeAct.RepeatHomeCompanion companion = RepeatHomeAct.Companion;
            // The view must be non-null, and so must its context; the checks throw otherwise.
            Intrinsics.checkExpressionValueIsNotNull(view, "v");
            Context context = view.getContext();
            Intrinsics.checkExpressionValueIsNotNull(context, "v.context");
            companion.start(context, 1);
        } else if (this.bill.getPlatform() == 121) {
            RepeatHomeAct.RepeatHomeCompanion companion2 = RepeatHomeAct.Companion;
            Intrinsics.checkExpressionValueIsNotNull(view, "v");
            Context context2 = view.getContext();
            Intrinsics.checkExpressionValueIsNotNull(context2, "v.context");
            companion2.start(context2, 0);
        }
    }
}

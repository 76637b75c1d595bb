/*
 * Singleton entry point for click feedback. Of its public methods only clickCalculator does
 * anything: it forwards the view to HapticFeedbackHelper, which checks the user's vibration
 * setting.
 */
package com.brarara.qianji.helper;

import android.view.View;

import kotlin.jvm.internal.Intrinsics;

public final class ClickFeedback {

    public static final ClickFeedback INSTANCE = new ClickFeedback();

    private ClickFeedback() {
    }

    private final boolean isEnabled() {
        return false;
    }

    public final void clickCalculator(View view) {
        Intrinsics.checkNotNullParameter(view, "view");
        HapticFeedbackHelper.INSTANCE.start(view);
    }

    public final void clickCategory() {
    }

    public final void clickCommon() {
    }

    public final void init() {
        if (!isEnabled()) {
        }
    }

    public final void playSuccess() {
    }

    public final void playSwitch() {
    }

}

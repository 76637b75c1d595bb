/*
 * Plays haptic feedback on a view when the user's vibration switch is on, or when force is true.
 * The first enabled call runs the ManufacturerChecks vendor check and caches the answer in
 * hapticMode. Later calls skip the check and go straight to one of two feedback constants.
 */
package com.brarara.qianji.helper;

import android.view.View;

import app.device.vendor.ManufacturerChecks;

import com.brarara.qianji.config.UserSwitch;

import kotlin.jvm.internal.Intrinsics;

public final class HapticFeedbackHelper {

    public static final HapticFeedbackHelper INSTANCE = new HapticFeedbackHelper();

    private HapticFeedbackHelper() {
    }

    // -1 until the device check has run, then 1 or 0
    private static int hapticMode = -1;

    public static void start(View view) {
        Intrinsics.checkNotNullParameter(view, "view");
        start(view, false);
    }

    public static void start(View view, boolean force) {
        Intrinsics.checkNotNullParameter(view, "view");
        boolean enabled = force || UserSwitch.isVibratorOn();
        if (enabled) {
            if (hapticMode == -1) {
                boolean isOnePlus = ManufacturerChecks.INSTANCE.isOnePlus();
                hapticMode = isOnePlus ? 1 : 0;
            }
            // Both branches pass the same flag value; only the feedback constant differs between
            // the two device groups.
            if (hapticMode == 1) {
                view.performHapticFeedback(3, 2);
            } else {
                view.performHapticFeedback(0, 2);
            }
        }
    }
}

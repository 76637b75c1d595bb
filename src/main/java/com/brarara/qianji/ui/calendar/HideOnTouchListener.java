/*
 * Hides the slide guide on any touch and saves the flag that stops it from showing again outside
 * debug builds.
 */
package com.brarara.qianji.ui.calendar;

import android.view.MotionEvent;
import android.view.View;

import lib.base.core.prefs.PrefUtils;
import app.ui.dialog.ViewAnimUtils;

final class HideOnTouchListener implements View.OnTouchListener {
    public static final HideOnTouchListener INSTANCE = new HideOnTouchListener();

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        ViewAnimUtils.hideView(view);
        // The result of the save is returned as whether the touch was consumed.
        return PrefUtils.save("show_calendar_slide_guide2", Boolean.valueOf(true));
    }

    HideOnTouchListener() {
    }
}

/*
 * Shows a chip as a passive item: not checkable, clickable or focusable, it ignores touch and
 * clicks and names itself a Button to accessibility.
 */
package com.brarara.qianji.ui.view.slideswitch;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Button;

import com.google.android.material.chip.Chip;

public final class SlideSwitchButtonChipItem extends Chip {
    public SlideSwitchButtonChipItem(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        setCheckable(false);
        setClickable(false);
        setFocusable(false);
        // 2 is IMPORTANT_FOR_ACCESSIBILITY_NO, so accessibility services skip this view.
        setImportantForAccessibility(2);
    }

    // Chip of material 1.4 has no setAccessibilityClassName; the class name is given here instead.
    @Override
    public CharSequence getAccessibilityClassName() {
        return Button.class.getName();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false leaves every touch for the parent to handle.
        return false;
    }

    @Override
    public boolean performClick() {
        return false;
    }
}

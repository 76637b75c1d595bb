/*
 * Thin subclass of QDatePicker that adds no behaviour; each constructor passes its arguments
 * straight to the matching superclass constructor so the view can be built in code or inflated
 * from XML with styles.
 */
package com.brarara.qianji.ui.view;

import android.content.Context;
import android.util.AttributeSet;

import com.gartedor.free2017.view.QDatePicker;

public class AppDatePicker extends QDatePicker {

    public AppDatePicker(Context context) {
        super(context);
    }

    public AppDatePicker(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public AppDatePicker(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
    }

    public AppDatePicker(Context context, AttributeSet attributeSet, int defStyleAttr, int defStyleRes) {
        super(context, attributeSet, defStyleAttr, defStyleRes);
    }
}

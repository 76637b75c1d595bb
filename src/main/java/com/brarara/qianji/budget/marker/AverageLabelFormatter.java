/*
 * Turns an x axis value into the date label stored under its integer key, and shows "--" where no
 * label exists.
 */
package com.brarara.qianji.budget.marker;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;

import java.util.HashMap;

final class AverageLabelFormatter implements IAxisValueFormatter {
    final HashMap $labels;

    AverageLabelFormatter(HashMap hashMap) {
        this.$labels = hashMap;
    }

    @Override // IAxisValueFormatter
    public final String getFormattedValue(float value, AxisBase axis) {
        HashMap hashMap = this.$labels;
        int index = (int) value;
        // A value that truncates to 0 looks up key 1, so an axis position of 0 shows the label
        // stored for 1.
        if (index == 0) {
            index = 1;
        }
        String label = (String) hashMap.get(index);
        return label != null ? label : "--";
    }
}

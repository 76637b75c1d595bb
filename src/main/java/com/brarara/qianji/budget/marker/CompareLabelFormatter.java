/*
 * Turns an x axis value into the date label stored under its truncated integer key, and returns an
 * empty string where no label exists.
 */
package com.brarara.qianji.budget.marker;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;

import java.util.HashMap;

final class CompareLabelFormatter implements IAxisValueFormatter {
    final HashMap $labels;

    CompareLabelFormatter(HashMap hashMap) {
        this.$labels = hashMap;
    }

    @Override // IAxisValueFormatter
    public final String getFormattedValue(float value, AxisBase axis) {
        // For example, 15.7 reads key 15, and a key that has no entry shows nothing.
        String label = (String) this.$labels.get((int) value);
        return label != null ? label : "";
    }
}

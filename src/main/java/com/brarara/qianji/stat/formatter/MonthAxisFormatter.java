/*
 * Axis formatter that labels 1 to 12 as months: 3 gives "3月", 3.5 also gives "3月" because it is
 * truncated, and other values get no label.
 */
package com.brarara.qianji.stat.formatter;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;

public class MonthAxisFormatter implements IAxisValueFormatter {
    @Override
    public String getFormattedValue(float value, AxisBase axis) {
        if (value < 1 || value > 12) {
            return "";
        }
        return (int) value + "月";
    }
}

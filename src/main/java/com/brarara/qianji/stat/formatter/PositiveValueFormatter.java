/*
 * Labels only positive values, using Java's float text, so 3 shows as "3.0"; zero and negative
 * values get an empty label.
 */
package com.brarara.qianji.stat.formatter;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.utils.ViewPortHandler;

public class PositiveValueFormatter implements IValueFormatter {
    @Override
    public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
        if (value <= 0) {
            return "";
        }
        return String.valueOf(value);
    }
}

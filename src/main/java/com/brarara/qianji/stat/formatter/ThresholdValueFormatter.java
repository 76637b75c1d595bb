/*
 * Percent formatter that blanks any value below a minimum fixed at construction and otherwise
 * defers to PercentValueFormatter, for both axis and entry labels.
 */
package com.brarara.qianji.stat.formatter;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.utils.ViewPortHandler;

public class ThresholdValueFormatter extends PercentValueFormatter {
    /**
     * A value equal to this minimum still gets a label; only strictly smaller ones are hidden.
     */
    protected float minValue;

    public ThresholdValueFormatter(float threshold) {
        minValue = threshold;
    }

    @Override
    public String getFormattedValue(float value, AxisBase axis) {
        if (value < minValue) {
            return "";
        }
        return super.getFormattedValue(value, axis);
    }

    @Override
    public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
        if (value < minValue) {
            return "";
        }
        return super.getFormattedValue(value, entry, dataSetIndex, viewPortHandler);
    }
}

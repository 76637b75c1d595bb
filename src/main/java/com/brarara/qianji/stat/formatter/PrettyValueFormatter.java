/*
 * Shortens numbers for chart value and axis labels, writing thousands with a k suffix. Both
 * interface methods route through makePretty, which subclasses override.
 */
package com.brarara.qianji.stat.formatter;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.utils.ViewPortHandler;

import app.ui.dialog.ArithUtils;

import java.text.DecimalFormat;

public class PrettyValueFormatter implements IValueFormatter, IAxisValueFormatter {

    protected String makePretty(float value) {
        if (value == 0) return "0";
        // Whole values below 1000 in magnitude print as an int, so -500 gives "-500". Larger ones
        // are divided by 1000: 3000 gives "3k" and 1500 gives "1.5k".
        if (ArithUtils.isInt(value)) {
            if (Math.abs(value) < 1000) {
                return String.valueOf((int) value);
            }
            DecimalFormat format = new DecimalFormat("0.0");
            format.setMaximumFractionDigits(1);
            float x1 = value / 1000f;
            long x2 = Math.round(x1);
            if (x1 == x2) {
                return x2 + "k";
            }
            return format.format(x1) + "k";
        }
        // Fractional values keep more digits when small: 0.456 gives "0.46", 12.34 gives "12.3",
        // and 2500.5 gives "2.5k". DecimalFormat uses the default locale's decimal separator.
        DecimalFormat format = new DecimalFormat("0.0");
        if (Math.abs(value) < 1) {
            format.setMaximumFractionDigits(2);
            return format.format(value);
        }
        if (Math.abs(value) < 1000) {
            format.setMaximumFractionDigits(1);
            return format.format(value);
        }
        format.setMaximumFractionDigits(2);
        return format.format(value / 1000f) + "k";
    }

    @Override
    public String getFormattedValue(float value, AxisBase axis) {
        return makePretty(value);
    }

    @Override
    public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
        return makePretty(value);
    }
}

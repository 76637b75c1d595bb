/*
 * Formats numbers either in PrettyValueFormatter's compact style or, by default, through
 * ViewAnimUtils.formatNumber with arguments 2 and true. Zero becomes an empty label on either
 * path.
 */
package com.brarara.qianji.stat.formatter;

import app.ui.dialog.ViewAnimUtils;

public class NumberValueFormatter extends PrettyValueFormatter {
    /**
     * False unless the one-argument constructor passes true.
     */
    private boolean usePrettyFormat = false;

    public NumberValueFormatter() {
    }

    public NumberValueFormatter(boolean prettyFormat) {
        usePrettyFormat = prettyFormat;
    }

    private String formatDefault(float value) {
        if (value == 0) return "0";
        return ViewAnimUtils.formatNumber(value, 2, true);
    }

    @Override
    protected String makePretty(float value) {
        if (value == 0) return "";
        if (usePrettyFormat) {
            return super.makePretty(value);
        }
        return formatDefault(value);
    }

}

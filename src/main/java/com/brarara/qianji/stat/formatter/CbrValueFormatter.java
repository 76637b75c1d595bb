/*
 * Formats chart values by unscaling them through CbrScaler, then applying NumberValueFormatter's
 * default formatting.
 */
package com.brarara.qianji.stat.formatter;

public final class CbrValueFormatter extends NumberValueFormatter {

    @Override
    protected String makePretty(float value) {
        return super.makePretty(CbrScaler.INSTANCE.unScaleCbr(value));
    }
}

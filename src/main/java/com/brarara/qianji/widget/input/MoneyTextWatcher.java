package com.brarara.qianji.widget.input;

import android.widget.EditText;

/**
 * An amount field that may also hold a leading minus, as a balance can be below zero (a credit
 * card paid beyond its debt).
 */
public class MoneyTextWatcher extends AmountTextWatcher {

    public MoneyTextWatcher(EditText editText) {
        super(editText);
    }

    @Override
    protected String format(String text) {
        if (text.startsWith("-")) {
            return "-" + super.format(text.substring(1));
        }
        return super.format(text);
    }
}

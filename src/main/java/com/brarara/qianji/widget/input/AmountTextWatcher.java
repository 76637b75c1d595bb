package com.brarara.qianji.widget.input;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Keeps an amount field in the form the app parses: digits with at most one point and two
 * decimals, no leading zeros ("007" becomes "7") and a bare point taken as "0.". Anything else
 * typed or pasted is dropped.
 */
public class AmountTextWatcher implements TextWatcher {

    private final EditText editText;
    private boolean editing;

    public AmountTextWatcher(EditText editText) {
        this.editText = editText;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (editing) {
            return;
        }
        String text = s.toString();
        String amount = format(text);
        if (!amount.equals(text)) {
            editing = true;
            s.replace(0, s.length(), amount);
            editing = false;
            if (editText != null) {
                editText.setSelection(s.length());
            }
        }
    }

    /**
     * The amount text allowed for the given input.
     */
    private String format(String text) {
        StringBuilder builder = new StringBuilder();
        int point = -1;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c >= '0' && c <= '9') {
                if (point >= 0 && builder.length() - point > 2) {
                    continue;
                }
                if (point < 0 && builder.length() == 1 && builder.charAt(0) == '0') {
                    builder.setLength(0);
                }
                builder.append(c);
            } else if (c == '.' && point < 0) {
                if (builder.length() == 0) {
                    builder.append('0');
                }
                point = builder.length();
                builder.append(c);
            }
        }
        return builder.toString();
    }
}

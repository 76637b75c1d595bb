/*
 * Formats an EditText as groups of four characters separated by spaces while the user types, by
 * rebuilding the whole text after it grows. bindInstance creates the watcher and attaches it to
 * the field. afterTextChanged leaves deletions alone and uses the formatting flag to tell a user
 * edit apart from its own rewrite.
 */
package com.brarara.qianji.ui.card.input;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.EditText;

public class CardNumberWatcher implements TextWatcher {

    private EditText editText;
    private boolean formatting = false;
    /**
     * Length seen on the previous callback; a shorter text means a deletion, which is left
     * unformatted so existing spaces can be removed.
     */
    private int lastLength = 0;

    // Regroups the digits into blocks of four separated by a space
    private void formatText(Editable s) {
        if (null == s || TextUtils.isEmpty(s)) return;

        int len = s.length();
        if (len < 4) return;

        StringBuilder sb = new StringBuilder();
        int count = 0;
        // Existing spaces are dropped and one is added after every fourth character, so "12345"
        // becomes "1234 5" and "12345678" becomes "1234 5678 " with a trailing space.
        for (int i = 0; i < s.length(); i++) {
            char ch = s.charAt(i);
            if (ch == ' ') continue;
            count++;
            sb.append(ch);
            if (count == 4) {
                sb.append(" ");
                count = 0;
            }
        }
        editText.setText(sb.toString());
        // setText replaces the content, so the caret is placed at the end of the rebuilt text for
        // typing to continue there.
        editText.setSelection(editText.getText().length());
    }

    public static CardNumberWatcher bindInstance(EditText editText) {
        CardNumberWatcher cardTextWatcher = new CardNumberWatcher();
        cardTextWatcher.editText = editText;
        editText.addTextChangedListener(cardTextWatcher);
        return cardTextWatcher;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        if (s.length() < lastLength) {
            lastLength = s.length();
            return;
        }

        // setText in formatText triggers this callback again; skip that pass
        if (!formatting) {
            formatting = true;
            formatText(s);
        } else {
            formatting = false;
        }
        lastLength = s.length();
    }
}

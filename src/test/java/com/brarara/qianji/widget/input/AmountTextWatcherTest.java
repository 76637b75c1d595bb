/*
 * Checks, under Robolectric, what text an EditText is left with after setText passes through an
 * AmountTextWatcher, using a fresh field for each case so no text carries over.
 */
package com.brarara.qianji.widget.input;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * What an amount field keeps of the typed text: digits, one point, two decimals, no leading
 * zeros.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AmountTextWatcherTest {

  private String typed(String text) {
    EditText editText = new EditText(RuntimeEnvironment.getApplication());
    editText.addTextChangedListener(new AmountTextWatcher(editText));
    editText.setText(text);
    return editText.getText().toString();
  }

  @Test
  public void keepsOnlyAnAmount() {
    // In "1a2.3.4" the letter and the second point are dropped, giving 12.34, and "00" collapses
    // to a single 0 rather than to empty text.
    assertEquals("7.45", typed("007.456"));
    assertEquals("0.5", typed(".5"));
    assertEquals("12.34", typed("1a2.3.4"));
    assertEquals("0", typed("00"));
  }
}

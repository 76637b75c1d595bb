/*
 * Checks the card number watcher bound to a plain EditText. setText runs the watcher, so each
 * assertion reads the formatted text straight back.
 */
package com.brarara.qianji.ui.card.input;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The card submit screen binds this watcher to its card number field.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CardNumberWatcherTest {

  @Test
  public void groupsTypedDigitsByFourAndLeavesDeletionsAlone() {
    EditText edit = new EditText(RuntimeEnvironment.getApplication());
    CardNumberWatcher.bindInstance(edit);

    edit.setText("62220212");
    // Eight digits become two groups of four, each followed by a space, so the result ends in a
    // space.
    assertEquals("6222 0212 ", edit.getText().toString());

    // Text shorter than the grouped form, as a deletion leaves it, is kept unchanged rather than
    // regrouped.
    edit.setText("6222 0");
    assertEquals("6222 0", edit.getText().toString());
  }
}

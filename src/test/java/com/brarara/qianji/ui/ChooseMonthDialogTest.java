/*
 * Shows ChooseMonthDialog over a bare AppCompatActivity, finds its year tabs and month list by the
 * ids the dialog's code uses, and clicks June to check the year and month the listener receives.
 */
package com.brarara.qianji.ui;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.app.Dialog;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * A plain Application is used, so the app's own startup does not run for this test.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ChooseMonthDialogTest {

  @Test
  public void showsYearTabsAndReportsTheChosenMonth() {
    AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    // An inner class can only capture effectively final locals, so the listener writes its result
    // into this array.
    int[] chosen = new int[2];
    ChooseMonthDialog chooser = new ChooseMonthDialog(activity, 2020, 4);
    chooser.setOnChoosedListener(new ChooseMonthDialog.OnDateChoosedListener() {
      @Override public void onYearChoosed(int year) { }
      @Override public void onMonthChoosed(int year, int month) { chosen[0] = year; chosen[1] = month; }
    });
    chooser.show();
    // Idling the main looper lets the dialog finish showing before its views are looked up.
    ShadowLooper.idleMainLooper();

    // the dialog's layout (2131492986) comes from res/, its views are found by the code's literal ids
    Dialog dialog = ShadowDialog.getLatestDialog();
    TabLayout tabs = dialog.findViewById(2131297644);
    assertEquals(ChooseMonthDialog.MAX_YEAR_COUNT, tabs.getTabCount());
    assertEquals("2020年", tabs.getTabAt(tabs.getSelectedTabPosition()).getText().toString());

    RecyclerView months = dialog.findViewById(2131297001);
    // No window lays the list out here, so it is measured and laid out by hand at 900 by 1200 to
    // give the visible positions views.
    months.measure(0, 0);
    months.layout(0, 0, 900, 1200);
    // Position 5 is the sixth month, which shows as 6月.
    TextView june = (TextView) months.getLayoutManager().findViewByPosition(5);
    assertEquals("6月", june.getText().toString());
    june.performClick();
    assertEquals(2020, chosen[0]);
    // Clicking 6月 reports month 5, so months reach the listener counted from 0.
    assertEquals(5, chosen[1]);
  }
}

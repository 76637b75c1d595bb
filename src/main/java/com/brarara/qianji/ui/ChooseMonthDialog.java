/*
 * Shows a year-and-month picker dialog: a row of year tabs above a three-column grid driven by
 * MonthPickerAdapter. The dialog is built on the first show and reused afterwards, so fullYear and
 * withNextYear must be set before that first show. Year changes are pushed into the adapter, and
 * picks are reported to OnDateChoosedListener together with the dialog's current year.
 */
package com.brarara.qianji.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brarara.qianji.R;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.tabs.TabLayout;
import com.brarara.qianji.ui.monthpicker.MonthPickerAdapter;

import java.util.Calendar;

public class ChooseMonthDialog {
  public interface OnDateChoosedListener {
    void onYearChoosed(int year);

    void onMonthChoosed(int year, int month);
  }

  private AlertDialog dialog;
  private boolean fullYear;
  private OnDateChoosedListener listener;
  /**
   * Set from Calendar.MONTH (0–11) by the one-argument constructor and read when the adapter is
   * built.
   */
  private int month;

  private MonthPickerAdapter monthAdapter;
  private RecyclerView monthRecyclerView;
  private TabLayout tabLayout;

  private boolean withNextYear;
  private int year;
  private Context context;

  /**
   * Number of year tabs, counting down from the newest year.
   */
  public static final int MAX_YEAR_COUNT = 16;

  public ChooseMonthDialog(Context context) {
    this.fullYear = false;
    this.withNextYear = false;
    this.context = context;
    Calendar calendar = Calendar.getInstance();
    this.year = calendar.get(Calendar.YEAR);
    this.month = calendar.get(Calendar.MONTH);
  }

  public void hide() {
    Dialog dialog = this.dialog;
    if (dialog != null && dialog.isShowing()) {
      this.dialog.dismiss();
    }
  }

  public void setFullYear(boolean z) {
    this.fullYear = z;
  }

  public void setOnChoosedListener(OnDateChoosedListener onDateChoosedListener) {
    this.listener = onDateChoosedListener;
  }

  public void setWithNextYear(boolean z) {
    this.withNextYear = z;
  }

  /**
   * Before the dialog is built, only the fields change and buildDialog reads them later.
   * Afterwards the adapter gets the new year and the matching tab is selected; a year with no tab
   * leaves the tabs as they are.
   */
  public void setYearAndMonth(int i, int i2) {
    this.year = i;
    this.month = i2;
    RecyclerView.Adapter adapter = this.monthAdapter;
    if (adapter != null) {
      this.monthAdapter.setYear(i);
      for (int t = 0; t < this.tabLayout.getTabCount(); t++) {
        TabLayout.Tab tab = this.tabLayout.getTabAt(t);
        if (tab != null && Integer.valueOf(i).equals(tab.getTag())) {
          tab.select();
          break;
        }
      }
      adapter.notifyDataSetChanged();
    }
  }

  public void show() {
    if (this.dialog == null) {
      buildDialog();
    }
    if (!this.dialog.isShowing()) {
      this.dialog.show();
    }
  }

  private void initYearTabs() {
    int i = Calendar.getInstance().get(Calendar.YEAR);
    // Worked case: for current year Y with withNextYear set, the tabs run from Y+1 down to Y-14;
    // without it, they run from Y down to Y-15.
    if (this.withNextYear) {
      i++;
    }
    for (int i2 = 0; i2 < MAX_YEAR_COUNT; i2++) {
      TabLayout.Tab newTab = this.tabLayout.newTab();
      newTab.setText(i + "年");
      newTab.setTag(Integer.valueOf(i));
      // Only the tab equal to this.year is selected. The listener is attached after this loop, so
      // the selection does not reach the adapter, which is not yet created.
      this.tabLayout.addTab(newTab, i == this.year);
      i--;
    }
    this.tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
      @Override // com.google.android.material.tabs.TabLayout.OnTabSelectedListener
      public void onTabReselected(TabLayout.Tab tab) {
      }

      @Override // com.google.android.material.tabs.TabLayout.OnTabSelectedListener
      public void onTabUnselected(TabLayout.Tab tab) {
      }

      @Override // com.google.android.material.tabs.TabLayout.OnTabSelectedListener
      public void onTabSelected(TabLayout.Tab tab) {
        int intValue = ((Integer) tab.getTag()).intValue();
        // When setYearAndMonth selects a tab, year already matches, so the adapter is not set
        // twice.
        if (ChooseMonthDialog.this.year != intValue) {
          ChooseMonthDialog.this.year = intValue;
          ChooseMonthDialog.this.monthAdapter.setYear(ChooseMonthDialog.this.year);
        }
      }
    });
  }

  private void buildDialog() {
    MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this.context);
    View inflate = LayoutInflater.from(this.context).inflate(R.layout.dialog_choose_month, null);
    builder.setView(inflate);
    this.tabLayout = (TabLayout) inflate.findViewById(R.id.choose_month_year_tabs);
    this.monthRecyclerView = (RecyclerView) inflate.findViewById(R.id.choose_month_recycler_view);
    GridLayoutManager gridLayoutManager = new GridLayoutManager(this.context, 3);
    gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
      @Override
      // androidx.recyclerview.widget.GridLayoutManager.SpanSizeLookup
      public int getSpanSize(int position) {
        // Position 12 takes all three columns only when fullYear is on; positions 0–11 fill four
        // rows of three.
        return (ChooseMonthDialog.this.fullYear && position == 12) ? 3 : 1;
      }
    });
    this.monthRecyclerView.setLayoutManager(gridLayoutManager);
    initYearTabs();
    this.monthAdapter = new MonthPickerAdapter(this.context, this.fullYear, this.year, this.month);
    this.monthRecyclerView.setAdapter(this.monthAdapter);
    this.monthAdapter.setOnMonthChoosedListener(new MonthPickerAdapter.OnMonthChoosedListener() {
      @Override
      public void onYearChoosed(int i) {
        if (ChooseMonthDialog.this.listener != null) {
          // The adapter's argument is ignored; the year comes from the dialog's own field.
          ChooseMonthDialog.this.listener.onYearChoosed(ChooseMonthDialog.this.year);
        }
      }

      @Override
      public void onMonthChoosed(int i) {
        if (ChooseMonthDialog.this.listener != null) {
          ChooseMonthDialog.this.listener.onMonthChoosed(ChooseMonthDialog.this.year, i);
        }
      }
    });
    // Cancelable, so a back press dismisses it without calling the listener.
    this.dialog = builder.setCancelable(true).create();
  }

  /**
   * Uses the given year and month instead of the current date; the month is stored as given.
   */
  public ChooseMonthDialog(Context context, int i, int i2) {
    this.fullYear = false;
    this.withNextYear = false;
    this.context = context;
    this.year = i;
    this.month = i2;
  }
}

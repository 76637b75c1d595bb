/*
 * Drives a repeat-schedule editor whose ChipGroup picks one of five modes: every N days, daily,
 * weekdays, days of the month, or month-day dates in a year. Checking a chip fires the listener,
 * which builds the matching panel on first use, hides the others and swaps the tip text. Each
 * panel's adapter keeps its selection while hidden. An optional RepeatConfig chooses the initially
 * checked chip and, only for the matching mode, that panel's starting values. getRepeatConfig
 * turns whichever chip is checked into a new RepeatConfig, or null when nothing usable is chosen.
 */
package com.brarara.qianji.repeat.picker;

import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewStub;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.chip.ChipGroup;
import com.brarara.qianji.R;
import com.brarara.qianji.data.model.RepeatConfig;

import java.util.ArrayList;

import app.ui.dialog.CollectionUtils;
import app.ui.dialog.ViewAnimUtils;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

public final class RepeatPicker {
    final private View view;
    /**
     * Upper bound both for the NumberPicker and for accepting a saved step value; the lower bound
     * is 1.
     */
    final private int maxStepCount = 90; //最大间隔天数
    final private ChipGroup chipGroup;
    private TextView tipsView;
    private WeekAdapter weekAdapter;
    private RecyclerView weekView;
    private MonthDayAdapter monthAdapter;
    private RecyclerView monthView;
    private YearAdapter yearAdapter;
    private RecyclerView yearView;

    private View byStepView;
    /**
     * Current step in days; starts at 30 and is overwritten each time the step panel is shown and
     * on every picker change.
     */
    private int byStepDayCount;

    private RepeatConfig config;

    public RepeatPicker(View root) {
        this(root, null);
    }

    public RepeatPicker(View root, RepeatConfig config) {
        this.view = root;
        this.config = config;
        chipGroup = view.findViewById(R.id.repeat_picker_type_group);
        tipsView = view.findViewById(R.id.repeat_picker_tips);
        byStepDayCount = 30;

        // Registered before any check() call below, so the initial check already runs the matching
        // show method and builds its panel.
        chipGroup.setOnCheckedChangeListener(new ChipGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(ChipGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.repeat_picker_type_bystep: {
                        showByStep();
                        break;
                    }
                    case R.id.repeat_picker_type_day: {
                        showDay();
                        break;
                    }
                    case R.id.repeat_picker_type_week: {
                        showWeek();
                        break;
                    }
                    case R.id.repeat_picker_type_month: {
                        showMonth();
                        break;
                    }
                    case R.id.repeat_picker_type_year: {
                        showYear();
                        break;
                    }
                }
            }
        });
        //默认选中每天
        if (this.config != null) {
            String type = this.config.getType();
            // A non-null config with a null or unrecognised type checks no chip, leaving every
            // panel hidden and getRepeatConfig returning null until the user picks a mode.
            if (type != null) {
                switch (type) {
                    case "bystep":
                        chipGroup.check(R.id.repeat_picker_type_bystep);
                        break;
                    case "day":
                        chipGroup.check(R.id.repeat_picker_type_day);
                        break;
                    case "week":
                        chipGroup.check(R.id.repeat_picker_type_week);
                        break;
                    case "month":
                        chipGroup.check(R.id.repeat_picker_type_month);
                        break;
                    case "year":
                        chipGroup.check(R.id.repeat_picker_type_year);
                        break;
                }
            }
        } else {
            chipGroup.check(R.id.repeat_picker_type_day);
        }
    }

    private void showByStep() {
        // The stub is inflated only once and the result is kept; after inflation the stub is
        // replaced in the hierarchy and cannot be inflated again.
        if (byStepView == null) {
            ViewStub viewStub = view.findViewById(R.id.repeat_picker_bystep_stub);
            byStepView = viewStub.inflate();
        }

        NumberPicker number = byStepView.findViewById(R.id.repeat_picker_bystep_number);
        // Runs on every entry to this mode, so returning to it resets the picker to the saved
        // value, or to 30, discarding an earlier change; e.g. saved values ["7"] give 7, while
        // ["120"] is outside 1..90 and gives 30.
        int preValue = 30;
        if (config != null && Intrinsics.areEqual(config.getType(), "bystep")) {
            if (CollectionUtils.notEmpty(config.getValues())) {
                preValue = Integer.parseInt(config.getValues().get(0));
                if (preValue < 1 || maxStepCount < preValue) preValue = 30;
            }
        }

        // The range is set before the value because setValue clamps to the current min and max.
        number.setMaxValue(maxStepCount);
        number.setMinValue(1);
        number.setValue(preValue);
        // Keeps the field in step with what the picker shows, since the change listener reports
        // only user changes, not this setValue.
        byStepDayCount = preValue;
        number.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker numberPicker, int oldValue, int newValue) {
                byStepDayCount = newValue;
            }
        });

        //show/hide
        ViewAnimUtils.goneView(weekView);
        ViewAnimUtils.goneView(monthView);
        ViewAnimUtils.goneView(yearView);
        ViewAnimUtils.showView(byStepView);

        tipsView.setText(R.string.repeat_picker_tips_bystep);
    }

    private void showDay() {
        //show/hide
        ViewAnimUtils.goneView(weekView);
        ViewAnimUtils.goneView(monthView);
        ViewAnimUtils.goneView(yearView);
        ViewAnimUtils.goneView(byStepView);

        tipsView.setText(R.string.repeat_picker_tips_day);
    }

    private void showWeek() {
        // The panel is wired only on first display; later visits reuse the same adapter, so
        // earlier taps survive switching modes.
        if (weekView == null) {
            //first time
            weekView = view.findViewById(R.id.repeat_picker_week);
            // Seven columns put all seven weekdays in a single row.
            GridLayoutManager layoutManager = new GridLayoutManager(weekView.getContext(), 7);
            weekView.setLayoutManager(layoutManager);
            ArrayList<String> list = null;
            // Saved values seed the grid only when the config was saved in this same mode;
            // otherwise the grid starts empty.
            if (config != null && Intrinsics.areEqual(config.getType(), "week")) {
                list = config.getValues();
            }
            weekAdapter = new WeekAdapter(list);
            weekView.setAdapter(weekAdapter);
            // With no item animator, the notifyItemChanged after a tap redraws the cell
            // immediately instead of running the default change animation.
            weekView.setItemAnimator(null);
        }
        //show/hide
        ViewAnimUtils.showView(weekView);
        ViewAnimUtils.goneView(monthView);
        ViewAnimUtils.goneView(yearView);
        ViewAnimUtils.goneView(byStepView);

        tipsView.setText(R.string.repeat_picker_tips_week);
    }

    private void showMonth() {
        if (monthView == null) {
            monthView = view.findViewById(R.id.repeat_picker_month);
            // Seven columns lay out the 31 days as four full rows plus a row of three.
            GridLayoutManager layoutManager = new GridLayoutManager(monthView.getContext(), 7);
            monthView.setLayoutManager(layoutManager);
            ArrayList<String> list = null;
            if (config != null && Intrinsics.areEqual(config.getType(), "month")) {
                list = config.getValues();
            }
            monthAdapter = new MonthDayAdapter(list);
            monthView.setAdapter(monthAdapter);
            monthView.setItemAnimator(null);
        }
        //show/hide
        ViewAnimUtils.goneView(weekView);
        ViewAnimUtils.showView(monthView);
        ViewAnimUtils.goneView(yearView);
        ViewAnimUtils.goneView(byStepView);

        tipsView.setText(R.string.repeat_picker_tips_month);
    }

    private void showYear() {
        if (yearView == null) {
            yearView = view.findViewById(R.id.repeat_picker_year);
            GridLayoutManager lm2 = new GridLayoutManager(yearView.getContext(), 2);
            // Each date chip takes one of the two columns, while the last position, the adapter's
            // add row, spans both; yearAdapter is assigned below, before any layout pass asks for
            // span sizes.
            lm2.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    if (position == yearAdapter.getItemCount() - 1) {
                        return 2;
                    }
                    return 1;
                }
            });
            yearView.setLayoutManager(lm2);
            ArrayList<String> list = null;
            if (config != null && Intrinsics.areEqual(config.getType(), "year")) {
                list = config.getValues();
            }
            yearAdapter = new YearAdapter(list);
            yearView.setAdapter(yearAdapter);
        }

        //show/hide
        ViewAnimUtils.goneView(weekView);
        ViewAnimUtils.goneView(monthView);
        ViewAnimUtils.showView(yearView);
        ViewAnimUtils.goneView(byStepView);

        tipsView.setText(R.string.repeat_picker_tips_year);
    }

    public RepeatConfig getRepeatConfig() {
        // Each case reads the adapter of the checked mode, which exists because checking that chip
        // already ran its show method; with no chip checked, no case matches and the method falls
        // through to null.
        switch (chipGroup.getCheckedChipId()) {
            case R.id.repeat_picker_type_week: {
                SparseBooleanArray selected = weekAdapter.getSelects();
                if (selected.size() == 0) {
                    return null;
                }
                // Choosing all seven weekdays is saved as a daily config rather than as a week
                // list.
                if (selected.size() >= 7) {
                    return RepeatConfig.newDayConfig();
                }
                ArrayList<String> list = new ArrayList<>();
                // SparseBooleanArray keeps its keys in ascending order, so the list comes out
                // sorted; e.g. positions 0 and 4 become ["1", "5"].
                for (int i = 0, l = selected.size(); i < l; i++) {
                    int pos = selected.keyAt(i);
                    if (selected.get(pos)) list.add(String.valueOf(pos + 1));
                }
                return new RepeatConfig("week", list);
            }
            case R.id.repeat_picker_type_month: {
                SparseBooleanArray selected = monthAdapter.getSelects();
                if (selected.size() == 0) {
                    return null;
                }
                // Unlike the week case, selecting all 31 days still produces a month list.
                ArrayList<String> list = new ArrayList<>();
                for (int i = 0, l = selected.size(); i < l; i++) {
                    int pos = selected.keyAt(i);
                    if (selected.get(pos)) list.add(String.valueOf(pos + 1));
                }
                return new RepeatConfig("month", list);
            }
            case R.id.repeat_picker_type_year: {
                ArrayList<String> list = yearAdapter.getList();
                if (list.size() == 0) return null;
                // Sorts the adapter's own list in place, ordering by the numeric value of each
                // dash-separated part.
                CollectionsKt.sortWith(list, YearMonthComparator.INSTANCE); //sort

                return new RepeatConfig("year", list);
            }
            case R.id.repeat_picker_type_day: {
                return RepeatConfig.newDayConfig();

            }
            case R.id.repeat_picker_type_bystep: {
                // Uses the last value the picker reported, e.g. 14 gives values ["14"].
                ArrayList<String> list = CollectionsKt.arrayListOf(String.valueOf(byStepDayCount));
                return new RepeatConfig("bystep", list);
            }
        }
        return null;
    }

}

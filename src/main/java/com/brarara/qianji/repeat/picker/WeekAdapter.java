/*
 * Shows a fixed set of seven weekday cells and tracks which ones are toggled on. Selections are
 * keyed by zero-based position, so saved value N maps to key N-1. Labels come from
 * RepeatCalculator, which maps position+1 to a calendar weekday before naming it. Taps flip one
 * key and rebind that cell, and getSelects exposes the live array to the picker.
 */
package com.brarara.qianji.repeat.picker;

import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.brarara.qianji.R;

import java.util.ArrayList;

import app.ui.dialog.CollectionUtils;
import app.ui.dialog.ViewAnimUtils;
import com.brarara.qianji.repeat.preview.RepeatCalculator;
import kotlin.jvm.internal.Intrinsics;

/**
 * 每周几
 */
public final class WeekAdapter extends RecyclerView.Adapter<WeekViewHolder> {
    private final SparseBooleanArray selects;

    public final SparseBooleanArray getSelects() {
        return this.selects;
    }

    @Override
    public void onBindViewHolder(WeekViewHolder holder, final int position) {
        Intrinsics.checkParameterIsNotNull(holder, "holder");
        // The position is converted to its one-based value before mapping, so the label order
        // follows RepeatCalculator's mapping rather than the raw position.
        holder.bind(RepeatCalculator.INSTANCE.getShortWeeName(RepeatCalculator.INSTANCE.mapRepeatWeek2CalendarWeek(position + 1)), this.selects.get(position));
        holder.itemView.setOnClickListener((View.OnClickListener) (new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                // No selection cap applies here; removal deletes the key, so size() equals the
                // number of chosen days, which the picker compares against 7.
                if (selects.get(position)) {
                    //remove
                    selects.delete(position);
                } else {
                    //add
                    selects.put(position, true);
                }
                notifyItemChanged(position);
            }
        }));
    }

    @Override
    public WeekViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Intrinsics.checkParameterIsNotNull(parent, "parent");
        View view = ViewAnimUtils.inflateForHolder(parent, R.layout.item_repeat_picker_week);
        Intrinsics.checkExpressionValueIsNotNull(view, "view");
        return new WeekViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return 7;
    }

    public WeekAdapter(ArrayList<String> data) {
        this.selects = new SparseBooleanArray();
        if (CollectionUtils.notEmpty(data)) {
            Iterable<String> iterable = data;

            for (String week : iterable) {
                try {
                    Intrinsics.checkExpressionValueIsNotNull(week, "week");
                    // Value "1" becomes position 0, the first cell; an unparsable entry throws, is
                    // printed and skipped without affecting the rest.
                    int calendarWeek = Integer.parseInt(week) - 1;
                    selects.put(calendarWeek, true);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }

    }

    public WeekAdapter() {
        this((ArrayList<String>) null);
    }

}

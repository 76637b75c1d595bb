/*
 * Presents a fixed grid of 31 day-of-month cells and records which ones are toggled on. Selections
 * are keyed by zero-based position, so day N lives at key N-1. The constructor seeds the selection
 * from day-number strings, and each tap flips one cell and rebinds only that cell. The owner reads
 * the live SparseBooleanArray back through getSelects.
 */
package com.brarara.qianji.repeat.picker;

import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.brarara.qianji.R;

import java.util.ArrayList;

import app.device.vendor.ToastUtils;
import app.ui.dialog.CollectionUtils;
import app.ui.dialog.ViewAnimUtils;
import kotlin.jvm.internal.Intrinsics;

/**
 * 选择每月 X 日
 */
public final class MonthDayAdapter extends RecyclerView.Adapter<MonthDayViewHolder> {

    private final SparseBooleanArray selects;
    /**
     * Cap on simultaneous selections, checked only when a tap adds a day, so data passed to the
     * constructor is not limited by it.
     */
    private final int maxSelectCount = 10;

    public final SparseBooleanArray getSelects() {
        return this.selects;
    }

    @Override
    public void onBindViewHolder(MonthDayViewHolder holder, final int position) {
        Intrinsics.checkParameterIsNotNull(holder, "holder");
        boolean selected = selects.get(position);
        holder.bind(position + 1, selected);
        holder.itemView.setOnClickListener((View.OnClickListener) (new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                // Removal deletes the key rather than storing false, so selects.size() counts only
                // selected days and the cap check below stays accurate.
                if (selects.get(position)) { //remove
                    selects.delete(position);
                } else {
                    //add
                    if (selects.size() >= maxSelectCount) {
                        //超过了最大数量
                        ToastUtils.getInstance().showToast(R.string.repeat_choose_too_many);
                        return;
                    }

                    selects.put(position, true);
                }
                // Rebinding just this position refreshes its selected state; a refused add has
                // already returned above, so nothing is redrawn for it.
                notifyItemChanged(position);
            }
        }));
    }

    @Override
    public MonthDayViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Intrinsics.checkParameterIsNotNull(parent, "parent");
        View view = ViewAnimUtils.inflateForHolder(parent, R.layout.item_repeat_picker_day);
        Intrinsics.checkExpressionValueIsNotNull(view, "view");
        return new MonthDayViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return 31;
    }

    public MonthDayAdapter(ArrayList<String> data) {
        this.selects = new SparseBooleanArray();
        if (CollectionUtils.notEmpty(data)) {
            Iterable<String> iterable = data;

            for (String week : iterable) {
                try {
                    Intrinsics.checkExpressionValueIsNotNull(week, "week");
                    // The stored key is the day minus one, e.g. "15" becomes position 14 and shows
                    // as 15 again in onBindViewHolder; a non-numeric string throws, is printed and
                    // skipped so the remaining days still load.
                    int day = Integer.parseInt(week) - 1;
                    selects.put(day, true);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }

    }

    public MonthDayAdapter() {
        this((ArrayList<String>) null);
    }

}

/*
 * Lists chosen month-day dates as closable chips followed by one trailing row with month and day
 * pickers and a confirm button. The item count is the list size plus one, and each view type is a
 * layout id, so the position equal to items.size() is always the add row. Confirm appends a
 * formatted date through addItem, and a chip's close icon removes its entry. getList hands the
 * live list to the picker.
 */
package com.brarara.qianji.repeat.picker;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.brarara.qianji.R;

import java.util.ArrayList;

import app.device.vendor.FunctionUtils;
import app.device.vendor.ToastUtils;
import app.ui.dialog.CollectionUtils;
import app.ui.dialog.ViewAnimUtils;
import com.gartedor.easyandroid.ui.pulltorefresh.BaseViewHolder;
import kotlin.jvm.internal.Intrinsics;

/**
 * 选择每年X月X日
 */
public final class YearAdapter extends RecyclerView.Adapter<BaseViewHolder> {

    /**
     * Largest number of dates addItem accepts; the constructor copies passed-in data without
     * checking this count.
     */
    private final int maxItemCount;
    private final ArrayList<String> items;

    public final ArrayList<String> getList() {
        return this.items;
    }

    @Override
    public void onBindViewHolder(final BaseViewHolder holder, final int position) {
        Intrinsics.checkParameterIsNotNull(holder, "holder");
        if (holder instanceof DateChipHolder) {
            ((DateChipHolder) holder).bind(items.get(position));
            ((DateChipHolder) holder).getChip().setOnCloseIconClickListener((View.OnClickListener) (new View.OnClickListener() {
                @Override
                public final void onClick(View it) {
                    // Reads the holder's current position at click time, because earlier removals
                    // shift items and the position captured at bind would be stale.
                    int removedPosition = ((DateChipHolder) holder).getAdapterPosition();
                    items.remove(removedPosition);
                    notifyItemRemoved(removedPosition);
                }
            }));
        } else if (holder instanceof MonthDayPickerHolder) {
            ((MonthDayPickerHolder) holder).getBtnConfirm().setOnClickListener((View.OnClickListener) (new View.OnClickListener() {
                @Override
                public final void onClick(View it) {
                    // The pickers' values are read only when confirm is tapped, not while they
                    // change.
                    addItem(((MonthDayPickerHolder) holder).getMonthView().getValue(), ((MonthDayPickerHolder) holder).getDateView().getValue());
                }
            }));
        }

    }

    private boolean addItem(int month, int day) {
        // Returns false and leaves the list unchanged when it is full or when the same formatted
        // string is already present, matched by exact string equality.
        if (items.size() >= maxItemCount) {
            //超过了最大数量
            ToastUtils.getInstance().showToast(R.string.repeat_choose_too_many);
            return false;
        }
        String newOne = FunctionUtils.formatNumber(month) + "-" + FunctionUtils.formatNumber(day);
        if (items.contains(newOne)) {
            //已经选过了
            ToastUtils.getInstance().showToast(R.string.repeat_date_chosen);
            return false;
        }
        items.add(newOne);
        // The new item lands just before the add row, at index items.size() - 1, so only that
        // insertion is signalled and the add row shifts down by one.
        notifyItemInserted(items.size() - 1);
        return true;
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Intrinsics.checkParameterIsNotNull(parent, "parent");
        // viewType is a layout resource id, so it is inflated directly; any type other than the
        // date-chip layout gets the picker holder.
        View view = ViewAnimUtils.inflateForHolder(parent, viewType);
        return viewType == R.layout.item_repeat_picker_year_date ? (BaseViewHolder) (new DateChipHolder(view)) : (BaseViewHolder) (new MonthDayPickerHolder(view));
    }

    @Override
    public int getItemCount() {
        return this.items.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        return position < this.items.size() ? R.layout.item_repeat_picker_year_date : R.layout.item_repeat_picker_year_month_add;
    }

    public YearAdapter(ArrayList<String> data) {
        this.maxItemCount = 10;
        this.items = new ArrayList<>();
        if (CollectionUtils.notEmpty(data)) {
            Iterable<String> iterable = data;

            for (String item : iterable) {
                items.add(item);
            }
        }

    }

    public YearAdapter() {
        this((ArrayList<String>) null);
    }

}

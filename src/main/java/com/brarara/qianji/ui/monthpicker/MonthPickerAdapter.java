/*
 * Adapter of twelve month cells plus an optional trailing year cell, highlighting at most one
 * chosen month in the displayed year. yearCalendar holds the displayed year and selectedCalendar
 * the chosen year and month. noMonthSelected means the year as a whole is chosen instead of a
 * month. Clicks update this state, refresh the affected cells and report to the
 * OnMonthChoosedListener.
 */
package com.brarara.qianji.ui.monthpicker;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brarara.qianji.R;
import com.gartedor.easyandroid.ui.pulltorefresh.BaseViewHolder;

import java.util.Calendar;

public class MonthPickerAdapter extends RecyclerView.Adapter<BaseViewHolder> {

    private Context context;
    private String[] monthNames;
    private Calendar yearCalendar;
    private Calendar selectedCalendar;

    private boolean showYearItem;
    private boolean noMonthSelected = false;

    class YearViewHolder extends BaseViewHolder {
        private TextView label;

        YearViewHolder(View view) {
            super(view);
            this.label = (TextView) view;
        }
    }

    class MonthViewHolder extends BaseViewHolder {
        private TextView label;

        MonthViewHolder(View view) {
            super(view);
            this.label = (TextView) view;
        }
    }

    public MonthPickerAdapter(Context context, boolean showYearItem, int year, int month) {
        this.context = context;
        Calendar.getInstance();
        this.yearCalendar = Calendar.getInstance();
        this.yearCalendar.set(Calendar.YEAR, year);

        this.selectedCalendar = Calendar.getInstance();
        // Day 1 is set so that a later month change cannot roll over; e.g. on the 31st, setting
        // February without it would make get(MONTH) return March.
        this.selectedCalendar.set(Calendar.DAY_OF_MONTH, 1);
        this.selectedCalendar.set(Calendar.YEAR, year);

        // A negative month means no month is chosen, which highlights the year cell instead;
        // months are 0-based Calendar values, 0 being January.
        if (month >= 0) {
            this.yearCalendar.set(Calendar.MONTH, month);
            this.selectedCalendar.set(Calendar.MONTH, month);
        } else {
            this.noMonthSelected = true;
        }

        this.monthNames = this.context.getResources().getStringArray(R.array.month_names);
        this.showYearItem = showYearItem;
    }

    public interface OnMonthChoosedListener {
        void onMonthChoosed(int month);

        void onYearChoosed(int year);
    }

    private OnMonthChoosedListener monthListener;

    private void onYearClicked(int year) {
        // Choosing the year clears every month highlight, hence the full refresh; selectedCalendar
        // keeps its old value.
        this.noMonthSelected = true;
        notifyDataSetChanged();
        if (this.monthListener != null) {
            this.monthListener.onYearChoosed(year);
        }
    }

    public int getItemCount() {
        // Months fill positions 0 to 11, and the year cell, when shown, is position 12.
        return this.showYearItem ? 13 : 12;
    }

    // view types are the item layout resource ids
    public int getItemViewType(int pos) {
        // Only the last position uses the year layout, and only when the year cell is shown; e.g.
        // position 12 of 13.
        return (!this.showYearItem || pos != getItemCount() - 1) ? R.layout.item_month_picker_month : R.layout.item_month_picker_year;
    }

    public void setOnMonthChoosedListener(OnMonthChoosedListener onMonthChoosedListener) {
        this.monthListener = onMonthChoosedListener;
    }

    /**
     * The selection is kept, but every cell is rebound, so a month shows as highlighted only when
     * selectedCalendar's year equals the new year.
     */
    public void setYear(int year) {
        if (year != this.yearCalendar.get(Calendar.YEAR)) {
            this.yearCalendar.set(Calendar.YEAR, year);
            notifyDataSetChanged();
        }
    }

    /**
     * For month cells the position doubles as the month index, 0 to 11.
     */
    public void onBindViewHolder(BaseViewHolder abstractKeyedViewHolder, final int month) {
        boolean selected = true;
        if (abstractKeyedViewHolder instanceof MonthViewHolder) {
            MonthViewHolder monthViewHolder = (MonthViewHolder) abstractKeyedViewHolder;
            monthViewHolder.label.setText(this.monthNames[month]);
            int year = this.yearCalendar.get(Calendar.YEAR);
            // While the year is chosen, no month is highlighted.
            if (noMonthSelected) {
                monthViewHolder.label.setSelected(false);
                monthViewHolder.label.setTypeface(null, Typeface.NORMAL);
            } else {
                selected = this.selectedCalendar.get(Calendar.YEAR) == year && this.selectedCalendar.get(Calendar.MONTH) == month;
                monthViewHolder.label.setSelected(selected);
                monthViewHolder.label.setTypeface(null, selected ? Typeface.BOLD : Typeface.NORMAL);
            }
            // Reads the holder's position at click time rather than the position captured at
            // binding.
            monthViewHolder.itemView.setOnClickListener(view -> onMonthClicked(monthViewHolder.getAdapterPosition()));
        } else if (abstractKeyedViewHolder instanceof YearViewHolder) {
            YearViewHolder yearViewHolder = (YearViewHolder) abstractKeyedViewHolder;
            yearViewHolder.label.setSelected(noMonthSelected);
            // The year cell is bold and selected exactly when no month is chosen.
            yearViewHolder.label.setTypeface(yearViewHolder.label.getTypeface(), noMonthSelected ? Typeface.BOLD : Typeface.NORMAL);
            yearViewHolder.itemView.setOnClickListener(view -> onYearClicked(yearCalendar.get(Calendar.YEAR)));
        }
    }

    public BaseViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // viewType is the layout id from getItemViewType, so it can be inflated directly.
        View inflate = LayoutInflater.from(viewGroup.getContext()).inflate(viewType, viewGroup, false);
        if (viewType == R.layout.item_month_picker_year) {
            return new YearViewHolder(inflate);
        }
        return new MonthViewHolder(inflate);
    }

    private void onMonthClicked(int month) {
        // The old month is read before it is overwritten so its cell can be refreshed; e.g. moving
        // from March (2) to July (6) refreshes positions 2 and 6.
        int oldMonth = this.selectedCalendar.get(Calendar.MONTH);
        // Copies the displayed year in, so picking a month after setYear selects that month in the
        // new year.
        this.selectedCalendar.set(Calendar.YEAR, this.yearCalendar.get(Calendar.YEAR));
        this.selectedCalendar.set(Calendar.MONTH, month);
        this.noMonthSelected = false;
        notifyItemChanged(oldMonth);
        notifyItemChanged(month);
        // The year cell is refreshed as well, since it loses its highlight once a month is picked.
        if (this.showYearItem) {
            notifyItemChanged(getItemCount() - 1);
        }
        if (this.monthListener != null) {
            this.monthListener.onMonthChoosed(month);
        }
    }
}

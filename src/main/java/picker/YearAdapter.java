/*
 * A picker list of years that keeps one selected position. The chosen row is bold and marked
 * selected. A tap redraws the old and new rows and passes the year along with both positions, so
 * the caller can follow the move.
 */
package picker;

import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brarara.qianji.R;
import com.gartedor.easyandroid.ui.pulltorefresh.BaseViewHolder;

import java.util.List;

/**
 * A list of years with one of them chosen; a tap moves the choice and reports the year with the
 * old and new positions.
 */
public class YearAdapter extends RecyclerView.Adapter<BaseViewHolder> {

    public interface OnYearChosenListener {
        void onYearChosen(int year, View view, int previousPosition, int position);
    }

    private final List<Integer> years;
    /**
     * Changed by taps, so it always reflects the last row tapped.
     */
    private int selectedPosition;
    private final OnYearChosenListener listener;

    public YearAdapter(List<Integer> years, int selectedPosition, OnYearChosenListener listener) {
        this.years = years;
        this.selectedPosition = selectedPosition;
        this.listener = listener;
    }

    static class YearHolder extends BaseViewHolder {
        final TextView label;

        YearHolder(View view) {
            super(view);
            // The inflated layout's root is the TextView itself.
            this.label = (TextView) view;
        }
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new YearHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_month_picker_month, parent, false));
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        TextView label = ((YearHolder) holder).label;
        label.setText(String.valueOf(years.get(position)));
        boolean selected = position == selectedPosition;
        label.setSelected(selected);
        // The style is set in both branches because holders are reused, and a recycled row must
        // lose the bold of its earlier use.
        label.setTypeface(null, selected ? Typeface.BOLD : Typeface.NORMAL);
        holder.itemView.setOnClickListener(v -> {
            // The old position is saved before the new one is written, so both rows can be redrawn
            // and reported.
            int previous = selectedPosition;
            // The position is read when the tap happens rather than taken from the bind, so it
            // stays correct if rows moved after binding.
            int now = holder.getAdapterPosition();
            selectedPosition = now;
            notifyItemChanged(previous);
            notifyItemChanged(now);
            if (listener != null) {
                // For example, with years [2020, 2021, 2022] and position 0 selected, tapping the
                // last row reports 2022 with previous 0 and position 2.
                listener.onYearChosen(years.get(now), v, previous, now);
            }
        });
    }

    @Override
    public int getItemCount() {
        return years.size();
    }
}

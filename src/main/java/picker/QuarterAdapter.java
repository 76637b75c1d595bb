/*
 * A picker list of quarter names that keeps one selected index. The selected row is bold and
 * marked selected. A tap moves the selection, redraws only the old and new rows, and then tells
 * the listener.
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

/**
 * The four quarters, one of them chosen (selectedIndex 0 to 3); a tap reports the quarter as 1
 * to 4.
 */
public class QuarterAdapter extends RecyclerView.Adapter<BaseViewHolder> {

    public interface OnQuarterChosenListener {
        void onQuarterChosen(View view, int quarter);
    }

    private final String[] names;
    /**
     * Changed by taps, so it always reflects the last row tapped.
     */
    private int selectedIndex;
    private final OnQuarterChosenListener listener;

    public QuarterAdapter(String[] names, int selectedIndex, OnQuarterChosenListener listener) {
        this.names = names;
        this.selectedIndex = selectedIndex;
        this.listener = listener;
    }

    static class QuarterHolder extends BaseViewHolder {
        final TextView label;

        QuarterHolder(View view) {
            super(view);
            // The inflated layout's root is the TextView itself.
            this.label = (TextView) view;
        }
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new QuarterHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_month_picker_month, parent, false));
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        TextView label = ((QuarterHolder) holder).label;
        label.setText(names[position]);
        boolean selected = position == selectedIndex;
        label.setSelected(selected);
        // The style is set in both branches because holders are reused, and a recycled row must
        // lose the bold of its earlier use.
        label.setTypeface(null, selected ? Typeface.BOLD : Typeface.NORMAL);
        holder.itemView.setOnClickListener(v -> {
            int previous = selectedIndex;
            // The position is read when the tap happens rather than taken from the bind, so it
            // stays correct if rows moved after binding.
            selectedIndex = holder.getAdapterPosition();
            // Both rows are redrawn. For example, going from index 1 to index 3 makes row 1
            // normal, makes row 3 bold, and reports quarter 4. Tapping the selected row redraws it
            // twice and reports it again.
            notifyItemChanged(previous);
            notifyItemChanged(selectedIndex);
            if (listener != null) {
                // The listener gets the quarter counted from 1.
                listener.onQuarterChosen(v, selectedIndex + 1);
            }
        });
    }

    @Override
    public int getItemCount() {
        return names.length;
    }
}

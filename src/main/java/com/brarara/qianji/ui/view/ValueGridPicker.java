/*
 * Shows the numbers 1 to count in a five-column grid and lets the user tap one. The adapter maps
 * grid position p to value p + 1 and marks the cell equal to currentValue as selected.
 * setCurrentValue refreshes only the old and new cells, while a tap reports the value to the
 * listener, stores it and redraws every cell; taps are wired only once setListener is called.
 */
package com.brarara.qianji.ui.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.dialog.ViewAnimUtils;

import com.brarara.qianji.R;
import com.brarara.qianji.ui.adapter.BaseListAdapter;
import com.gartedor.easyandroid.ui.pulltorefresh.BaseViewHolder;
import com.gartedor.easyandroid.ui.pulltorefresh.OnItemClickListener;

public class ValueGridPicker {

    private View contentView;

    /**
     * Integer.MIN_VALUE means nothing chosen yet, so no cell matches it.
     */
    private int currentValue = Integer.MIN_VALUE;

    private NumberAdapter adapter;

    private OnValueChosenListener listener;

    /**
     * Inner class so binding can read the picker's currentValue.
     */
    class NumberAdapter extends BaseListAdapter<NumberAdapter.NumberViewHolder> {

        private int count = 24;

        NumberAdapter(int count) {
            this.count = count;
        }

        @Override
        public int getDataCount() {
            return count;
        }

        @Override
        public void onBindOtherViewHolder(NumberViewHolder holder, int position) {
            // Position 0 shows 1; values below 10 get a leading zero, so position 4 shows "05" and
            // position 11 shows "12".
            int num = (position + 1);
            if (num < 10) {
                holder.textView.setText("0" + num);
            } else {
                holder.textView.setText(num + "");
            }
            holder.textView.setSelected(num == currentValue);
        }

        @Override
        public NumberViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new NumberViewHolder(ViewAnimUtils.inflateForHolder(parent, R.layout.item_number_view));
        }

        @Override
        public int getOtherItemViewType(int position) {
            // The layout id serves as the single view type.
            return R.layout.item_number_view;
        }

        @Override
        public NumberViewHolder onCreateOtherViewHolder(ViewGroup parent, int viewType) {
            return null;
        }

        class NumberViewHolder extends BaseViewHolder {
            private TextView textView;

            public NumberViewHolder(View itemView) {
                super(itemView);
                textView = (TextView) itemView;
            }
        }
    }

    public interface OnValueChosenListener {
        void onValueChoosed(int value);
    }

    public ValueGridPicker(Context context, int count) {
        // Inflated without a parent; the caller attaches getContentView where it is needed.
        contentView = LayoutInflater.from(context).inflate(R.layout.grid_picker, null);

        RecyclerView recyclerView = (RecyclerView) contentView.findViewById(R.id.recycler);
        recyclerView.setLayoutManager(new GridLayoutManager(context, 5));

        adapter = new NumberAdapter(count);
        recyclerView.setAdapter(adapter);
    }

    public View getContentView() {
        return contentView;
    }

    /**
     * Adapter positions are value minus one, so moving from 3 to 7 refreshes positions 2 and 6.
     */
    public void setCurrentValue(int currentValue) {
        int oldValue = this.currentValue;
        if (oldValue == currentValue) return;

        this.currentValue = currentValue;
        adapter.notifyItemChanged(oldValue - 1);
        adapter.notifyItemChanged(currentValue - 1);
    }

    public void setListener(OnValueChosenListener listener) {
        this.listener = listener;
        adapter.setOnAdapterItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClicked(View view, int position) {
                // The listener sees the new value before currentValue is updated and the grid
                // redrawn.
                if (ValueGridPicker.this.listener != null) {
                    ValueGridPicker.this.listener.onValueChoosed(position + 1);
                }
                currentValue = position + 1;
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onItemLongClicked(View view, int position) {

            }
        });
    }
}

/*
 * Span rule for the two-column summary grid in the header, based on the holder's inner list and
 * the fragment's statistics.
 */
package com.brarara.qianji.statistics.bill.ui;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brarara.qianji.statistics.bill.ui.summary.SummaryAdapter;

class StatSpanSizeLookup extends GridLayoutManager.SpanSizeLookup {

    private final StatHeaderHolder holder;

    StatSpanSizeLookup(StatHeaderHolder statHeaderHolder) {
        this.holder = statHeaderHolder;
    }

    // The last item spans the whole row when the summary has more items
    @Override
    public int getSpanSize(int position) {
        // Before refreshAdapter sets an adapter, every item takes one column. Example: with 5
        // items and hasMoreItems true, position 4 takes both columns.
        RecyclerView.Adapter adapter = holder.recyclerView.getAdapter();
        if (adapter != null && ((SummaryAdapter) adapter).hasMoreItems(holder.fragment.statistics)) {
            if (position == adapter.getItemCount() - 1) {
                return 2;
            }
        }
        return 1;
    }
}

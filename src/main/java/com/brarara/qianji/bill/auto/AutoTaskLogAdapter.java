/*
 * Shows auto-task log entries as rows in a recycler list. A tap on a row passes that entry's value
 * to FunctionUtils.copyText. The adapter keeps the list it was given and reports its size as the
 * item count. It inflates the same row layout for every item and hands each entry to
 * AutoTaskLogViewHolder.bind.
 */
package com.brarara.qianji.bill.auto;

import android.view.View;
import android.view.ViewGroup;

import app.device.vendor.FunctionUtils;
import app.ui.dialog.ViewAnimUtils;

import com.brarara.qianji.R;
import com.brarara.qianji.data.model.AutoTaskLog;

import com.gartedor.easyandroid.ui.pulltorefresh.BaseRecyclerAdapter;

import java.util.List;

public final class AutoTaskLogAdapter extends BaseRecyclerAdapter<AutoTaskLogViewHolder> {
    private final List<AutoTaskLog> logs;

    public AutoTaskLogAdapter(List<? extends AutoTaskLog> list) {
        // The cast only changes the element type for reads, and the caller's list object itself is
        // kept, so getDataCount and the click handler see any later changes made to it.
        this.logs = (List<AutoTaskLog>) list;
    }

    @Override
    public int getDataCount() {
        return this.logs.size();
    }

    @Override
    public void onBindOtherViewHolder(final AutoTaskLogViewHolder holder, int i) {
        if (holder != null) {
            holder.bind(this.logs.get(i));
        }
        if (holder != null) {
            View view = holder.itemView;
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View view) {
                        // The position is read when the click happens rather than taken from i,
                        // because the row may have moved since it was bound. A negative value
                        // means the holder has no adapter position, and the click is ignored.
                        int position = holder.getAdapterPosition();
                        if (position < 0) {
                            return;
                        }
                        FunctionUtils.copyText(AutoTaskLogAdapter.this.logs.get(position).getValue(), "", null);
                    }
                });
            }
        }
    }

    @Override
    public AutoTaskLogViewHolder onCreateOtherViewHolder(ViewGroup viewGroup, int i) {
        // The view type is the layout resource id (see getOtherItemViewType), so i is passed
        // straight through to inflate the row.
        View inflateForHolder = ViewAnimUtils.inflateForHolder(viewGroup, i);
        return new AutoTaskLogViewHolder(inflateForHolder);
    }

    @Override
    public int getOtherItemViewType(int i) {
        return R.layout.layout_auto_task_log_item;
    }
}

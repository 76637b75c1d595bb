/*
 * Shows change-log entries in a RecyclerView, one text row per entry: onCreateViewHolder inflates
 * the row layout into a ChangeLogViewHolder, and onBindViewHolder puts the entry at the bound
 * position into that holder's text view.
 */
package com.brarara.qianji.ui.changelog;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.brarara.qianji.R;

import app.ui.dialog.ViewAnimUtils;

import java.util.List;

public final class ChangeLogAdapter extends RecyclerView.Adapter<ChangeLogViewHolder> {

    private final List<CharSequence> items;

    public ChangeLogAdapter(List<? extends CharSequence> list) {
        // The caller's list is stored as given, not copied, so the row count and the rows follow
        // that list.
        this.items = (List<CharSequence>) list;
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public void onBindViewHolder(ChangeLogViewHolder changeLogViewHolder, int position) {
        changeLogViewHolder.getText().setText(this.items.get(position));
    }

    @Override
    public ChangeLogViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View inflateForHolder = ViewAnimUtils.inflateForHolder(viewGroup, R.layout.list_item_change_log);
        return new ChangeLogViewHolder(inflateForHolder);
    }
}

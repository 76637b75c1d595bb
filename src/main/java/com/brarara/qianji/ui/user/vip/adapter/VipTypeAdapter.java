/*
 * Shows the VIP plans as a list and tracks which one is chosen. The constructor preselects the
 * first plan marked default, or index 0 if none is. Each click on another row moves selectedIndex,
 * redraws the old and new rows, and reports the new plan to the listener.
 */
package com.brarara.qianji.ui.user.vip.adapter;

import android.view.View;
import android.view.ViewGroup;

import app.ui.dialog.ViewAnimUtils;

import com.brarara.qianji.R;
import com.brarara.qianji.data.model.VipType;
import com.gartedor.easyandroid.ui.pulltorefresh.BaseRecyclerAdapter;

import java.util.Iterator;
import java.util.List;

/**
 * VIP 会员 类型
 */
public final class VipTypeAdapter extends BaseRecyclerAdapter<VipTypeHolder> {

    public interface OnTypeSelectedListener {
        void onType(VipType vipType);
    }

    private final List<VipType> types;

    /**
     * Index into types of the chosen plan; stays 0 unless a default plan is found.
     */
    private int selectedIndex;

    private final OnTypeSelectedListener listener;

    @Override
    public int getOtherItemViewType(int i) {
        return R.layout.item_vip_type;
    }

    @Override
    public int getDataCount() {
        return types.size();
    }

    /**
     * Reads types at selectedIndex, so the list must not be empty.
     */
    public final VipType getSelectedType() {
        return types.get(selectedIndex);
    }

    public VipTypeAdapter(List<? extends VipType> list, OnTypeSelectedListener onTypeSelectedListener) {
        this.types = (List<VipType>) list;
        this.listener = onTypeSelectedListener;
        int pos = 0;
        Iterator<VipType> it = this.types.iterator();
        while (it.hasNext()) {
            // Only the first default counts, e.g. defaults at positions 1 and 3 select 1.
            if (it.next().isDefault()) {
                this.selectedIndex = pos;
                break;
            } else {
                pos++;
            }
        }
    }

    @Override
    public void onBindOtherViewHolder(VipTypeHolder vh, final int pos) {
        vh.bind(this.types.get(pos), pos == this.selectedIndex);
        // pos is captured at bind time; rebinding the row replaces this listener.
        vh.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // Clicking the already chosen row does nothing and does not call the listener.
                if (selectedIndex != pos) {
                    int lastIndex = selectedIndex;
                    selectedIndex = pos;
                    // Both rows are re-bound so the old one loses and the new one gains the
                    // selected state.
                    notifyItemChanged(lastIndex);
                    notifyItemChanged(selectedIndex);

                    if (listener != null) {
                        listener.onType(types.get(selectedIndex));
                    }
                }
            }
        });
    }

    @Override
    public VipTypeHolder onCreateOtherViewHolder(ViewGroup viewGroup, int viewType) {
        View inflateForHolder = ViewAnimUtils.inflateForHolder(viewGroup, viewType);
        return new VipTypeHolder(inflateForHolder);
    }
}

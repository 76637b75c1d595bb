/*
 * Lists bills under month group rows, behind an optional top header and ahead of a load-more
 * footer. A group row uses the account summary layout, or the BaoXiao day-stat layout when
 * alternateGroupLayout is set at construction. getOtherItemViewType picks the layout,
 * onCreateOtherViewHolder builds the matching holder, and bindGroupViewHolder binds by holder
 * class, so the three must stay in step. Bills always bind in compact form.
 */
package com.brarara.qianji.ui.bill.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.brarara.qianji.R;
import com.brarara.qianji.assetlist.BaseAssetItem;
import com.brarara.qianji.bill.group.GroupedBillList;
import com.brarara.qianji.bill.group.MonthGroup;
import com.brarara.qianji.data.model.Bill;
import com.brarara.qianji.ui.bill.adapter.holder.AccountSummaryViewHolder;
import com.brarara.qianji.ui.bill.adapter.holder.BaoXiaoItemViewHolder;
import com.brarara.qianji.ui.bill.adapter.holder.BillItemViewHolder;
import com.gartedor.easyandroid.ui.pulltorefresh.BaseViewHolder;

import app.ui.dialog.ViewAnimUtils;
import app.ui.empty.ItemHolder;

public class GroupBillAdapter extends BaseBillAdapter<MonthGroup> {
    /**
     * Set only in the constructor, so one adapter always uses the same group layout.
     */
    private boolean alternateGroupLayout = false;

    public GroupBillAdapter(GroupedBillList<MonthGroup> groupedBillList, boolean alternateGroupLayout) {
        super(groupedBillList, true);
        this.alternateGroupLayout = alternateGroupLayout;
    }

    @Override
    protected void bindGroupViewHolder(RecyclerView.ViewHolder holder, MonthGroup monthGroup) {
        if (monthGroup == null) {
            return;
        }
        // Dispatches on the holder class that onCreateOtherViewHolder built for the chosen layout;
        // holders of any other class stay unbound.
        if (holder instanceof AccountSummaryViewHolder) {
            ((AccountSummaryViewHolder) holder).bind(monthGroup);
        } else if (holder instanceof BaoXiaoItemViewHolder) {
            ((BaoXiaoItemViewHolder) holder).bind(monthGroup);
        }
    }

    @Override
    public int getOtherItemViewType(int position) {
        // The footer and the top header are tested first because neither maps to a list entry.
        if (isFooterPosition(position)) {
            return R.layout.list_loadmore_item;
        }
        if (isTopHeaderPosition(position)) {
            return this.topHeader.getViewType();
        }
        return this.billList.getItem(getPosOfList(position)).isGroup() ? this.alternateGroupLayout ? R.layout.listitem_bill_bx_daystat : R.layout.listitem_account_summary : R.layout.list_bill_item;
    }

    @Override
    public void onBindOtherViewHolder(BaseViewHolder baseViewHolder, int position) {
        int otherItemViewType = getOtherItemViewType(position);
        if (otherItemViewType == R.layout.list_loadmore_item) {
            return;
        }
        BaseAssetItem baseAssetItem = this.topHeader;
        // Everything other than the top header goes to bindItem; the footer has already returned
        // above.
        if (baseAssetItem == null || otherItemViewType != baseAssetItem.getViewType()) {
            bindItem(baseViewHolder, position);
        } else {
            this.topHeader.onBindItemView(baseViewHolder.itemView);
        }
    }

    @Override
    public BaseViewHolder onCreateOtherViewHolder(ViewGroup viewGroup, int viewType) {
        View inflateForHolder = ViewAnimUtils.inflateForHolder(viewGroup, viewType);
        BaseAssetItem baseAssetItem = this.topHeader;
        // Tested before the fixed layouts, so the top header's view type wins if it equals one of
        // them.
        if (baseAssetItem != null && baseAssetItem.getViewType() == viewType) {
            return new ItemHolder(inflateForHolder);
        }
        if (viewType != R.layout.list_bill_item) {
            if (viewType != R.layout.listitem_account_summary) {
                if (viewType == R.layout.listitem_bill_bx_daystat) {
                    return new BaoXiaoItemViewHolder(inflateForHolder);
                }
                // A type matched nowhere gives null.
                if (viewType != R.layout.list_loadmore_item) {
                    return null;
                }
                return new ItemHolder(inflateForHolder);
            }
            return new AccountSummaryViewHolder(inflateForHolder);
        }
        return new BillItemViewHolder(inflateForHolder);
    }

    @Override
    protected void bindBill(BillItemViewHolder billItemViewHolder, Bill bill) {
        // compactMode is forced to true whatever the field holds.
        billItemViewHolder.bind(bill, this.editMode, true);
    }
}

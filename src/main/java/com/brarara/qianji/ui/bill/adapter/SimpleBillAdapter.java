/*
 * Lists bills under date-range group rows drawn with the asset summary layout, behind an optional
 * top header and ahead of a load-more footer. Positions map to list entries through the base
 * class, which only accounts for the top header. Bills always bind in compact form.
 */
package com.brarara.qianji.ui.bill.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.brarara.qianji.R;
import com.brarara.qianji.assetlist.BaseAssetItem;
import com.brarara.qianji.bill.group.DateRangeGroup;
import com.brarara.qianji.bill.group.GroupedBillList;
import com.brarara.qianji.data.model.Bill;
import com.brarara.qianji.ui.bill.adapter.holder.AssetSummaryViewHolder;
import com.brarara.qianji.ui.bill.adapter.holder.BillItemViewHolder;
import com.gartedor.easyandroid.ui.pulltorefresh.BaseViewHolder;

import app.ui.dialog.ViewAnimUtils;
import app.ui.empty.ItemHolder;

public class SimpleBillAdapter extends BaseBillAdapter<DateRangeGroup> {
    public SimpleBillAdapter(GroupedBillList<DateRangeGroup> groupedBillList) {
        super(groupedBillList, true);
    }

    @Override
    protected void bindBill(BillItemViewHolder billItemViewHolder, Bill bill) {
        // compactMode is forced to true whatever the field holds.
        billItemViewHolder.bind(bill, this.editMode, true);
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
        return this.billList.getItem(getPosOfList(position)).isGroup() ? R.layout.listitem_asset_summary : R.layout.list_bill_item;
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
        if (baseAssetItem == null || baseAssetItem.getViewType() != otherItemViewType) {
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
        if (baseAssetItem != null && viewType == baseAssetItem.getViewType()) {
            return new ItemHolder(inflateForHolder);
        }
        if (viewType == R.layout.list_bill_item) {
            return new BillItemViewHolder(inflateForHolder);
        }
        if (viewType != R.layout.listitem_asset_summary) {
            if (viewType != R.layout.list_loadmore_item) {
                return null;
            }
            return new ItemHolder(inflateForHolder);
        }
        return new AssetSummaryViewHolder(inflateForHolder);
    }

    @Override
    protected void bindGroupViewHolder(RecyclerView.ViewHolder holder, DateRangeGroup dateRangeGroup) {
        // A null group leaves the holder as it was; otherwise the holder is cast to the asset
        // summary holder built for group rows.
        if (dateRangeGroup == null) {
            return;
        }
        ((AssetSummaryViewHolder) holder).bind(dateRangeGroup);
    }
}

/*
 * Lists bills behind an optional top header and a spacer row, with a load-more footer last. The
 * spacer is present only while the list has entries. getDataCount counts it, isTrailingPosition
 * finds it, and getPosOfAdapter and getPosOfList shift by one more than the base class to step
 * over it. Bills always bind in compact form, and group entries get no binding here.
 */
package com.brarara.qianji.ui.bill.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.brarara.qianji.R;
import com.brarara.qianji.assetlist.BaseAssetItem;
import com.brarara.qianji.bill.group.DebtGroup;
import com.brarara.qianji.bill.group.GroupedBillList;
import com.brarara.qianji.data.model.Bill;
import com.brarara.qianji.ui.bill.adapter.holder.BillItemViewHolder;
import com.gartedor.easyandroid.ui.pulltorefresh.BaseViewHolder;

import app.ui.dialog.ViewAnimUtils;
import app.ui.empty.ItemHolder;

public class FooterBillAdapter extends BaseBillAdapter<DebtGroup> {
    public FooterBillAdapter(GroupedBillList<DebtGroup> groupedBillList) {
        super(groupedBillList, true);
    }

    private boolean hasBills() {
        return this.billList.count() > 0;
    }

    /**
     * Finds the spacer row: right after the top header when there is one, otherwise the first data
     * position.
     */
    private boolean isTrailingPosition(int position) {
        if (!hasBills()) {
            return false;
        }
        return this.topHeader != null ? position == getHeaderCount() + 1 : position == getHeaderCount();
    }

    @Override
    protected void bindBill(BillItemViewHolder billItemViewHolder, Bill bill) {
        // compactMode is forced to true whatever the field holds.
        billItemViewHolder.bind(bill, this.editMode, true);
    }

    @Override
    public int getDataCount() {
        int dataCount = super.getDataCount();
        // Example: 4 entries, no top header and the footer give a base count of 5, and the spacer
        // makes 6.
        return hasBills() ? dataCount + 1 : dataCount;
    }

    @Override
    public int getOtherItemViewType(int position) {
        if (isFooterPosition(position)) {
            return R.layout.list_loadmore_item;
        }
        if (isTopHeaderPosition(position)) {
            return this.topHeader.getViewType();
        }
        if (isTrailingPosition(position)) {
            return R.layout.listitem_store_type_space;
        }
        // List entries that are not bills get view type 0.
        return this.billList.getItem(getPosOfList(position)).isBill() ? R.layout.list_bill_item : 0;
    }

    @Override
    public int getPosOfAdapter(int positionOfList) {
        // The +1 steps over the spacer: list index 0 maps to the position the base class gives for
        // index 1.
        return super.getPosOfAdapter(positionOfList + 1);
    }

    @Override
    public int getPosOfList(int adapterPosition) {
        // Inverse of getPosOfAdapter: the row just after the spacer maps to list index 0.
        return super.getPosOfList(adapterPosition) - 1;
    }

    @Override
    public void onBindOtherViewHolder(BaseViewHolder baseViewHolder, int position) {
        int otherItemViewType = getOtherItemViewType(position);
        if (otherItemViewType == R.layout.list_bill_item) {
            bindItem(baseViewHolder, position);
            return;
        }
        BaseAssetItem baseAssetItem = this.topHeader;
        // Top header rows are drawn by the BaseAssetItem itself; the footer and the spacer need no
        // binding.
        if (baseAssetItem != null && baseAssetItem.getViewType() == otherItemViewType) {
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
        if (viewType == R.layout.list_bill_item) {
            return new BillItemViewHolder(inflateForHolder, false);
        }
        if (viewType == R.layout.list_loadmore_item || viewType == R.layout.listitem_store_type_space) {
            return new ItemHolder(inflateForHolder);
        }
        return null;
    }

    @Override
    protected void bindGroupViewHolder(RecyclerView.ViewHolder holder, DebtGroup debtGroup) {
    }
}

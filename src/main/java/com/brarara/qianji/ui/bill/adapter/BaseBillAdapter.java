/*
 * Lays out a GroupedBillList as RecyclerView rows: an optional top header row comes first, then
 * the list entries, then a load-more footer last. It also keeps the set of bills the user has
 * ticked in edit mode. Subclasses supply the view types, view holders and group binding, and reach
 * list entries through bindItem, which turns an adapter position back into a list index with
 * getPosOfList. Any extra rows a subclass adds must therefore be subtracted in its own
 * getPosOfList override. Selection lives in selectedBills, which every bound row, the check box
 * listeners and the select-all and edit-mode switches all share.
 */
package com.brarara.qianji.ui.bill.adapter;

import android.widget.CheckBox;

import androidx.recyclerview.widget.RecyclerView;

import com.brarara.qianji.assetlist.BaseAssetItem;
import com.brarara.qianji.bill.group.BillGroup;
import com.brarara.qianji.bill.group.BillItem;
import com.brarara.qianji.bill.group.GroupedBillList;
import com.brarara.qianji.data.model.Bill;
import com.brarara.qianji.ui.adapter.BaseListAdapter;
import com.brarara.qianji.ui.bill.adapter.holder.BillItemViewHolder;
import com.gartedor.easyandroid.ui.pulltorefresh.BaseViewHolder;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public abstract class BaseBillAdapter<T extends BillGroup> extends BaseListAdapter<BaseViewHolder> {
    private CheckChangedListener checkChangedListener;
    public GroupedBillList<T> billList;
    BillAdapterListener<T> listener;
    boolean editMode = false;
    protected boolean compactMode = false;
    /**
     * Membership follows Bill's equals and hashCode, so a rebound bill object shows as ticked only
     * if it compares equal to the one that was added.
     */
    private Set<Bill> selectedBills = new HashSet();
    /**
     * When set, it takes the first data row and pushes every list index down by one; getDataCount,
     * getPosOfAdapter and getPosOfList all account for it.
     */
    BaseAssetItem topHeader = null;
    private boolean showFooter = false;

    /**
     * Leaves compactMode false; only the public three-argument constructor sets it.
     */
    BaseBillAdapter(GroupedBillList<T> groupedBillList, boolean showFooter) {
        this.billList = groupedBillList;
        this.showFooter = showFooter;
    }

    /**
     * Listeners are set again on every bind so that they refer to this bill and not to whatever
     * bill the recycled holder showed before; a null bill leaves the holder untouched.
     */
    private void bindBillItem(BillItemViewHolder billItemViewHolder, Bill bill) {
        if (bill == null) {
            return;
        }
        bindBill(billItemViewHolder, bill);
        boolean contains = this.selectedBills.contains(bill);
        billItemViewHolder.checkBox.setChecked(contains);
        // The click has already toggled the box when this runs, so isChecked gives the new state;
        // the set is updated before both callbacks so they see the new selection and count.
        billItemViewHolder.checkBox.setOnClickListener(view -> {
            if (billItemViewHolder.checkBox.isChecked()) {
                this.selectedBills.add(bill);
            } else {
                this.selectedBills.remove(bill);
            }
            if (this.selectChangedCallback != null) {
                this.selectChangedCallback.onSelectChanged();
            }
            CheckChangedListener changedListener = this.checkChangedListener;
            if (changedListener != null) {
                CheckBox checkBox = billItemViewHolder.checkBox;
                // The position is read at click time rather than bind time, so it stays correct
                // after rows move.
                changedListener.onCheckChanged(checkBox, checkBox.isChecked(), billItemViewHolder.getAdapterPosition());
            }
        });
        billItemViewHolder.itemView.setOnClickListener(view -> {
            BillAdapterListener<T> adapterListener = this.listener;
            if (adapterListener != null) {
                adapterListener.onBillClicked(view, bill, billItemViewHolder.getAdapterPosition());
            }
        });
        // With no listener the long press returns false and is not consumed.
        billItemViewHolder.itemView.setOnLongClickListener(view -> this.listener != null
                && this.listener.onBillLongClicked(view, bill, billItemViewHolder.getAdapterPosition()));
    }

    void bindItem(RecyclerView.ViewHolder holder, int position) {
        // getPosOfList is virtual, so any offsets a subclass adds for its own rows are taken off
        // before the list lookup; the group is cast unchecked to T.
        BillItem item = this.billList.getItem(getPosOfList(position));
        if (item.isGroup()) {
            bindGroupViewHolder(holder, (T) item.group);
        } else {
            bindBillItem((BillItemViewHolder) holder, item.bill);
        }
    }

    @Override
    public int getDataCount() {
        int count = this.billList.count();
        if (this.topHeader != null) {
            count++;
        }
        // Example: 5 list entries, a top header and the footer on give 5 + 1 + 1 = 7; an empty
        // list with a top header still counts 1, so the footer is added then too.
        return (count <= 0 || !this.showFooter) ? count : count + 1;
    }

    @Override
    public int getPosOfAdapter(int positionOfList) {
        int posOfAdapter = super.getPosOfAdapter(positionOfList);
        // Inverse of getPosOfList: list index 0 lands one row lower while a top header is set.
        return this.topHeader != null ? posOfAdapter + 1 : posOfAdapter;
    }

    @Override
    public int getPosOfList(int adapterPosition) {
        int posOfList = super.getPosOfList(adapterPosition);
        return this.topHeader != null ? posOfList - 1 : posOfList;
    }

    public Set<Bill> getSelectedBills() {
        // Returns the live set, so changes made through it decide which check boxes show as ticked
        // on the next bind.
        return this.selectedBills;
    }

    boolean isFooterPosition(int position) {
        int count = this.billList.count();
        if (this.topHeader != null) {
            count++;
        }
        // Compares against the virtual getDataCount, so rows a subclass adds are counted and the
        // footer is the last row; for example, a header count of 1 and a data count of 7 put the
        // footer at position 7. The count > 0 test matches getDataCount, so a footer is never
        // reported when none was counted.
        return count > 0 && this.showFooter && position >= getHeaderCount() + getDataCount() + (-1);
    }

    boolean isTopHeaderPosition(int position) {
        BaseAssetItem baseAssetItem = this.topHeader;
        // The top header sits at the first position after the headers BaseListAdapter counts.
        return baseAssetItem != null && position == getHeaderCount();
    }

    protected abstract void bindGroupViewHolder(RecyclerView.ViewHolder holder, T group);

    public void setInEditMode(boolean editMode) {
        this.editMode = editMode;
        // Leaving edit mode drops the whole selection; the full refresh rebinds every row so each
        // check box follows the new mode.
        if (!editMode) {
            this.selectedBills.clear();
        }
        notifyDataSetChanged();
    }

    public void setOnBillAdapterListener(BillAdapterListener<? super T> billAdapterListener) {
        // Lets a listener written for a supertype of T be registered; it is only ever handed
        // groups of type T.
        this.listener = (BillAdapterListener<T>) billAdapterListener;
    }

    public void setOnItemCheckChangedListener(CheckChangedListener checkChangedListener) {
        this.checkChangedListener = checkChangedListener;
    }

    public void setSelectAll(boolean selectAll) {
        if (selectAll) {
            // Adds to any bills already selected; duplicates fold into the set.
            this.selectedBills.addAll(this.billList.getBillList());
        } else {
            this.selectedBills.clear();
        }
        notifyDataSetChanged();
    }

    public BaseBillAdapter(GroupedBillList<T> groupedBillList, boolean showFooter, boolean compactMode) {
        this.billList = groupedBillList;
        this.showFooter = showFooter;
        this.compactMode = compactMode;
    }

    protected void bindBill(BillItemViewHolder billItemViewHolder, Bill bill) {
        billItemViewHolder.bind(bill, this.editMode, this.compactMode);
    }

    public void setTopHeaderVH(BaseAssetItem baseAssetItem) {
        // Triggers no refresh; the caller must notify the adapter for the new row count to take
        // effect.
        this.topHeader = baseAssetItem;
    }

    /**
     * Told when a bill's check box changes the selection.
     */
    public interface SelectChangedCallback {
        void onSelectChanged();
    }

    private SelectChangedCallback selectChangedCallback;

    public void setOnItemSelectChangedCallback(SelectChangedCallback callback) {
        this.selectChangedCallback = callback;
    }

    public int getSelectedCount() {
        return this.selectedBills.size();
    }

    public List<Bill> getSelectedBillsList() {
        // A copy, so the caller can change it without touching the selection; its order follows
        // HashSet iteration.
        return new ArrayList<>(this.selectedBills);
    }

    /** Batch mode is the edit mode: each bill shows its check box. */
    public void enterBatchMode() {
        setInEditMode(true);
    }

    public void exitBatchMode() {
        setInEditMode(false);
    }
}

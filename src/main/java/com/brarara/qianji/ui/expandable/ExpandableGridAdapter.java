/*
 * Drives an expandable grid from a flat list of ExpandableItem entries. The position math treats
 * each row as columnCount parent cells followed by one sub-list slot, so a row spans columnCount +
 * 1 positions. Tapping a parent that can open toggles the sub-list slot of its row, while tapping
 * any other parent hides the open sub-list. Shared state is the selected position and data, plus
 * the open sub-list position and data. setSelectedPos is the only method here that reports a
 * selection to the listener. Subclasses supply holders, data ids and the mapping from chosen data
 * back to its parent cell.
 */
package com.brarara.qianji.ui.expandable;

import android.view.View;
import android.view.ViewGroup;

import app.ui.dialog.ViewAnimUtils;

import com.brarara.qianji.helper.ClickFeedback;
import com.brarara.qianji.ui.adapter.BaseListAdapter;

import app.device.vendor.DimenUtils;
import app.base.context.AppContextHolder;

import java.util.List;

/**
 * 可展开GridLayout的数据adapter
 */
public abstract class ExpandableGridAdapter<D> extends BaseListAdapter<BaseViewHolder<D>> {

    /**
     * Notified from setSelectedPos whenever non-null data becomes selected.
     */
    public interface OnDataSelectedListener<D> {
        void onSelected(D d);
    }

    //表格列数
    private final int columnCount;
    /**
     * The caller's list, cast rather than copied, so subclasses can change it directly.
     */
    private final List<ExpandableItem<D>> dataList;

    /**
     * Screen width divided by the column count, computed once; 1080 pixels with five columns gives
     * 216.
     */
    private final int itemWidth;

    //已选择的数据
    private D selectedData;
    //已选择数据的位置
    private int selectedPos;

    //子列表对应的数据
    private D subListData;
    //子列表的位置
    private int subListPos;

    /**
     * May be null, in which case selections are not reported.
     */
    private OnDataSelectedListener<D> onDataSelectedListener;

    public ExpandableGridAdapter(int colCount, List<? extends ExpandableItem<D>> list) {
        super(false);

        this.columnCount = colCount;
        this.dataList = (List<ExpandableItem<D>>) list;

        this.itemWidth = DimenUtils.getScreenWidth(AppContextHolder.getApplication()) / columnCount;
        // -1 means no sub-list is open. selectedPos keeps Java's default of 0 until setSelectedPos
        // is called.
        this.subListPos = -1;
    }

    /**
     * One extra position per row for the sub-list slot; five columns give six.
     */
    private int getRowCellCount() {
        return this.columnCount + 1;
    }

    @Override
    public int getDataCount() {
        return dataList.size();
    }

    public final int getItemWidth() {
        return itemWidth;
    }

    public abstract BaseViewHolder<D> createVH(int viewType, View view);

    public abstract int getParentPosWhenSelected(D subData);

    public abstract long getDataId(D data);

    @Override
    public int getOtherItemViewType(int position) {
        return dataList.get(position).getLayoutResId();
    }

    /**
     * Returns the stored data if there is any. Otherwise it falls back to the data of the parent
     * or sub-list entry at selectedPos, and returns null when that position is negative or past
     * the end.
     */
    public final D getSelectedData() {
        if (selectedPos < 0) {
            return null;
        }
        D d = this.selectedData;
        if (d != null) {
            return d;
        }
        int pos = 0;
        for (ExpandableItem<D> list : this.dataList) {
            if (pos == selectedPos && (list.isSubListItem() || list.isParentItem())) {
                return list.getParentData();
            }
            pos++;
        }
        return null;
    }

    /**
     * With six positions per row, position 8 gives column 2.
     */
    private int getColumnIndex(int position) {
        return position % getRowCellCount();
    }

    protected final int getSelectedPos() {
        return this.selectedPos;
    }

    /**
     * Gives the last position of the parent's row, capped at the last adapter position. With six
     * per row, parent 7 gives (7/6+1)*6-1 = 11. If the adapter has only 9 items, the result is
     * capped to 8.
     */
    public final int getSubListPosByParentPos(int parentPos) {
        int cellsPerRow = (((parentPos / getRowCellCount()) + 1) * getRowCellCount()) - 1;
        int count = getItemCount() - 1;
        if (cellsPerRow >= count) {
            return count;
        }
        return cellsPerRow;
    }

    /**
     * The old slot is refreshed after the state is cleared, so its holder rebinds as closed.
     */
    public final void hideSubList() {
        int lastSubListPos = this.subListPos;
        this.subListPos = -1;
        this.subListData = null;
        notifyItemChanged(lastSubListPos);
    }

    /**
     * Positions outside the list return false instead of throwing.
     */
    public final boolean isSubListGrid(int position) {
        if (position >= 0 && position < this.dataList.size()) {
            return this.dataList.get(position).isSubListItem();
        }
        return false;
    }

    @Override
    public void onBindOtherViewHolder(final BaseViewHolder<D> holder, int position) {
        // The entry is looked up by the holder's current adapter position, not the position
        // argument.
        final ExpandableItem<D> item = this.dataList.get(holder.getAdapterPosition());
        if (item.isParentItem()) {
            ((ParentItemHolder) holder).bind(item, this.selectedPos, this.selectedData);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    // A second tap on the selected cell does nothing unless that cell can open, so
                    // an openable selected parent can still toggle its sub-list.
                    if (((ParentItemHolder) holder).getAdapterPosition() == ExpandableGridAdapter.this.getSelectedPos() && !item.canOpen()) {
                        return;
                    }

                    int lastSelectedPos = ExpandableGridAdapter.this.getSelectedPos();

                    if (item.canOpen()) {
                        ExpandableGridAdapter expandableGridAdapter = ExpandableGridAdapter.this;
                        int adapterPosition = ((ParentItemHolder) holder).getAdapterPosition();
                        Object parentData = item.getParentData();
                        if (parentData == null) {
                            throw new NullPointerException();
                        } else {
                            expandableGridAdapter.toggleSubListGrid(adapterPosition, (D) parentData);
                        }
                    } else {
                        ExpandableGridAdapter.this.hideSubList();
                    }
                    ClickFeedback.INSTANCE.clickCategory();
                    // setSelectedPos refreshes the new cell and notifies the listener. The next
                    // line refreshes the previous cell so its highlight clears; for example, a
                    // move from 2 to 4 redraws both cells.
                    ExpandableGridAdapter.this.setSelectedPos(((ParentItemHolder) holder).getAdapterPosition(), item.getParentData());
                    ExpandableGridAdapter.this.notifyItemChanged(lastSelectedPos);
                    ViewAnimUtils.bounceView(view);
                }
            });
        } else if (item.isSubListItem()) {
            ((SubItemHolder<D>) holder).bind(
                    this.subListPos == ((SubItemHolder) holder).getAdapterPosition(),
                    this.subListData,
                    this.selectedData,
                    getColumnIndex(this.selectedPos),
                    new OnDataSelectedListener<D>() {
                        @Override
                        public void onSelected(final D data) {

                            // The chosen sub data is mapped to its parent cell so that cell is
                            // highlighted, and the sub-list row is rebound to show the new choice.
                            setSelectedPos(getParentPosWhenSelected(data), data);
                            notifyItemChanged(((SubItemHolder) holder).getAdapterPosition());
                        }
                    }
            );
        }
    }

    @Override
    public BaseViewHolder<D> onCreateOtherViewHolder(ViewGroup parent, int viewType) {
        // The view type is itself a layout resource id, so it is inflated directly.
        View view = ViewAnimUtils.inflateForHolder(parent, viewType);

        return createVH(viewType, view);
    }

    public final void setOnDataSelectedListener(OnDataSelectedListener<D> onDataSelectedListener) {
        this.onDataSelectedListener = onDataSelectedListener;
    }

    /**
     * Refreshes only the new position; callers refresh the old one. Clearing with null data is not
     * reported to the listener.
     */
    public final void setSelectedPos(int selectedPos, D selectedData) {
        this.selectedPos = selectedPos;
        this.selectedData = selectedData;
        notifyItemChanged(this.selectedPos);

        if (selectedData != null && onDataSelectedListener != null) {
            onDataSelectedListener.onSelected(selectedData);
        }
    }

    /**
     * 显示子列表，这个时候position是子列表的位置，不是parent位置
     */
    public final void showSubList(int position, D subData, int parentPos) {
        this.subListPos = position;
        this.subListData = subData;
        // Also moves the selection to the parent without a refresh or listener call. The click
        // handler calls setSelectedPos right after, which reports the selection.
        this.selectedPos = parentPos;

        notifyItemChanged(this.subListPos);
    }

    /**
     * 显示或隐藏子列表
     */
    public final void toggleSubListGrid(int position, D data) {
        int listPos = getSubListPosByParentPos(position);
        if (this.subListData != null) {
            D d = this.subListData;
            if (getDataId(d) == getDataId(data)) {
                hideSubList();
            } else if (this.subListPos == listPos) {
                showSubList(listPos, data, position);
            } else {
                int lastSubListPos = this.subListPos;
                showSubList(listPos, data, position);
                notifyItemChanged(lastSubListPos);
            }
        } else {
            showSubList(listPos, data, position);
        }
    }

    protected final D getSubListData() {
        return this.subListData;
    }

    protected final int getSubListPos() {
        return this.subListPos;
    }

    /**
     * These setters change state without any notify, so the caller must refresh the affected rows.
     */
    protected final void setSubListData(D d) {
        this.subListData = d;
    }

    protected final void setSubListPos(int i) {
        this.subListPos = i;
    }
}

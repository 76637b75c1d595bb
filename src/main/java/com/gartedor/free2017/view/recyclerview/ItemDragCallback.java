/*
 * Reorders a caller-owned list while the user drags RecyclerView rows. ItemTouchHelper calls
 * onMove with two view holders. Their adapter positions, minus the initPos offset, become list
 * indices. The dragged element is bubbled to the target by swapping neighbours one step at a time,
 * then the adapter is told about the move and dataChanged is raised. Long-press dragging is on and
 * swiping is off by default, and a swipe does nothing even when enabled.
 */
package com.gartedor.free2017.view.recyclerview;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Collections;
import java.util.List;

public class ItemDragCallback<T> extends ItemTouchHelper.SimpleCallback {

    /**
     * Both references belong to the caller; onMove mutates the list in place, so it must be the
     * same list the adapter renders.
     */
    private RecyclerView.Adapter adapter;
    private List<T> items;

    private boolean canDrag = true;
    private boolean canSwipe = false;
    /**
     * Set to true by every accepted move and never reset here, so callers can poll isDataChanged
     * after dragging to decide whether to persist the new order.
     */
    private boolean dataChanged = false;

    /* 向下拖动时, 下一个位置超出列表则停止交换 */
    private boolean disableSwitchLast = false;

    /**
     * offset between adapter positions and list indices
     */
    private int initPos = 0;

    public ItemDragCallback(int dragDirs, int swipeDirs, RecyclerView.Adapter adapter, List<T> items) {
        super(dragDirs, swipeDirs);
        this.adapter = adapter;
        this.items = items;
    }

    /**
     * Swiping right is declared here, but isItemViewSwipeEnabled still returns false until
     * setCanSwipe(true) is called.
     */
    public ItemDragCallback(RecyclerView.Adapter adapter, List<T> items) {
        super(ItemTouchHelper.UP | ItemTouchHelper.DOWN, ItemTouchHelper.RIGHT);
        this.adapter = adapter;
        this.items = items;
    }

    /**
     * Both indices must lie in [0, items.size()); a holder without a position (NO_POSITION, -1)
     * yields a negative index and is rejected here.
     */
    protected boolean isValidPosition(int fromPosition, int toPosition) {
        if (fromPosition < 0 || toPosition < 0) {
            return false;
        }
        if (fromPosition >= items.size() || toPosition >= items.size()) {
            return false;
        }
        return true;
    }

    public boolean isCanDrag() {
        return canDrag;
    }

    public boolean isCanSwipe() {
        return canSwipe;
    }

    public boolean isDataChanged() {
        return dataChanged;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return canSwipe;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return canDrag;
    }

    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView,
                          @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder viewHolder1) {
        if (items == null || adapter == null) {
            return false;
        }

        // Example: with initPos 1 (one leading row not backed by the list), adapter position 3
        // maps to list index 2.
        int fromPosition = viewHolder.getAdapterPosition() - initPos;//得到拖动ViewHolder的position
        int toPosition = viewHolder1.getAdapterPosition() - initPos;//得到目标ViewHolder的position


        if (!isValidPosition(fromPosition, toPosition)) {
            return false;
        }

        // Adjacent swaps shift the in-between elements by one, like a remove plus insert; from 1
        // to 3 swaps (1,2) then (2,3), so the old element 1 lands at index 3.
        if (fromPosition < toPosition) {
//向下拖动
            for (int i = fromPosition; i < toPosition; i++) {
                if (disableSwitchLast) {
                    if (i + 1 >= items.size()) {
                        return true;
                    }
                    Collections.swap(items, i, i + 1);
                } else {
                    Collections.swap(items, i, i + 1);
                }
            }
            setDataChanged(true);
        } else {
//向上拖动
            for (int i = fromPosition; i > toPosition; i--) {
                Collections.swap(items, i, i - 1);
            }
            setDataChanged(true);
        }
        // Offset added back because the adapter counts the leading rows that the list does not
        // hold.
        adapter.notifyItemMoved(fromPosition + initPos, toPosition + initPos);

        // Returning true tells ItemTouchHelper the move was applied, so it keeps tracking the
        // dragged view at its new position.
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {

    }

    public void setCanDrag(boolean canDrag) {
        this.canDrag = canDrag;
    }

    public void setCanSwipe(boolean canSwipe) {
        this.canSwipe = canSwipe;
    }

    public void setDataChanged(boolean dataChanged) {
        this.dataChanged = dataChanged;
    }

    public void setDisableSwitchLast(boolean disableSwitchLast) {
        this.disableSwitchLast = disableSwitchLast;
    }

    /**
     * Negative offsets are rejected, so onMove never adds positions to the adapter index.
     */
    public void setInitPos(int initPos) {
        if (initPos < 0) {
            throw new IllegalArgumentException("init Pos CAN NOT small than 0");
        }

        this.initPos = initPos;
    }
}

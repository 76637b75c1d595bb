/*
 * Backs the category-choosing grid: a flat list of CategoryListItem entries in which parent
 * categories fill five cells per row, a sub-list row shows the subcategories of an opened parent,
 * and an add entry opens category management. The same list instance is handed to the base
 * ExpandableGridAdapter and kept here as items, so edits made through items are what the base
 * class binds. Selection and open sub-list state live in the base class and are read or reset here
 * through its accessors. Call setCurrentBookId before the add entry is bound so its click carries
 * the right book.
 */
package com.brarara.qianji.ui.category.choose;

import android.view.View;
import android.view.ViewGroup;

import com.brarara.qianji.R;
import com.brarara.qianji.data.model.Category;
import com.brarara.qianji.ui.expandable.BaseViewHolder;
import com.brarara.qianji.ui.expandable.ExpandableGridAdapter;

import java.util.ArrayList;

/**
 * 展示分类(能展示子分类)
 */
public final class CategoryExpandableAdapter extends ExpandableGridAdapter<Category> {

    /**
     * Holder with only a private constructor and no members, so it carries no state.
     */
    public final static CategoryAdapterCompanion Companion = new CategoryAdapterCompanion();

    /**
     * Passed to the base class as the column count, which makes each cell a fifth of the screen
     * width.
     */
    public static final int COL_COUNT = 5;

    /**
     * Handed to every CategoryManageHolder and forwarded from there to
     * CategoryManageActivity.start.
     */
    private final int manageType;
    /**
     * The same list object the base class stores, so removing from it changes what the base binds.
     */
    private final ArrayList<CategoryListItem> items;

    /**
     * Stays -1 until setCurrentBookId is called.
     */
    private long currentBookId;

    public static final class CategoryAdapterCompanion {

        private CategoryAdapterCompanion() {
        }
    }

    /**
     * viewType is the layout resource id returned by getOtherItemViewType. Any layout other than
     * the sub-list and the choose cell, including the add entry layout, gets a
     * CategoryManageHolder.
     */
    @Override
    public BaseViewHolder<Category> createVH(int viewType, View itemView) {
        // 子列表布局
        if (viewType == R.layout.item_category_sublist) {
            return new SubCategoryHolder(5, itemView);
        }

        // Only grid cells are resized, to the screen width divided by the column count; the
        // sub-list row keeps its own width.
        ViewGroup.LayoutParams params = itemView.getLayoutParams();
        if (params.width != getItemWidth()) {
            params.width = getItemWidth();
        }

        if (viewType == R.layout.item_category_for_choose) {
            return new CategoryItemHolder(itemView);
        }

        return new CategoryManageHolder(manageType, itemView);
    }

    @Override
    public int getDataCount() {
        return items.size();
    }

    /**
     * Maps a chosen category back to the list position of its parent cell. A parent category
     * matches the cell with its own id, and a subcategory matches the cell with its parent id. pos
     * counts every entry, so it is a list index. Returns -1 if no cell matches.
     */
    @Override
    public int getParentPosWhenSelected(Category subData) {
        int pos = 0;
        for (CategoryListItem item : items) {
            if (item.isParentItem()) {
                if (subData.isParentCategory()) {
                    if ((item.getParentId() == subData.getId())) {
                        return pos;
                    }
                } else if (subData.isSubCategory()) {
                    if ((item.getParentId() == subData.getParentId())) {
                        return pos;
                    }
                } else {
                    // Skipping the increment is harmless here, because a category that is neither
                    // parent nor sub can never match, so the result is -1.
                    continue;
                }
            }
            pos++;
        }
        return -1;
    }

    @Override
    public int getOtherItemViewType(int position) {
        return items.get(position).getLayoutResId();
    }

    /**
     * Clears the selection first if the removed category is the selected one. Then, at the first
     * parent cell whose id equals the category's id, it drops that cell. At the first parent cell
     * whose id equals the category's parent id and which has subcategories, it removes the
     * category from that parent instead.
     */
    public final void removeItem(Category category) {
        Category selectedData;

        boolean isSelectedItem = false;
        selectedData = getSelectedData();
        if (selectedData != null && selectedData.getId() == category.getId()) {
            isSelectedItem = true;
        }
        if (isSelectedItem) {
            setSelectedPos(-1, null);
        }

        int pos = 0;
        for (CategoryListItem item : items) {

            if (item.isParentItem()) {
                if (item.getParentId() == category.getId()) {
                    //是一级分类
                    items.remove(item);
                    notifyItemRemoved(pos);
                    return;
                } else if (item.getParentId() == category.getParentId()) {
                    Category parent = item.getParentData();
                    if (parent != null && parent.hasSubList()) {
                        //是子分类
                        parent.removeSubCategory(category);
                        notifyItemChanged(pos);
                        // Hides the sub-list only if the parent has no subcategories left and the
                        // open sub-list slot belongs to this parent's row. For example, a parent
                        // at position 7 has its slot at 11 with six positions per row.
                        if (!parent.hasSubList() && getSubListPos() == getSubListPosByParentPos(pos)) {
                            hideSubList();
                        }
                        return;
                    }
                }
            }
            pos++;
        }
    }

    /**
     * Run before the list contents are refreshed: it closes any open sub-list and then revalidates
     * the selection against the current items.
     */
    public final void resetOpenedSubListBeforeRefresh() {
        int pos;
        Category data;
        boolean opened;

        setSubListPos(-1);
        setSubListData(null);

        pos = 0;
        data = null;
        opened = false;
        if (getSubListPos() >= 0 && getSubListData() != null) {
            for (CategoryListItem item : items) {
                if (item.isParentItem()) {
                    data = item.getParentData();
                    if (data != null && data.getId() == getSubListData().getId()) {
                        opened = true;
                    }
                    break;
                }
                pos++;
            }
            if (opened) {
                showSubList(getSubListPosByParentPos(pos), getSubListData(), pos);
            }
        }
        // The selection survives only if its position is still in range and still holds a parent
        // cell. Its data is then re-read from that cell, so a stale Category object is replaced.
        // setSelectedPos also reports non-null data to the listener.
        if (getSelectedPos() >= 0 && getSelectedPos() < items.size() && items.get(getSelectedPos()).isParentItem()) {
            setSelectedPos(getSelectedPos(), items.get(getSelectedPos()).getParentData());
        } else {
            setSelectedPos(-1, null);
        }
    }

    public CategoryExpandableAdapter(int manageType, ArrayList<CategoryListItem> list) {
        super(COL_COUNT, list);

        this.manageType = manageType;
        this.items = list;
        // -1 until the screen supplies a book through setCurrentBookId.
        this.currentBookId = -1L;

        setEmptyView(null);
    }

    /**
     * Only holders bound after this call see the new id, because bind captures the id into the
     * click listener.
     */
    public final void setCurrentBookId(long bookId) {
        this.currentBookId = bookId;
    }

    /**
     * The base class compares these ids in toggleSubListGrid to tell a second tap on the same
     * parent from a tap on another parent.
     */
    @Override
    public long getDataId(Category data) {
        return data.getId();
    }

    /**
     * The base bind handles only parent cells and sub-list rows, so add-entry holders are wired up
     * here with the current book id.
     */
    @Override
    public void onBindOtherViewHolder(BaseViewHolder<Category> holder, int position) {
        super.onBindOtherViewHolder(holder, position);

        if (holder instanceof CategoryManageHolder) {
            ((CategoryManageHolder) holder).bind(this.currentBookId);
        }
    }
}

/*
 * Models one entry of the category grid with an int type code: 0 is a parent cell holding a
 * Category, 1 is a sub-list row, and 2 is the add entry. The Companion factory builds each kind,
 * and only parent entries carry a category. getLayoutResId maps the type to a layout id, which the
 * adapter also uses as the view type.
 */
package com.brarara.qianji.ui.category.choose;

import com.brarara.qianji.R;
import com.brarara.qianji.data.model.Category;
import com.brarara.qianji.ui.expandable.ExpandableItem;

public final class CategoryListItem extends ExpandableItem<Category> {

    /**
     * Factory for the three kinds of entry; newParent is the only one that attaches a category.
     */
    public static final CategoryListItemFactory Companion = new CategoryListItemFactory();

    /**
     * Defaults to 0, so an item created without the factory counts as a parent cell with no
     * category.
     */
    private int type;

    private Category parentCategory;

    public static final class CategoryListItemFactory {

        private CategoryListItemFactory() {
        }

        /**
         * Carries no category, so getParentId returns -1 for it.
         */
        public final CategoryListItem newAddEntry() {
            CategoryListItem item = new CategoryListItem();
            item.setType(2);
            return item;
        }

        public final CategoryListItem newParent(Category category) {
            CategoryListItem item = new CategoryListItem();
            item.setType(0);
            item.parentCategory = category;
            return item;
        }

        public final CategoryListItem newSubList() {
            CategoryListItem item = new CategoryListItem();
            item.setType(1);
            return item;
        }
    }

    /**
     * Only a parent that has subcategories can open. A parent entry with no category throws, and
     * sub-list rows and add entries always return false.
     */
    @Override
    public boolean canOpen() {

        if (isParentItem()) {
            Category category = this.parentCategory;
            if (category == null) {
                throw new NullPointerException();
            } else if (category.hasSubList()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int getLayoutResId() {
        if (isParentItem()) {
            return R.layout.item_category_for_choose;
        }
        if (isSubListItem()) {
            // 子列表布局
            return R.layout.item_category_sublist;
        }
        if (isAddEntry()) {
            // 添加入口布局
            return R.layout.item_category_manage_entry;
        }
        // Returned for any type code other than 0, 1 or 2.
        return -1;
    }

    /**
     * Returns -1 for entries without a category (sub-list rows and add entries), so id comparisons
     * in the adapter skip them unless a category's id is -1.
     */
    public final long getParentId() {
        long id = -1;

        Category category = this.parentCategory;
        if (category != null) {
            id = (long) category.getId();
        }
        return id;
    }

    public final int getType() {
        return this.type;
    }

    public final boolean isAddEntry() {
        return this.type == 2;
    }

    @Override
    public boolean isParentItem() {
        return this.type == 0;
    }

    @Override
    public boolean isSubListItem() {
        return this.type == 1;
    }

    public final void setType(int type) {
        this.type = type;
    }

    @Override
    public Category getParentData() {
        return this.parentCategory;
    }
}

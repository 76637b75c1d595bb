/*
 * Binds one parent-category grid cell: its icon and name, highlighted when the cell's adapter
 * position equals the adapter's selected position. When a subcategory of that parent is the
 * current selection, the name shows both the parent and the subcategory.
 */
package com.brarara.qianji.ui.category.choose;

import android.view.View;
import android.widget.TextView;

import com.brarara.qianji.data.model.Category;
import com.brarara.qianji.ui.expandable.ParentItemHolder;
import com.brarara.qianji.ui.expandable.ExpandableItem;
import com.brarara.qianji.ui.view.CategoryIconView;

import me.zhanghai.android.materialprogressbar.R;

public final class CategoryItemHolder extends ParentItemHolder<Category> {

    private final CategoryIconView iconView;

    private final TextView titleView;


    public CategoryItemHolder(View view) {
        super(view);

        View v = view.findViewById(R.id.text);
        this.titleView = (TextView) v;

        View v2 = view.findViewById(R.id.icon);
        this.iconView = (CategoryIconView) v2;
    }

    @Override
    public void bind(ExpandableItem<Category> expandableItem, int selectedPos, Category selectedData) {
        boolean selected;

        // Selection is decided by position, not by the data; for example, selectedPos 3 highlights
        // only the cell at adapter position 3.
        selected = selectedPos == getAdapterPosition();

        Category category = expandableItem.getParentData();

        // An entry without a category clears the icon and returns before the title is touched.
        if (category == null) {
            this.iconView.showIcon(null);
            return;
        }

        this.titleView.setSelected(selected);
        // For a selected parent "Food" whose chosen subcategory is "Lunch", the title reads
        // "Food-Lunch"; otherwise only the parent name is shown.
        if (selected && category.hasSubList() && selectedData != null && selectedData.isSubCategory()) {
            this.titleView.setText(category.getName() + "-" + selectedData.getName());
        } else {
            this.titleView.setText(category.getName());
        }
        this.iconView.showCategory(category, selected);
    }
}

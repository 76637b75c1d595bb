/*
 * ViewHolder for one category row. It shows the icon and name, a default mark for categories that
 * cannot be edited, and a check mark on the selected row.
 */
package com.brarara.qianji.ui.category.delete;

import android.view.View;
import android.widget.TextView;

import com.brarara.qianji.data.model.Category;
import com.brarara.qianji.ui.view.CategoryIconView;
import com.gartedor.easyandroid.ui.pulltorefresh.BaseViewHolder;

import me.zhanghai.android.materialprogressbar.R;

/**
 * 分类选择ViewHolder
 */
public final class CategorySelectHolder extends BaseViewHolder {

    private final CategoryIconView categoryIcon;
    private final TextView nameView;
    private final TextView defaultMark;
    private final View checkBox;

    public CategorySelectHolder(View itemView) {
        super(itemView);
        // icon, text and checkbox ids come from the material progress bar library's R class;
        // default_mark comes from the app's.
        categoryIcon = fview(R.id.icon);
        nameView = fview(R.id.text);
        defaultMark = fview(com.brarara.qianji.R.id.default_mark);
        checkBox = fview(R.id.checkbox);
    }

    public void bind(Category category, boolean isSelected) {
        categoryIcon.showCategory(category, false);
        nameView.setText(category.getName());
        defaultMark.setVisibility(category.isEditable() ? View.GONE : View.VISIBLE);
        // INVISIBLE rather than GONE keeps the check mark's space, so rows keep their layout when
        // selection changes.
        checkBox.setVisibility(isSelected ? View.VISIBLE : View.INVISIBLE);
    }


}

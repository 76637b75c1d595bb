/*
 * Holds the add-entry cell of the category grid: clicking it opens CategoryManageActivity for the
 * bound book id and the manage type given at construction.
 */
package com.brarara.qianji.ui.category.choose;

import android.view.View;

import com.brarara.qianji.data.model.Category;
import com.brarara.qianji.ui.category.CategoryManageActivity;
import com.brarara.qianji.ui.expandable.BaseViewHolder;

public final class CategoryManageHolder extends BaseViewHolder<Category> {

    private final int manageType;

    public CategoryManageHolder(int manageType, View view) {
        super(view);

        this.manageType = manageType;
    }

    /**
     * Sets a new click listener on each bind, so a recycled view always launches with the book id
     * from its latest bind.
     */
    public final void bind(final long bookId) {
        final View itemView = this.itemView;
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                CategoryManageActivity.start(view.getContext(), bookId, CategoryManageHolder.this.manageType);
            }
        });
    }
}

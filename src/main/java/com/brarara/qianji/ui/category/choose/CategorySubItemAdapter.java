/*
 * Lists a given set of subcategories in cells a fifth of the screen wide, inflated from the same
 * layout as the parent cells. It marks the cell whose id equals the selected category and forwards
 * clicks to a listener. Calling setSelectedCategory changes the mark and rebinds every row.
 */
package com.brarara.qianji.ui.category.choose;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.device.vendor.DimenUtils;
import app.base.context.AppContextHolder;

import app.ui.dialog.ViewAnimUtils;

import com.brarara.qianji.R;
import com.brarara.qianji.data.model.Category;
import com.brarara.qianji.ui.category.manage.SubCategoryViewHolder;

import java.util.List;

/**
 * 显示子分类的Adapter
 */
public final class CategorySubItemAdapter extends RecyclerView.Adapter<SubCategoryViewHolder> {

    /**
     * May be null; clicks are then ignored.
     */
    private OnCategorySubItemListener subItemListener;

    /**
     * Computed once in the constructor from the screen width.
     */
    private int itemWidth;

    /**
     * Kept as passed, cast rather than copied, so later changes to that list appear after a
     * notify.
     */
    private final List<Category> subList;
    private Category selectedCategory;

    public interface OnCategorySubItemListener {
        void onClickSubItem(View view, Category category);
    }


    @Override
    public int getItemCount() {
        return this.subList.size();
    }

    /**
     * Rebinds every row, because the previously marked row must be cleared and its position is not
     * tracked.
     */
    public final void setSelectedCategory(Category selectedCategory) {
        this.selectedCategory = selectedCategory;

        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(SubCategoryViewHolder holder, int position) {
        final View itemView = holder.itemView;

        // Cells are forced to the fixed width only when their layout params differ.
        ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
        if (layoutParams.width != itemWidth) {
            layoutParams.width = itemWidth;
        }

        final Category sub = (Category) this.subList.get(position);

        // Matches by id rather than by reference, so an equal category loaded again still counts
        // as selected.
        boolean isSelected = false;
        if (this.selectedCategory != null) {
            Category category = this.selectedCategory;
            if (category.getId() == sub.getId()) {
                isSelected = true;
            }
        }
        // The click listener captures this row's category, so a click reports the item that was
        // bound.
        holder.bind(sub, isSelected, false, new View.OnClickListener() {
            @Override
            public final void onClick(View view) {

                if (subItemListener != null) {
                    subItemListener.onClickSubItem(view, sub);
                }
            }
        });
    }

    public CategorySubItemAdapter(List<? extends Category> subList, Category selectedCategory, OnCategorySubItemListener listener) {
        super();

        this.subList = (List<Category>) subList;
        this.selectedCategory = selectedCategory;
        this.subItemListener = listener;

        // For example, a 1080-pixel-wide screen gives cells 216 pixels wide.
        this.itemWidth = DimenUtils.getScreenWidth(AppContextHolder.getApplication()) / 5;
    }

    @Override
    public SubCategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = ViewAnimUtils.inflateForHolder(parent, R.layout.item_category_for_choose);
        return new SubCategoryViewHolder(view);
    }


}

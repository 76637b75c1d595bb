/*
 * RecyclerView adapter listing parent and child categories with single selection. Tapping a row
 * selects it and tapping it again clears it. Each change goes to OnCategorySelectListener, with
 * null meaning no selection.
 */
package com.brarara.qianji.ui.category.delete;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.ui.dialog.ViewAnimUtils;

import com.brarara.qianji.R;
import com.brarara.qianji.data.model.Category;

import java.util.ArrayList;

/**
 * 分类选择适配器
 */
public final class CategorySelectAdapter extends RecyclerView.Adapter<CategorySelectHolder> {

    public interface OnCategorySelectListener {
        void onChoose(Category category);
    }

    private final ArrayList<Category> categories;
    private OnCategorySelectListener listener;
    /**
     * Adapter position of the selected row, or -1 when none.
     */
    private int selectedPosition;

    public CategorySelectAdapter(ArrayList<Category> dataList, OnCategorySelectListener listener) {
        categories = dataList;
        this.listener = listener;
        selectedPosition = -1;
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The view type is the layout resource itself, which onCreateViewHolder passes straight to
        // inflateForHolder.
        return categories.get(position).isParentCategory() ? R.layout.item_category_select_parent : R.layout.item_category_select_child;
    }

    /**
     * Both the old and the new row are redrawn so only one check shows. With 2 selected, tapping 5
     * refreshes 2 and 5 and reports item 5; tapping 2 again sets -1 and reports null.
     */
    private void toggleSelection(int position) {
        int lastPosition = selectedPosition;
        if (lastPosition == position) {
            selectedPosition = -1;
            if (lastPosition >= 0) {
                notifyItemChanged(lastPosition);
            }
            if (listener != null) {
                listener.onChoose(null);
            }
        } else {
            selectedPosition = position;
            if (lastPosition >= 0) {
                notifyItemChanged(lastPosition);
            }
            notifyItemChanged(selectedPosition);
            if (listener != null) {
                listener.onChoose(categories.get(position));
            }
        }
    }

    @Override
    public void onBindViewHolder(final CategorySelectHolder holder, int position) {
        final Category category = categories.get(position);
        holder.bind(category, selectedPosition == position);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the holder's position at click time, not the bound position, which can be
                // stale after items move.
                toggleSelection(holder.getAdapterPosition());
            }
        });
    }

    @Override
    public CategorySelectHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View rootView = ViewAnimUtils.inflateForHolder(parent, viewType);
        return new CategorySelectHolder(rootView);
    }

}

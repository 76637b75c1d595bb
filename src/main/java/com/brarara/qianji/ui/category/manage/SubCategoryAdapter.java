/*
 * Feeds the five-column sub category grid inside an expanded category row: the parent's sub
 * categories, then one add item. It copies the given list into its own ArrayList and sizes every
 * cell to a fifth of the screen width. Taps on the add item, taps on a sub item, and press or move
 * state all go through SubCategoryListener, with the parent category passed along where relevant.
 * getList exposes that internal list itself, not a copy.
 */
package com.brarara.qianji.ui.category.manage;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import app.base.context.AppContextHolder;
import app.device.vendor.DimenUtils;
import app.ui.empty.ItemHolder;
import app.ui.dialog.CollectionUtils;
import app.ui.dialog.ViewAnimUtils;

import com.brarara.qianji.R;
import com.brarara.qianji.data.model.Category;
import com.brarara.qianji.ui.adapter.BaseListAdapter;
import com.gartedor.easyandroid.ui.pulltorefresh.BaseViewHolder;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.List;

public final class SubCategoryAdapter extends BaseListAdapter<BaseViewHolder> {
    public static final int COL_COUNT = 5;
    public static final Companion Companion = new Companion(null);
    private final Category parentCategory;
    /**
     * May be null, and every callback checks it before calling.
     */
    private SubCategoryListener categorySubItemListener;
    private final ArrayList<Category> list;
    /**
     * Set once in the constructor and applied to each cell's layout params on bind.
     */
    private int itemWidth;

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

    /**
     * onClickSubItem receives the tapped sub category first and the parent second.
     */
    public interface SubCategoryListener {
        void onAddSubCategory(View view, Category category);

        void onClickSubItem(View view, Category category, Category category2);

        void onDragSubList(boolean drag);
    }

    // One extra item at the end for the "add sub category" button
    @Override
    public int getDataCount() {
        // Example: 4 sub categories give 5 items, with the add item at position 4.
        return this.list.size() + 1;
    }

    /**
     * Returns the adapter's own list, so a caller that changes it changes what the grid shows.
     */
    public final ArrayList<Category> getList() {
        return this.list;
    }

    @Override
    public int getOtherItemViewType(int position) {
        // Uses the same layout-id-as-view-type scheme as the parent list: position list.size() is
        // the add item.
        return position == this.list.size() ? R.layout.layout_category_add_sub_item : R.layout.layout_category_sub_item;
    }

    @Override
    public void onBindOtherViewHolder(BaseViewHolder baseViewHolder, int position) {
        Intrinsics.checkNotNullParameter(baseViewHolder, "holder");
        int otherItemViewType = getOtherItemViewType(position);
        View view = baseViewHolder.itemView;
        Intrinsics.checkNotNullExpressionValue(view, "holder.itemView");
        // The width is forced on every bind, for both item types, so each cell fills one grid
        // column.
        view.getLayoutParams().width = this.itemWidth;
        if (otherItemViewType == R.layout.layout_category_add_sub_item) {
            // The add item reports the parent category this adapter was built for.
            baseViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view2) {
                    SubCategoryAdapter.SubCategoryListener subCategoryListener;
                    Category category;
                    subCategoryListener = SubCategoryAdapter.this.categorySubItemListener;
                    if (subCategoryListener != null) {
                        Intrinsics.checkNotNullExpressionValue(view2, "it");
                        category = SubCategoryAdapter.this.parentCategory;
                        subCategoryListener.onAddSubCategory(view2, category);
                    }
                }
            });
        } else {
            // getPosOfList turns the adapter position into the index used to read list.
            final Category category = this.list.get(getPosOfList(position));
            ((SubCategoryViewHolder) baseViewHolder).bind(category, false, true, new View.OnClickListener() {
                @Override
                public final void onClick(View view2) {
                    SubCategoryAdapter.SubCategoryListener subCategoryListener;
                    Category category2;
                    if (category != null) {
                        subCategoryListener = SubCategoryAdapter.this.categorySubItemListener;
                        if (subCategoryListener != null) {
                            Intrinsics.checkNotNullExpressionValue(view2, "it");
                            category2 = SubCategoryAdapter.this.parentCategory;
                            subCategoryListener.onClickSubItem(view2, category, category2);
                        }
                    }
                }
            });
        }
        // Reports whether the user is pressing or moving inside the sub list
        baseViewHolder.itemView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public final boolean onTouch(View view2, MotionEvent motionEvent) {
                SubCategoryAdapter.SubCategoryListener subCategoryListener;
                subCategoryListener = SubCategoryAdapter.this.categorySubItemListener;
                if (subCategoryListener == null) {
                    return false;
                }
                Intrinsics.checkNotNullExpressionValue(motionEvent, "ev");
                // This reports true while
                // pressing or moving and false on up or cancel. Returning false leaves the event
                // to click and drag handling.
                subCategoryListener.onDragSubList(motionEvent.getAction() == MotionEvent.ACTION_DOWN || motionEvent.getAction() == MotionEvent.ACTION_MOVE);
                return false;
            }
        });
    }

    @Override
    public BaseViewHolder onCreateOtherViewHolder(ViewGroup viewGroup, int viewType) {
        Intrinsics.checkNotNullParameter(viewGroup, "parent");
        View inflateForHolder = ViewAnimUtils.inflateForHolder(viewGroup, viewType);
        return viewType == R.layout.layout_category_add_sub_item ? new ItemHolder(inflateForHolder) : new SubCategoryViewHolder(inflateForHolder);
    }

    public SubCategoryAdapter(Category category, List<? extends Category> list, SubCategoryListener subCategoryListener) {
        super(false);
        Intrinsics.checkNotNullParameter(category, "parentCategory");
        this.parentCategory = category;
        this.categorySubItemListener = subCategoryListener;
        this.list = new ArrayList<>();
        // Only a non-empty list is copied. Otherwise the adapter starts with no sub categories and
        // shows just the add item.
        if (CollectionUtils.notEmpty(list)) {
            ArrayList<Category> arrayList = this.list;
            if (list != null) {
                arrayList.addAll(list);
            } else {
                Intrinsics.throwNpe();
                throw null;
            }
        }
        setEmptyView(null);
        // Screen width split into COL_COUNT columns
        this.itemWidth = DimenUtils.getScreenWidth(AppContextHolder.getApplication()) / 5;
    }

    public SubCategoryAdapter(Category category, List list, SubCategoryListener subCategoryListener, int mask, DefaultConstructorMarker marker) {
        // When bit 4 of the mask is set, the listener argument is dropped and null is used.
        this(category, list, (mask & 4) != 0 ? null : subCategoryListener);
    }
}

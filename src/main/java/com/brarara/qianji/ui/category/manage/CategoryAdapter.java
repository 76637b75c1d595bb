/*
 * Drives the category management list: one row per top-level category, then a trailing add row.
 * Each row can expand to show its sub categories in a five-column grid. Tapping a row toggles its
 * id in expandedIds and rebinds it, and only expanded rows build a SubCategoryAdapter and a fresh
 * ItemTouchHelper for their grid. Row option taps, sub item taps, drag state and finished sub list
 * reorders all go out through the optional CategoryListener, and every call to it is guarded by a
 * null check. The category list is kept by reference, not copied, so the owner's changes appear
 * after a notify call.
 */
package com.brarara.qianji.ui.category.manage;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.empty.ItemHolder;
import app.ui.dialog.ViewAnimUtils;

import com.brarara.qianji.R;
import com.brarara.qianji.data.model.Category;
import com.brarara.qianji.ui.adapter.BaseListAdapter;
import com.brarara.qianji.ui.category.submit.SubmitCateAct;
import com.brarara.qianji.ui.view.CategoryIconView;
import com.gartedor.easyandroid.ui.pulltorefresh.BaseViewHolder;
import com.gartedor.free2017.view.recyclerview.ItemDragCallback;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.util.HashSet;
import java.util.List;

public final class CategoryAdapter extends BaseListAdapter<BaseViewHolder> {
    private final List<Category> categories;
    private final CategoryListener listener;
    // Ids of the categories whose sub list is expanded
    private final HashSet<Long> expandedIds;

    /**
     * Holds the views of one category row. The same holder is rebound as the list scrolls, so each
     * bind of an expanded row replaces its sub adapter and touch helper.
     */
    public final class CategoryViewHolder extends BaseViewHolder {
        private final View collapseIcon;
        private final TextView defaultMark;
        /**
         * Kept across binds so that setupDrag can detach the previous ItemTouchHelper before
         * attaching a new one.
         */
        private ItemDragCallback<Category> dragCallback;
        private final CategoryIconView iconView;
        private ItemTouchHelper touchHelper;
        private final View optionsView;
        private final RecyclerView subRecyclerView;
        private final TextView titleView;

        /**
         * Passes grid events from SubCategoryAdapter on to the outer CategoryListener. The
         * exception is adding a sub category, which opens SubmitCateAct directly with null and the
         * parent, without going through the listener.
         */
        public final class SubItemListener implements SubCategoryAdapter.SubCategoryListener {
            public SubItemListener() {
            }

            @Override
            public void onAddSubCategory(View view, Category category) {
                Intrinsics.checkNotNullParameter(view, "view");
                Intrinsics.checkNotNullParameter(category, "parent");
                SubmitCateAct.start(view.getContext(), null, category);
            }

            @Override
            public void onClickSubItem(View view, Category category, Category category2) {
                Intrinsics.checkNotNullParameter(view, "view");
                Intrinsics.checkNotNullParameter(category, "category");
                Intrinsics.checkNotNullParameter(category2, "parentCategory");
                CategoryListener categoryListener = CategoryAdapter.this.listener;
                if (categoryListener != null) {
                    // The argument order flips here: the sub adapter passes (child, parent), but
                    // the listener receives (parent, child).
                    categoryListener.onSubCategoryClicked(category2, category);
                }
            }

            @Override
            public void onDragSubList(boolean start) {
                CategoryListener categoryListener = CategoryAdapter.this.listener;
                if (categoryListener != null) {
                    categoryListener.onDragSubList(start);
                }
            }
        }

        // Toggles the expanded state of the category and redraws the item
        public final class ExpandClickListener implements View.OnClickListener {
            public final Category category;

            public ExpandClickListener(Category category) {
                this.category = category;
            }

            @Override
            public final void onClick(View view) {
                // Example: if id 7 is absent, it is added, and the rebind below shows the grid and
                // selects the collapse icon. A second tap removes 7 and hides the grid again.
                if (CategoryAdapter.this.expandedIds.contains(this.category.getId())) {
                    CategoryAdapter.this.expandedIds.remove(this.category.getId());
                } else {
                    CategoryAdapter.this.expandedIds.add(this.category.getId());
                }
                // notifyItemChanged makes bind run again for this position, and bind reads
                // expandedIds to choose the expanded or collapsed state.
                CategoryAdapter.this.notifyItemChanged(CategoryViewHolder.this.getAdapterPosition());
            }
        }

        // Reports the new order of the sub categories once a drag ends
        public final class SubSortCallback extends ItemDragCallback<Category> {
            public final Category parentCategory;
            public final List subList;

            /**
             * In setupDrag both list arguments are the same list, so the list reported when
             * sorting ends is the one handed to the base callback.
             */
            public SubSortCallback(int i, int i2, SubCategoryAdapter subCategoryAdapter, List list, Category category, List list2) {
                super(i, i2, subCategoryAdapter, list);
                this.parentCategory = category;
                this.subList = list2;
            }

            @Override
            public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                Intrinsics.checkNotNullParameter(recyclerView, "recyclerView");
                Intrinsics.checkNotNullParameter(viewHolder, "viewHolder");
                super.clearView(recyclerView, viewHolder);
                // clearView runs when a dragged item is let go. The listener is told only if
                // isDataChanged reports a change, and a null sub list throws instead of being
                // passed on.
                if (isDataChanged()) {
                    CategoryListener categoryListener = CategoryAdapter.this.listener;
                    if (categoryListener != null) {
                        List list = this.subList;
                        if (list == null) {
                            Intrinsics.throwNpe();
                            throw null;
                        }
                        categoryListener.onSubCategorySorted(this.parentCategory, list);
                    }
                }
            }
        }

        public CategoryViewHolder(View view) {
            super(view);
            Intrinsics.checkNotNullParameter(view, "itemView");
            View findViewById = fview(R.id.category_item_icon_collapse);
            Intrinsics.checkNotNullExpressionValue((Object) findViewById, "fview(R.id.category_item_icon_collapse)");
            this.collapseIcon = findViewById;
            View findViewById2 = fview(R.id.category_item_title);
            Intrinsics.checkNotNullExpressionValue((Object) findViewById2, "fview(R.id.category_item_title)");
            this.titleView = (TextView) findViewById2;
            View findViewById3 = fview(R.id.default_mark);
            Intrinsics.checkNotNullExpressionValue((Object) findViewById3, "fview(R.id.default_mark)");
            this.defaultMark = (TextView) findViewById3;
            View findViewById4 = fview(R.id.category_item_icon_view);
            Intrinsics.checkNotNullExpressionValue((Object) findViewById4, "fview(R.id.category_item_icon_view)");
            this.iconView = (CategoryIconView) findViewById4;
            View findViewById5 = fview(R.id.category_item_options);
            Intrinsics.checkNotNullExpressionValue((Object) findViewById5, "fview<View>(R.id.category_item_options)");
            this.optionsView = findViewById5;
            View findViewById6 = fview(R.id.category_item_sub_rv);
            Intrinsics.checkNotNullExpressionValue((Object) findViewById6, "fview(R.id.category_item_sub_rv)");
            this.subRecyclerView = (RecyclerView) findViewById6;
            // Five vertical columns (orientation 1), which match SubCategoryAdapter.COL_COUNT and
            // the one-fifth screen width given to each sub item.
            this.subRecyclerView.setLayoutManager(new GridLayoutManager(view.getContext(), 5, 1, false));
            // Reports true for ACTION_DOWN (0) or ACTION_MOVE (2) and false for any other action,
            // such as up or cancel. Returning false lets the grid still process the event itself.
            this.subRecyclerView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public final boolean onTouch(View view2, MotionEvent motionEvent) {
                    CategoryListener categoryListener = CategoryAdapter.this.listener;
                    if (categoryListener == null) {
                        return false;
                    }
                    Intrinsics.checkNotNullExpressionValue((Object) motionEvent, "ev");
                    categoryListener.onDragSubList(motionEvent.getAction() == 0 || motionEvent.getAction() == 2);
                    return false;
                }
            });
            // The options button reports the row's current adapter position, so the listener
            // receives a position rather than the Category.
            this.optionsView.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view2) {
                    CategoryListener categoryListener = CategoryAdapter.this.listener;
                    if (categoryListener != null) {
                        Intrinsics.checkNotNullExpressionValue((Object) view2, "it");
                        categoryListener.onEditParent(view2, CategoryViewHolder.this.getAdapterPosition());
                    }
                }
            });
        }

        /**
         * Builds a new SubCategoryAdapter on every bind of an expanded row. That adapter copies
         * the sub list, while the drag callback is given the category's own list.
         */
        private final void bindSubList(Category category) {
            SubItemListener subListener = new SubItemListener();
            List<Category> subList = category.getSubList();
            SubCategoryAdapter subCategoryAdapter = new SubCategoryAdapter(category, subList, subListener);
            this.subRecyclerView.setAdapter(subCategoryAdapter);
            setupDrag(subCategoryAdapter, category.getSubList(), category);
        }

        public final void bind$app_xiaomiRelease(Category category) {
            Intrinsics.checkNotNullParameter(category, "category");
            this.iconView.showCategory(category, false, true, false);
            this.titleView.setText(category.getName());
            // Non-editable categories show the default mark (0, VISIBLE); editable ones hide it
            // (8, GONE).
            this.defaultMark.setVisibility(category.isEditable() ? 8 : 0);
            // The collapse icon's selected state mirrors whether the category id is in
            // expandedIds.
            if (CategoryAdapter.this.expandedIds.contains(category.getId())) {
                this.subRecyclerView.setVisibility(0);
                this.collapseIcon.setSelected(true);
                bindSubList(category);
            } else {
                this.subRecyclerView.setVisibility(8);
                this.collapseIcon.setSelected(false);
            }
            // A new listener is set on every bind, so the toggle always targets the category
            // currently bound to this recycled holder.
            this.itemView.setOnClickListener(new ExpandClickListener(category));
        }

        /**
         * The order matters. The callback is built and configured first. Any helper left from an
         * earlier bind is then detached with attachToRecyclerView(null), so the recycled grid
         * never has two helpers reacting to the same touches. Only after that is the new helper
         * attached.
         */
        private final void setupDrag(SubCategoryAdapter subCategoryAdapter, List<? extends Category> list, Category category) {
            this.dragCallback = new SubSortCallback(15, 8, subCategoryAdapter, list, category, list);
            ItemDragCallback<Category> itemDragCallback = this.dragCallback;
            if (itemDragCallback != null) {
                itemDragCallback.setDisableSwitchLast(true);
            } else {
                Intrinsics.throwNpe();
                throw null;
            }
            ItemDragCallback<Category> callback = this.dragCallback;
            if (callback == null) {
                Intrinsics.throwNpe();
                throw null;
            }
            if (this.touchHelper != null) {
                this.touchHelper.attachToRecyclerView(null);
            }
            this.touchHelper = new ItemTouchHelper(callback);
            ItemTouchHelper helper = this.touchHelper;
            if (helper == null) {
                Intrinsics.throwNpe();
                throw null;
            }
            helper.attachToRecyclerView(this.subRecyclerView);
        }
    }

    /**
     * Every call from this adapter is made only after a null check, so a null listener simply
     * drops these events. onSubCategoryClicked receives (parent, child), and onSubCategorySorted
     * receives the parent and the list from the drag callback.
     */
    public interface CategoryListener {
        void onDrag(RecyclerView.ViewHolder viewHolder);

        void onDragSubList(boolean isDraging);

        void onEditParent(View view, int position);

        void onSubCategoryClicked(Category category, Category category2);

        void onSubCategorySorted(Category category, List<? extends Category> list);
    }

    public CategoryAdapter(List<? extends Category> list, CategoryListener categoryListener) {
        super(false);
        Intrinsics.checkNotNullParameter(list, "categoryList");
        // Kept by reference without copying, so changes to the caller's list appear after a notify
        // call. The cast only narrows the generic type.
        this.categories = (List<Category>) list;
        this.listener = categoryListener;
        this.expandedIds = new HashSet<>();
    }

    // The position after the last category holds the add button
    private final boolean isAddPosition(int i) {
        return i == this.categories.size();
    }

    @Override
    public int getDataCount() {
        // Example: 3 categories give 4 items. Positions 0 to 2 are category rows, and position 3
        // is the add row that isAddPosition detects.
        return this.categories.size() + 1;
    }

    @Override
    public int getOtherItemViewType(int position) {
        // The layout id doubles as the view type, so onCreateOtherViewHolder can inflate straight
        // from it.
        return isAddPosition(position) ? R.layout.layout_category_add_item : R.layout.layout_category_item;
    }

    @Override
    public void onBindOtherViewHolder(BaseViewHolder baseViewHolder, int i) {
        Intrinsics.checkNotNullParameter(baseViewHolder, "vh");
        // Any position other than the add row was created as a CategoryViewHolder through its
        // layout view type, which is why the cast below holds.
        if (isAddPosition(i)) {
            return;
        }
        ((CategoryViewHolder) baseViewHolder).bind$app_xiaomiRelease(this.categories.get(i));
    }

    @Override
    public BaseViewHolder onCreateOtherViewHolder(ViewGroup viewGroup, int i) {
        Intrinsics.checkNotNullParameter(viewGroup, "parent");
        View inflateForHolder = ViewAnimUtils.inflateForHolder(viewGroup, i);
        // The add row gets a plain ItemHolder, and this adapter sets no listeners on it.
        return i == R.layout.layout_category_add_item ? new ItemHolder(inflateForHolder) : new CategoryViewHolder(inflateForHolder);
    }

    public CategoryAdapter(List list, CategoryListener categoryListener, int i, DefaultConstructorMarker marker) {
        // When bit 2 of the mask is set, the listener argument is ignored and null is used, giving
        // a list with no callbacks.
        this(list, (i & 2) != 0 ? null : categoryListener);
    }
}

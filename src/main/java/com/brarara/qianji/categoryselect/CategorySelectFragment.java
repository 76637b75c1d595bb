/*
 * Shows a bottom sheet listing the categories of one book and reports the row the user taps.
 * initViews builds the adapter over the categories list, wires the loading layout's retry to
 * loadCategories, then starts the first load. loadCategories asks a new presenter for the book's
 * lists, and listType decides which list is used. showCategories then drops excluded ids,
 * optionally places sub-categories after their parent, and refills the same list object the
 * adapter was given. A null or empty result switches the loading layout to its retry state instead
 * of hiding it.
 */
package com.brarara.qianji.categoryselect;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.dialog.CollectionUtils;
import app.ui.dialog.ViewAnimUtils;
import app.volley.VolleyManager;

import com.brarara.qianji.R;
import com.brarara.qianji.bill.add.category.CateInitPresenterImpl;
import com.brarara.qianji.bill.add.category.CateInitView;
import com.brarara.qianji.data.model.Category;
import com.brarara.qianji.ui.category.delete.CategorySelectAdapter;
import com.brarara.qianji.ui.view.CommonLoadingLayout;
import com.gartedor.free2017.view.sheet.BaseSheetFragment;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public final class CategorySelectFragment extends BaseSheetFragment {
    /**
     * Created in initViews; if showCategories runs before that, it throws instead of refreshing.
     */
    private CategorySelectAdapter adapter;

    private CateInitPresenterImpl categoryPresenter;
    private RecyclerView categoryList;
    private CommonLoadingLayout loadingLayout;
    /**
     * Lazily created map from view id to view, emptied in onDestroyView.
     */
    private HashMap viewCache;

    public static final CategorySelectFragment.CategorySelectCompanion Companion = new CategorySelectFragment.CategorySelectCompanion(null);

    private final long bookId;
    /**
     * Ids to leave out; null means nothing is excluded. Checked for top-level categories and, when
     * they are shown, for their sub-categories too.
     */
    private final Set<Long> excludedIds;
    private final CharSequence emptyHint;
    private final boolean hideSubCategories;
    /**
     * 0 picks the full list from the presenter and 1 the expense list; any other value yields
     * null, which shows the retry state.
     */
    private final int listType;
    /**
     * May be null, in which case taps are ignored.
     */
    private CategorySelectFragment.CategorySelectCompanion.OnCategoryChosenListener callback;
    /**
     * Created once in the constructor and handed to the adapter, so it is only cleared and
     * refilled, never replaced.
     */
    private final ArrayList<Category> categories;

    /**
     * The loading view is made visible and put into its loading state before the request, so a
     * retry from the error state shows progress again.
     */
    private final void loadCategories() {
        ViewAnimUtils.showView(loadingLayout);
        CommonLoadingLayout loadingLayout = this.loadingLayout;
        if (loadingLayout != null) {
            loadingLayout.onLoading();
        }

        this.categoryPresenter = new CateInitPresenterImpl(new CateInitView() {
            @Override
            public final void onGetCategoryList(List<Category> allCategories, List<Category> expendCategories, boolean hasBudgetsNotBudgeted) {
                List<Category> listToShow = null;
                switch (listType) {
                    case 0:
                        listToShow = allCategories;
                        break;
                    case 1:
                        listToShow = expendCategories;
                }

                showCategories(listToShow);
            }
        });
        this.categoryPresenter.loadCategoryList(this.bookId, this.hideSubCategories);
        Lifecycle lifecycle = this.getLifecycle();
        // Registering the presenter lets it follow this fragment's lifecycle; each call, retries
        // included, registers the newly built one.
        lifecycle.addObserver(this.categoryPresenter);
    }

    private final void showCategories(List<? extends Category> list) {
        // Null arrives for a listType other than 0 or 1, or when the chosen list is null; the
        // shown list is left as it was and retry is offered.
        if (list == null) {
            this.updateLoadingState(false);
        } else {
            ArrayList<Category> filtered = new ArrayList<>();
            for (Category cate : list) {
                Set<Long> excludedIds = this.excludedIds;
                if (excludedIds != null && excludedIds.contains(cate.getId())) {
                    continue;
                }
                filtered.add(cate);
                // Sub-categories are listed after their parent unless they are hidden
                if (!this.hideSubCategories && cate.isParentCategory() && cate.hasSubList()) {
                    for (Category subCate : cate.getSubList()) {
                        if (excludedIds != null) {
                            Intrinsics.checkExpressionValueIsNotNull(subCate, "subCate");
                            if (excludedIds.contains(subCate.getId())) {
                                continue;
                            }
                        }
                        filtered.add(subCate);
                    }
                }
            }

            // Success is judged on the unfiltered list: if the presenter returns three categories
            // and all three ids are excluded, the loading view is still hidden and the list shows
            // empty.
            this.updateLoadingState(CollectionUtils.notEmpty(list));
            this.categories.clear();
            this.categories.addAll(filtered);
            if (this.adapter != null) {
                this.adapter.notifyDataSetChanged();
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("listAdapter");
            }
        }

    }

    /**
     * True hides the loading layout; false leaves it visible and switches it to retry, whose
     * callback calls loadCategories again.
     */
    private final void updateLoadingState(boolean success) {
        if (success) {
            ViewAnimUtils.goneView(this.loadingLayout);
        } else {
            CommonLoadingLayout loadingLayout = this.loadingLayout;
            if (loadingLayout != null) {
                loadingLayout.onRetry();
            }
        }

    }

    @Override
    public void dismiss() {
        // Pending requests tagged with this fragment's hash code are cancelled first, so a late
        // response is not delivered to this sheet.
        VolleyManager.cancelRequest(this.hashCode());
        super.dismiss();
    }

    @Override
    protected void initViews() {
        super.initViews();
        this.adapter = new CategorySelectAdapter(this.categories, new CategorySelectAdapter.OnCategorySelectListener() {
            @Override
            public void onChoose(Category category) {
                CategorySelectCompanion.OnCategoryChosenListener listener = CategorySelectFragment.this.callback;
                if (listener != null) {
                    // A null category with a listener set throws a null-pointer exception rather
                    // than reaching the listener.
                    if (category == null) {
                        Intrinsics.throwNpe();
                    }

                    listener.onChooseCategory(CategorySelectFragment.this, category);
                }

            }
        });
        this.categoryList = (RecyclerView) this.fview(R.id.fragment_list);
        this.categoryList.setLayoutManager(new LinearLayoutManager(this.getContext(), LinearLayoutManager.VERTICAL, false));
        this.categoryList.setAdapter(this.adapter);
        this.loadingLayout = (CommonLoadingLayout) this.fview(R.id.xloading_layout_layout);
        CommonLoadingLayout loadingLayout = this.loadingLayout;
        if (loadingLayout != null) {
            loadingLayout.setCallBack(new CommonLoadingLayout.RetryCallback() {
                @Override
                public final void startRetry() {
                    loadCategories();
                }
            });
        }

        // Without a hint, the empty-tip text from the layout stays as it is.
        if (!TextUtils.isEmpty(this.emptyHint)) {
            TextView emptyTip = (TextView) this.fview(R.id.list_view_empty_tip);
            emptyTip.setText(this.emptyHint);
        }

        // Loading starts only after the list, adapter and retry callback are in place, because the
        // result path refreshes the adapter and may call onRetry.
        this.loadCategories();
    }

    @Override
    public int getLayoutResId() {
        return R.layout.cate_select_fragment;
    }

    /**
     * Looks the id up in the cache first; on a miss it searches the fragment's root view and
     * caches the result, even a null one. Returns null without caching when no view has been
     * created yet.
     */
    @Override
    public View _$_findCachedViewById(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        View view = (View) this.viewCache.get(id);
        if (view == null) {
            View root = this.getView();
            if (root == null) {
                return null;
            }

            view = root.findViewById(id);
            this.viewCache.put(id, view);
        }

        return view;
    }

    @Override
    public void _$_clearFindViewByIdCache() {
        if (this.viewCache != null) {
            this.viewCache.clear();
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cached views belong to the destroyed hierarchy, so the cache is emptied rather than
        // handing them out for a new one.
        this._$_clearFindViewByIdCache();
    }

    /**
     * Defaults: book id -1, no exclusions, no hint, sub-categories shown, full list (listType 0)
     * and no callback.
     */
    public CategorySelectFragment() {
        this(-1, null, null, false, 0, null);
    }

    // Default-arguments constructor: mask bit 4 drops the empty hint, bit 8 shows sub-categories.
    public CategorySelectFragment(long bookId,
                                  Set excludedIds,
                                  CharSequence emptyHint,
                                  boolean hideSubCategories,
                                  int listType,
                                  CategorySelectCompanion.OnCategoryChosenListener callback,
                                  int defaultsMask,
                                  DefaultConstructorMarker marker) {
        // For example, a mask of 12 sets both bits, so the hint becomes null and hideSubCategories
        // false whatever was passed; other bits leave their arguments unchanged.
        this(bookId, excludedIds, (defaultsMask & 4) != 0 ? null : emptyHint,
                (defaultsMask & 8) != 0 ? false : hideSubCategories, listType, callback);
    }

    public CategorySelectFragment(long bookId,
                                  Set<Long> excludedIds,
                                  CharSequence emptyHint,
                                  boolean hideSubCategories,
                                  int listType,
                                  CategorySelectCompanion.OnCategoryChosenListener callback) {
        this.bookId = bookId;
        this.excludedIds = excludedIds;
        this.emptyHint = emptyHint;
        this.hideSubCategories = hideSubCategories;
        this.listType = listType;
        this.callback = callback;
        this.categories = new ArrayList<>();
    }

    /**
     * Holds the listener type; its marker constructor only forwards to the private one.
     */
    public static final class CategorySelectCompanion {
        private CategorySelectCompanion() {
        }

        public CategorySelectCompanion(DefaultConstructorMarker marker) {
            this();
        }

        public interface OnCategoryChosenListener {
            void onChooseCategory(CategorySelectFragment fragment, Category category);
        }
    }
}

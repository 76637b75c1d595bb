/*
 * Filters bills by a list of categories. Optionally, each selected parent category also stands for
 * its sub-categories. A lazily built set of expanded ids decides whether a bill's category id
 * matches, and an empty selection matches everything. The value sent under "categories" lists only
 * the selected ids. The parcel form is the category list followed by the include flag.
 */
package com.brarara.qianji.filter.filters;

import android.os.Parcel;
import android.os.Parcelable;

import com.brarara.qianji.data.model.Category;

import kotlin.Lazy;
import kotlin.LazyKt;

import kotlin.LazyThreadSafetyMode;
import kotlin.collections.CollectionsKt;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class CategoriesFilter extends BaseFilter<String> {
    public static final CategoriesFilterCreator CREATOR = new CategoriesFilterCreator(null);
    /**
     * categories is the selection as given. lazyIds caches its expanded ids, computed once on
     * first access.
     */
    public final List categories;
    public final boolean includeSubCategories;
    public final Lazy lazyIds;

    public CategoriesFilter(List categories, boolean includeSubCategories, int mask, DefaultConstructorMarker defaultConstructorMarker) {
        // When bit 2 of the mask is set, the flag defaults to including sub-categories, whatever includeSubCategories
        // is.
        this(categories, (mask & 2) != 0 ? true : includeSubCategories);
    }

    /**
     * The list is stored as passed, not copied. Because the expanded ids are computed once, later
     * changes to the list are not reflected in matching.
     */
    public CategoriesFilter(List<? extends Category> categoryList, boolean includeSubCategories) {
        Intrinsics.checkNotNullParameter(categoryList, "categoryList");
        this.categories = categoryList;
        this.includeSubCategories = includeSubCategories;
        CategoriesFilter filter = this;
        // 展开后的分类 id 集合在首次使用时才计算
        this.lazyIds = LazyKt.lazy(LazyThreadSafetyMode.NONE, () -> createExpandedIds(filter));
    }

    @Override
    public String getValue() {
        // Joins the selected ids with commas and no length limit (-1). Sub-categories are never
        // included, even when includeSubCategories is true.
        return CollectionsKt.joinToString(getCategoryList(), ",", "", "", -1, "...", category -> toIdString((Category) category));
    }

    /**
     * Static helper the lazy initializer calls to compute the expanded id set.
     */
    public static final Set createExpandedIds(CategoriesFilter this$0) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        return this$0.computeExpandedIds();
    }

    public static final CharSequence toIdString(Category it) {
        Intrinsics.checkNotNullParameter(it, "it");
        return String.valueOf(it.getId());
    }

    /**
     * 所选分类的 id，开启包含子分类时也加入各父分类下子分类的 id。
     */
    public final Set<Long> computeExpandedIds() {
        Set<Long> ids = new LinkedHashSet<>();
        for (Category category : (List<Category>) this.categories) {
            ids.add(category.getId());
            if (this.includeSubCategories && category.isParentCategory() && category.hasSubList()) {
                for (Category subCategory : category.getSubList()) {
                    ids.add(subCategory.getId());
                }
            }
        }
        return ids;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public final Set<Long> expandedIds() {
        return getLazyIds();
    }

    public final Set<Long> getLazyIds() {
        return (Set) this.lazyIds.getValue();
    }

    public final List<Category> getCategoryList() {
        return this.categories;
    }

    public final boolean getIncludeSubCategories() {
        return this.includeSubCategories;
    }

    @Override
    public String getKey() {
        return "categories";
    }

    /**
     * Returns only the directly selected ids, never the sub-category ids, unlike expandedIds().
     */
    public final Set<Long> ids() {
        List categoryList = this.categories;
        List collectionList = new ArrayList(CollectionsKt.collectionSizeOrDefault(categoryList, 10));
        for (Object item : categoryList) {
            Category it = (Category) item;
            collectionList.add(it.getId());
        }
        return CollectionsKt.toSet(collectionList);
    }

    /**
     * An empty selection matches every category id; otherwise the id must be in the expanded set.
     */
    public final boolean matchBillCategoryId(long categoryId) {
        if (getCategoryList().isEmpty()) {
            return true;
        }
        return getLazyIds().contains(Long.valueOf(categoryId));
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        Intrinsics.checkNotNullParameter(dest, "dest");
        // Writes the list first and the flag second; the Parcel constructor reads them back in
        // this same order.
        dest.writeTypedList(this.categories);
        dest.writeInt(this.includeSubCategories ? 1 : 0);
    }

    public static final class CategoriesFilterCreator implements Parcelable.Creator {
        public CategoriesFilterCreator() {
        }

        public CategoriesFilterCreator(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        @Override
        public CategoriesFilter createFromParcel(Parcel parcel) {
            Intrinsics.checkNotNullParameter(parcel, "parcel");
            return new CategoriesFilter(parcel);
        }

        @Override
        public CategoriesFilter[] newArray(int size) {
            return new CategoriesFilter[size];
        }
    }

    public CategoriesFilter(Parcel parcel) {
        // Any int other than 1 reads as false.
        this(parcel.createTypedArrayList(Category.CREATOR), parcel.readInt() == 1);
    }
}

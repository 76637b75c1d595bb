/*
 * Holds a list of Category objects and renders their ids, comma-separated, under the key
 * "category". The list is created on the first add and travels through a Parcel as a typed list
 * that is rebuilt with Category.CREATOR.
 */
package com.brarara.qianji.filter.filters;

import android.os.Parcel;

import com.brarara.qianji.data.model.Category;

import java.util.ArrayList;
import java.util.List;

public class CategoryFilter extends BaseFilter<String> {

    private List<Category> categories;

    /**
     * Replaces any current categories with those in cs rather than appending. The list is created
     * lazily here.
     */
    public void add(List<Category> cs) {
        if (this.categories == null) this.categories = new ArrayList<>();
        this.categories.clear();
        this.categories.addAll(cs);
    }

    @Override
    public String getKey() {
        return "category";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null list is written as null and reads back as null through createTypedArrayList.
        dest.writeTypedList(this.categories);
    }

    /**
     * The first category of the selection (the one a single-category screen shows).
     */
    public Category first() {
        return this.categories.get(0);
    }

    public void remove(Category c) {
        // Does nothing before the first add, while the list is still null.
        if (this.categories != null)
            this.categories.remove(c);
    }

    public CategoryFilter() {
    }

    protected CategoryFilter(Parcel in) {
        this.categories = in.createTypedArrayList(Category.CREATOR);
    }

    @Override
    public String getValue() {
        // Returns null, not an empty string, when the list is null or empty.
        if (this.categories == null || this.categories.isEmpty()) return null;

        int len = this.categories.size();
        StringBuilder builder = new StringBuilder();
        int i = 0;
        for (Category c : this.categories) {
            builder.append(c.getId());
            // A comma follows every id except the last, so ids 4, 7 and 9 give "4,7,9".
            if (i != len - 1) builder.append(",");
            i++;
        }
        return builder.toString();
    }

    public static final Creator<CategoryFilter> CREATOR = new Creator<CategoryFilter>() {
        @Override
        public CategoryFilter createFromParcel(Parcel source) {
            return new CategoryFilter(source);
        }

        @Override
        public CategoryFilter[] newArray(int size) {
            return new CategoryFilter[size];
        }
    };
}

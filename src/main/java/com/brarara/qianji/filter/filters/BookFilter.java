/*
 * Holds an ordered list of book ids without duplicates and renders it as a comma-joined string
 * under the key "books". valueOf, add and set fill the list, and it goes through a Parcel as a
 * plain list of Long values.
 */
package com.brarara.qianji.filter.filters;

import android.os.Parcel;
import android.text.TextUtils;

import app.ui.dialog.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

public class BookFilter extends BaseFilter<String> {

    private List<Long> bookIds = new ArrayList<>();

    /**
     * A null or empty ids array gives an empty filter. add drops repeated ids, so valueOf(3, 3, 5)
     * holds [3, 5].
     */
    public static BookFilter valueOf(long... ids) {
        BookFilter filter = new BookFilter();
        if (ids != null) {
            for (long id : ids)
                filter.add(id);
        }
        return filter;
    }

    public void add(long bookId) {
        if (this.bookIds.contains(bookId)) return;
        this.bookIds.add(bookId);
    }

    public boolean contains(long bookId) {
        return this.bookIds.contains(bookId);
    }

    public int count() {
        return this.bookIds.size();
    }

    /**
     * Returns the backing list itself, so changes made through it bypass the duplicate check in
     * add.
     */
    public List<Long> getBookIds() {
        return bookIds;
    }

    /**
     * Returns -1 when no id is held.
     */
    public long getFirst() {
        if (CollectionUtils.isEmpty(bookIds)) return -1;
        return bookIds.get(0);
    }

    public boolean isEmpty() {
        return CollectionUtils.isEmpty(this.bookIds);
    }

    public void remove(long bookId) {
        // The long is boxed to Long, so this removes by value, not by index; an id that isn't held
        // leaves the list unchanged.
        this.bookIds.remove(bookId);
    }

    /**
     * Replaces the whole selection with one id.
     */
    public void set(long bookId) {
        this.bookIds.clear();
        this.bookIds.add(bookId);
    }

    @Override
    public String getValue() {
        // Ids come out in insertion order, so [3, 5] gives "3,5".
        return TextUtils.join(",", this.bookIds);
    }

    @Override
    public String getKey() {
        return "books";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeList(this.bookIds);
    }

    public BookFilter() {
    }

    protected BookFilter(Parcel in) {
        this.bookIds = in.readArrayList(Long.class.getClassLoader());
    }

    public static final Creator<BookFilter> CREATOR = new Creator<BookFilter>() {
        @Override
        public BookFilter createFromParcel(Parcel source) {
            return new BookFilter(source);
        }

        @Override
        public BookFilter[] newArray(int size) {
            return new BookFilter[size];
        }
    };
}

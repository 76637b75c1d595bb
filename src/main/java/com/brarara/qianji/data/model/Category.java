/*
 * Models a bill category as a two-level tree: a parent holds its sub categories in subList, and
 * each sub category points back through parentId. Identity is the id alone, which drives equals,
 * hashCode and the duplicate check in addSubCategory. The Parcelable path writes and reads the
 * fields in one fixed order and recurses into subList.
 */
package com.brarara.qianji.data.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * A bill category, stored in the "category" table by CategoryDao and read from the server with
 * Gson. Level 1 is a parent category, level 2 a sub category of parentId; the sub list is not
 * stored in the table.
 */
public class Category implements Parcelable {

    /**
     * Level 1 is a top category and 2 a sub category; any other value makes both isParentCategory
     * and isSubCategory false.
     */
    private static final int LEVEL_PARENT = 1;
    private static final int LEVEL_SUB = 2;

    @SerializedName("id")
    private long id;
    @SerializedName("name")
    private String name;
    @SerializedName("type")
    private int type;
    @SerializedName("sort")
    private int sort;
    @SerializedName("icon")
    private String icon;
    @SerializedName("editable")
    private int editable;
    @SerializedName("bookid")
    private long bookId;
    @SerializedName("userid")
    private String userId;
    @SerializedName("parentid")
    private long parentId;
    /**
     * A category read without a level counts as a parent, because the field starts at
     * LEVEL_PARENT.
     */
    @SerializedName("level")
    private int level = LEVEL_PARENT;
    /**
     * Holds values only when the caller builds it or the JSON carries "sublist". It can be null,
     * which hasSubList covers.
     */
    @SerializedName("sublist")
    private ArrayList<Category> subList;

    public Category(long id) {
        this.id = id;
    }

    public Category() {
    }

    public Category(long id, String name, int type, int sort, String icon, int editable,
            long bookId, String userId, long parentId, int level) {
        this.id = id;
        this.name = name;
        this.type = type;
        this.sort = sort;
        this.icon = icon;
        this.editable = editable;
        this.bookId = bookId;
        this.userId = userId;
        this.parentId = parentId;
        this.level = level;
    }

    /**
     * Takes every value of the other copy of this category, its sub categories included.
     */
    public void copyFrom(Category from) {
        this.id = from.id;
        this.name = from.name;
        this.type = from.type;
        this.sort = from.sort;
        this.icon = from.icon;
        this.editable = from.editable;
        this.bookId = from.bookId;
        this.userId = from.userId;
        this.parentId = from.parentId;
        this.level = from.level;
        // The list is shared, not copied: later adds or removes on either category show in both.
        this.subList = from.subList;
    }

    protected Category(Parcel in) {
        // Java evaluates arguments left to right, so these reads must follow writeToParcel's order
        // exactly: id, name, type, sort, icon, editable, bookId, userId, parentId, level.
        this(in.readLong(), in.readString(), in.readInt(), in.readInt(), in.readString(),
                in.readInt(), in.readLong(), in.readString(), in.readLong(), in.readInt());
        // Sub categories are read with the same CREATOR, so nesting recurses; a null list written
        // by writeTypedList comes back null.
        this.subList = in.createTypedArrayList(CREATOR);
    }

    public static final Creator<Category> CREATOR = new Creator<Category>() {
        @Override
        public Category createFromParcel(Parcel in) {
            return new Category(in);
        }

        @Override
        public Category[] newArray(int size) {
            return new Category[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(name);
        dest.writeInt(type);
        dest.writeInt(sort);
        dest.writeString(icon);
        dest.writeInt(editable);
        dest.writeLong(bookId);
        dest.writeString(userId);
        dest.writeLong(parentId);
        dest.writeInt(level);
        // Must stay last, after level, to match the Parcel constructor.
        dest.writeTypedList(subList);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Two categories are the same when their ids are.
     */
    @Override
    public boolean equals(Object o) {
        // Only ids count: two new categories that both have id 0 are equal, and contains and
        // remove on a list match by id.
        return o instanceof Category && ((Category) o).id == id;
    }

    @Override
    public int hashCode() {
        // Hashes the id, so hashCode agrees with equals.
        return Long.valueOf(id).hashCode();
    }

    public boolean isParentCategory() {
        return level == LEVEL_PARENT;
    }

    public boolean isSubCategory() {
        return level == LEVEL_SUB;
    }

    /**
     * Type 0 is spending, 1 income, as Bill.SPEND and Bill.INCOME.
     */
    public boolean isSpend() {
        return type == 0;
    }

    public boolean isIncome() {
        return type == 1;
    }

    /**
     * Non-editable categories are the book's defaults.
     */
    public boolean isEditable() {
        // Any value other than 1, including the default 0, means not editable.
        return editable == 1;
    }

    /**
     * Shown in place of the icon when there is none: the first character of the name.
     */
    public String getIconText() {
        // offsetByCodePoints keeps a surrogate pair whole, so a name starting with an emoji gives
        // the full emoji rather than half of it; a null or empty name gives "".
        return TextUtils.isEmpty(name) ? "" : name.substring(0, name.offsetByCodePoints(0, 1));
    }

    public boolean hasSubList() {
        return subList != null && !subList.isEmpty();
    }

    public ArrayList<Category> getSubList() {
        return subList;
    }

    /**
     * Adds a sub category once; with sort the list is put back in its stored order.
     */
    public void addSubCategory(Category category, boolean sort) {
        if (subList == null) {
            subList = new ArrayList<>();
        }
        // contains uses equals, so a second category with the same id is ignored and the first
        // object stays.
        if (!subList.contains(category)) {
            subList.add(category);
        }
        if (sort) {
            sortSubList();
        }
    }

    public void removeSubCategory(Category category) {
        if (subList != null) {
            subList.remove(category);
        }
    }

    public void sortSubList() {
        if (subList != null) {
            Collections.sort(subList, new Comparator<Category>() {
                @Override
                public int compare(Category c1, Category c2) {
                    // Orders by ascending sort, with ties broken by ascending id: sorts 2, 1, 1
                    // with ids 7, 9, 4 become (1, 4), (1, 9), (2, 7).
                    return c1.sort != c2.sort ? Integer.compare(c1.sort, c2.sort) : Long.compare(c1.id, c2.id);
                }
            });
        }
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public int getEditable() {
        return editable;
    }

    public void setEditable(int editable) {
        this.editable = editable;
    }

    public long getBookId() {
        return bookId;
    }

    public void setBookId(long bookId) {
        this.bookId = bookId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public long getParentId() {
        return parentId;
    }

    public void setParentId(long parentId) {
        this.parentId = parentId;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }
}

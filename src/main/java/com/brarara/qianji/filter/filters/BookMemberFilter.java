/*
 * Holds a set of book members to filter by. Members are added or toggled through membership checks
 * that rely on BookMember equality, so the list holds no duplicates. The value sent under
 * "members" is the members' user ids joined by commas. The list is written to and read from a
 * Parcel as a whole.
 */
package com.brarara.qianji.filter.filters;

import android.annotation.SuppressLint;
import android.os.Parcel;

import com.brarara.qianji.data.model.BookMember;
import com.brarara.qianji.data.model.User;

import java.util.ArrayList;
import java.util.List;

@SuppressLint({ "ParcelCreator" })
public class BookMemberFilter extends BaseFilter<String> {
    public List<BookMember> members;

    // Copies into a new list, so changes to the copy's list leave the source untouched, but both
    // lists refer to the same BookMember objects.
    public static BookMemberFilter copy(BookMemberFilter bookMemberFilter) {
        BookMemberFilter bookUserFilter = new BookMemberFilter();
        bookUserFilter.members.addAll(bookMemberFilter.members);
        return bookUserFilter;
    }

    public BookMemberFilter() {
        this.members = new ArrayList<>();
    }

    // Joins the user ids in list order with commas and no trailing comma; ids 3 and 7 give "3,7",
    // and no members give "".
    @Override
    public String getValue() {
        StringBuilder sb = new StringBuilder();
        int n = this.members.size();
        for (int i = 0; i < n; i++) {
            BookMember m = this.members.get(i);
            sb.append(m.getUserId());
            if (i < n - 1) {
                sb.append(",");
            }
        }
        return sb.toString();
    }

    // Returns false for null or for a member already present (by equals), and true only when it
    // was added.
    public boolean addMember(BookMember member) {
        if (member == null) {
            return false;
        }
        if (this.members.contains(member)) {
            return false;
        }
        this.members.add(member);
        return true;
    }

    // Returns true for every non-null member, whether it was removed or added.
    public boolean toggle(BookMember member) {
        if (member == null) {
            return false;
        }
        if (this.members.contains(member)) {
            this.members.remove(member);
        } else {
            this.members.add(member);
        }
        return true;
    }

    public boolean contains(BookMember member) {
        return this.members.contains(member);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    // Returns the live list, so callers' changes alter this filter directly.
    public List<BookMember> getMemberList() {
        return this.members;
    }

    public boolean isEmpty() {
        return this.members.isEmpty();
    }

    @Override
    public String getKey() {
        return "members";
    }

    // The list created by this() is replaced by the one read from the parcel.
    public BookMemberFilter(Parcel in) {
        this();
        this.members = in.readArrayList(User.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeList(this.members);
    }
}

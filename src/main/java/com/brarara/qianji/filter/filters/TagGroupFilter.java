/*
 * Filter that selects by a single tag group. It reports the key "tag_group" to its BaseFilter base
 * and carries the whole TagGroup through Android parcels. Writing stores the group as a nested
 * Parcelable. Reading goes through CREATOR, the Parcel constructor and readGroup, which restores
 * the group using TagGroup's class loader.
 */
package com.brarara.qianji.filter.filters;

import android.os.Parcel;
import android.os.Parcelable;

import com.brarara.qianji.data.model.TagGroup;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class TagGroupFilter extends BaseFilter<String> {
    /**
     * Android looks up the static CREATOR field to rebuild this filter from a Parcel.
     */
    public static final TagGroupFilterCreator CREATOR = new TagGroupFilterCreator(null);
    public final TagGroup group;

    public TagGroupFilter(TagGroup group) {
        Intrinsics.checkNotNullParameter(group, "group");
        this.group = group;
    }

    /**
     * Reads back the group that writeToParcel wrote. A null entry makes checkNotNull throw
     * NullPointerException, so no filter is ever built without a group.
     */
    private static final TagGroup readGroup(Parcel parcel) {
        Intrinsics.checkNotNullParameter(parcel, "parcel");
        Parcelable readParcelable = parcel.readParcelable(TagGroup.class.getClassLoader());
        Intrinsics.checkNotNull(readParcelable);

        return (TagGroup) readParcelable;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public final TagGroup getGroup() {
        return this.group;
    }

    @Override // com.brarara.qianji.filter.filters.BaseFilter
    public String getKey() {
        return "tag_group";
    }

    @Override // com.brarara.qianji.filter.filters.BaseFilter
    public String getValue() {
        return "";
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        Intrinsics.checkNotNullParameter(parcel, "parcel");
        parcel.writeParcelable(this.group, flags);
    }

    public final static class TagGroupFilterCreator implements Parcelable.Creator<TagGroupFilter> {
        public TagGroupFilterCreator() {
        }

        public /* synthetic */ TagGroupFilterCreator(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        public TagGroupFilter createFromParcel(Parcel parcel) {
            Intrinsics.checkNotNullParameter(parcel, "parcel");
            return new TagGroupFilter(parcel);
        }

        public TagGroupFilter[] newArray(int i) {
            return new TagGroupFilter[i];
        }
    }

    public TagGroupFilter(Parcel parcel) {
        this(readGroup(parcel));
    }
}

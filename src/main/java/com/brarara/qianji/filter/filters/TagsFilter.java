/*
 * Filter that matches bills by a list of tags under ANY or ALL matching. It is exposed to
 * BaseFilter as key "tags", with the comma-joined tag ids as its value. matchBillTagIds turns the
 * tags into an id set through ids() and tests a bill's tag ids against that set. For parcels, the
 * tag list is written first and the match mode's ordinal second, and the Parcel constructor reads
 * them back in that order.
 */
package com.brarara.qianji.filter.filters;

import android.os.Parcel;
import android.os.Parcelable;

import com.brarara.qianji.data.model.Tag;

import df.TagMatchMode;

import kotlin.collections.CollectionsKt;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class TagsFilter extends BaseFilter<String> {
    public static final TagsFilterCreator CREATOR = new TagsFilterCreator(null);
    public final List<Tag> tagList;
    public final TagMatchMode matchMode;

    @Override // com.brarara.qianji.filter.filters.BaseFilter
    public String getValue() {
        // Joins every tag id with commas; the limit of -1 means no truncation, so the "..." marker
        // is never added. Tags with ids a and b give "a,b".
        return CollectionsKt.joinToString(this.tagList, ",", "", "", -1, "...", obj -> tagIdOf((Tag) obj));
    }

    public TagsFilter(List<? extends Tag> tagList, TagMatchMode matchMode) {
        Intrinsics.checkNotNullParameter(tagList, "tagList");
        Intrinsics.checkNotNullParameter(matchMode, "matchMode");
        this.tagList = (List<Tag>) tagList;
        this.matchMode = matchMode;
    }

    /**
     * Default-argument bridge: when bit 2 of mask is set, the passed mode is ignored and ANY is
     * used.
     */
    public /* synthetic */ TagsFilter(List list, TagMatchMode tagMatchMode, int mask, DefaultConstructorMarker defaultConstructorMarker) {
        this(list, (mask & 2) != 0 ? TagMatchMode.ANY : tagMatchMode);
    }

    private static final ArrayList readTagList(Parcel parcel) {
        Intrinsics.checkNotNullParameter(parcel, "parcel");
        ArrayList createTypedArrayList = parcel.createTypedArrayList(Tag.CREATOR);
        Intrinsics.checkNotNull(createTypedArrayList);
        return createTypedArrayList;
    }

    public static final CharSequence tagIdOf(Tag tag) {
        Intrinsics.checkNotNullParameter(tag, "it");
        String tagId = tag.tagId;
        Intrinsics.checkNotNullExpressionValue(tagId, "tagId");
        return tagId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override // com.brarara.qianji.filter.filters.BaseFilter
    public String getKey() {
        return "tags";
    }

    public final TagMatchMode getMatchMode() {
        return this.matchMode;
    }

    public final List<Tag> getTagList() {
        return this.tagList;
    }

    /**
     * The set keeps insertion order, so duplicate ids in tagList collapse to one entry and the
     * first occurrence keeps its place.
     */
    public final Set<String> ids() {
        Set<String> createSetBuilder = new LinkedHashSet<>();
        for (Tag tag : this.tagList) {
            String tagId = tag.tagId;
            Intrinsics.checkNotNullExpressionValue(tagId, "tagId");
            createSetBuilder.add(tagId);
        }
        return createSetBuilder;
    }

    /**
     * Empty or null bill ids never match, and neither does a filter with no tags. Under ALL, every
     * filter id must appear among the bill's ids: filter {a,c} against bill [a] is false. Any
     * other mode needs one shared id: filter {b} against bill [a,b] is true.
     */
    public final boolean matchBillTagIds(List<String> list) {
        if (list == null || list.isEmpty()) {
            return false;
        }
        Set<String> idSet = ids();
        if (idSet.isEmpty()) {
            return false;
        }
        if (this.matchMode == TagMatchMode.ALL) {
            return new HashSet(list).containsAll(idSet);
        }
        if (list == null || !list.isEmpty()) {
            for (String str : list) {
                if (idSet.contains(str)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override // com.brarara.qianji.filter.filters.BaseFilter
    public void writeToParcel(Parcel parcel, int flags) {
        Intrinsics.checkNotNullParameter(parcel, "dest");
        parcel.writeTypedList(this.tagList);
        // The mode is stored as its ordinal, so the entry order of TagMatchMode must stay stable
        // or parcelled filters come back with a different mode.
        parcel.writeInt(this.matchMode.ordinal());
    }

    public final static class TagsFilterCreator implements Parcelable.Creator<TagsFilter> {
        public TagsFilterCreator() {
        }

        public /* synthetic */ TagsFilterCreator(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        public TagsFilter createFromParcel(Parcel parcel) {
            Intrinsics.checkNotNullParameter(parcel, "parcel");
            return new TagsFilter(parcel);
        }

        public TagsFilter[] newArray(int i) {
            return new TagsFilter[i];
        }
    }

    public TagsFilter(Parcel parcel) {
        // Reads in the order writeToParcel wrote: the tag list first, then the mode ordinal, which
        // is mapped back through TagMatchMode's entries.
        this(readTagList(parcel), (TagMatchMode) TagMatchMode.getEntries().get(parcel.readInt()));
    }
}

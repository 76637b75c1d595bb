/*
 * Holds a list of category ids to leave out. The ids are added or removed with toggle. The list is
 * exposed under the key "noncates" as comma-joined text and is parcelled as a plain list.
 */
package com.brarara.qianji.filter.filters

import android.os.Parcel
import android.os.Parcelable

class CategoryNonFilter : BaseFilter<String?> {

    @JvmField
    var nonCategoryIds: ArrayList<Long> = ArrayList()

    constructor() {

    }

    constructor(`in`: Parcel) {
        // Reads the list that writeToParcel stores with writeList.
        this.nonCategoryIds = `in`.readArrayList(Long.javaClass.classLoader) as ArrayList<Long>
    }

    override fun describeContents(): Int {
        return 0
    }

    fun contains(id: Long): Boolean {
        return this.nonCategoryIds.contains(id)
    }

    override fun getKey(): String {
        return "noncates"
    }

    override fun getValue(): String {
        // Example: ids 3 and 7 give "3,7", and an empty list gives an empty string.
        return this.nonCategoryIds.joinToString(",")
    }

    /**
     * Adds the id if it is absent and removes it if present, so ids added only through toggle
     * never repeat.
     */
    fun toggle(id: Long) {
        if (this.contains(id)) {
            this.nonCategoryIds.remove(id)
        } else {
            this.nonCategoryIds.add(id)
        }
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeList(nonCategoryIds)
    }

    class Creator :
            Parcelable.Creator<CategoryNonFilter> {
        override fun createFromParcel(`in`: Parcel): CategoryNonFilter {
            return CategoryNonFilter(`in`)
        }

        override fun newArray(size: Int): Array<CategoryNonFilter?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR = Creator()
    }
}

/*
 * Describes a sort order as a type code, TIME or AMOUNT, plus an ascending flag. getValue turns it
 * into the text "type,flag" and parse reads that text back. The Parcel stores the type as an int
 * and then the flag as a byte.
 */
package com.brarara.qianji.filter.filters

import android.os.Parcel
import android.os.Parcelable
import android.text.TextUtils

class SortFilter : BaseFilter<String> {

    var type: Int = 0
    var ascSort: Boolean = false

    /**
     * Ascending is the default here, while Creator.newTimeDesc defaults to descending.
     */
    constructor(type: Int, ascSort: Boolean = true) {
        this.type = type
        this.ascSort = ascSort
    }

    constructor(`in`: Parcel) {
        this.type = `in`.readInt()
        // Any nonzero byte reads as ascending.
        this.ascSort = `in`.readByte().toInt() != 0
    }

    override fun describeContents(): Int {
        return 0
    }

    fun isAscSort(): Boolean {
        return ascSort
    }

    override fun getKey(): String {
        return "sort"
    }

    override fun getValue(): String {
        // Example: AMOUNT ascending gives "1,1".
        return "$type,${if (ascSort) 1 else 0}"
    }

    /**
     * Null or empty text leaves the filter unchanged. Text without a comma, or with non-numeric
     * parts, makes the indexing or parseInt throw.
     */
    fun parse(value: String?) {
        if (!TextUtils.isEmpty(value)) {
            val array = value!!.split(",")
            // Example: "0,0" sets TIME, descending.
            val asc = Integer.parseInt(array[1])
            this.type = Integer.parseInt(array[0])
            this.ascSort = asc == 1
        }
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(this.type)
        dest.writeByte((if (ascSort) 1 else 0).toByte())
    }

    class Creator : Parcelable.Creator<SortFilter> {
        override fun createFromParcel(`in`: Parcel): SortFilter {
            return SortFilter(`in`)
        }

        override fun newArray(size: Int): Array<SortFilter?> {
            return arrayOfNulls(size)
        }

        /**
         * Reached through CREATOR; builds a time sort that is descending unless asc is true.
         */
        fun newTimeDesc(asc: Boolean = false): SortFilter {
            return SortFilter(SortFilter.TIME, asc)
        }
    }

    companion object {
        const val TIME = 0
        const val AMOUNT = 1

        @JvmField
        val CREATOR = Creator()
    }
}

/*
 * Tracks the selected type ids for the "types" filter, where -1 means all types. After any toggle,
 * -1 never appears alongside other ids. toggle keeps the list non-empty, and getValue joins it
 * with commas for the filter value.
 */
package com.brarara.qianji.filter.filters

import android.os.Parcel
import android.os.Parcelable

class TypesFilter(): BaseFilter<String>() {

    override fun getKey(): String {
        return "types"
    }

    var types: ArrayList<Int> = ArrayList()

    /**
     * A new filter starts as all types. When built from a Parcel, this runs first and the list
     * read from the Parcel then replaces it.
     */
    init {
        if (types.size == 0) {
            types.add(-1)
        }
    }

    constructor(parcel: Parcel) : this() {
        types = parcel.readArrayList(Int::class.java.classLoader) as ArrayList<Int>
    }

    fun contains(type: Int): Boolean {
        return types.contains(type)
    }

    /**
     * Example: from [-1], toggle(2) adds 2 then drops -1, giving [2]. Calling toggle(2) again
     * empties the list, so -1 is restored. toggle(-1) always resets to [-1].
     */
    fun toggle(id: Int) {
        if (id == -1) {
            //点击了全部 全部只有一个
            types.clear()
            types.add(id)
        } else {
            if (types.contains(id)) {
                types.remove(id)
            } else {
                types.add(id)
            }
            if (types.size == 0) {
                //全部
                types.add(-1)
            } else {
                //去除全部
                types.remove(-1)
            }
        }
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeList(types)
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun getValue(): String {
        val stringBuilder = StringBuilder()
        var index = 0
        val iterator = types.iterator()
        while (iterator.hasNext()) {
            val type = iterator.next()
            if (index != 0) {
                stringBuilder.append(',')
            }
            stringBuilder.append(type)
            index++
        }
        return stringBuilder.toString()
    }

    companion object CREATOR : Parcelable.Creator<TypesFilter> {
        override fun createFromParcel(parcel: Parcel): TypesFilter {
            return TypesFilter(parcel)
        }

        override fun newArray(size: Int): Array<TypesFilter?> {
            return arrayOfNulls(size)
        }
    }
}

/*
 * Keeps the asset accounts picked for the "assets" filter and exposes them as a comma-separated id
 * string through getValue. add ignores null and any account already in the list by equality, and
 * it keeps insertion order, which first and getValue follow. The whole list is written to and read
 * back from a Parcel.
 */
package com.brarara.qianji.filter.filters

import android.os.Parcel
import android.os.Parcelable
import com.brarara.qianji.data.model.AssetAccount

class AssetsFilter() : BaseFilter<String>() {

    override fun getKey(): String {
        return "assets"
    }

    private var assetAccounts: ArrayList<AssetAccount> = ArrayList()

    constructor(parcel: Parcel) : this() {
        // The list is read with AssetAccount's class loader so its elements can be rebuilt as that
        // type.
        assetAccounts = parcel.readArrayList(AssetAccount::class.java.classLoader) as ArrayList<AssetAccount>
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeList(assetAccounts)
    }

    override fun describeContents(): Int {
        return 0
    }

    fun add(assetAccount: AssetAccount?) {
        if (assetAccount == null) {
            return
        }
        if (assetAccounts.contains(assetAccount)) {
            return
        }
        assetAccounts.add(assetAccount)
    }

    fun clear() {
        assetAccounts.clear()
    }

    val first: AssetAccount?
        get() = if (assetAccounts.size > 0) assetAccounts[0] else null

    fun getSize(): Int {
        return assetAccounts.size
    }

    /**
     * Ids are joined in insertion order with no trailing comma, so ids 3 and 7 give "3,7" and an
     * empty list gives an empty string.
     */
    override fun getValue(): String {
        val iterator = assetAccounts.iterator()
        if (!iterator.hasNext()) {
            return ""
        }
        val stringBuilder = StringBuilder()
        stringBuilder.append(iterator.next().id)
        while(iterator.hasNext()) {
            stringBuilder.append(",")
            stringBuilder.append(iterator.next().id)
        }
        return stringBuilder.toString()
    }

    companion object CREATOR : Parcelable.Creator<AssetsFilter> {
        override fun createFromParcel(parcel: Parcel): AssetsFilter {
            return AssetsFilter(parcel)
        }

        override fun newArray(size: Int): Array<AssetsFilter?> {
            return arrayOfNulls(size)
        }
    }

}

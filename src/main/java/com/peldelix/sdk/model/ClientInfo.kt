package com.peldelix.sdk.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * Client Information Model
 */
data class ClientInfo(
    @SerializedName("appVersionCode")
    val appVersionCode: Int,
    
    @SerializedName("appVersionName")
    val appVersionName: String,
    
    @SerializedName("appPackage")
    val appPackage: String,
    
    @SerializedName("appType")
    val appType: String,
    
    @SerializedName("appMarket")
    val appMarket: String?,
    
    @SerializedName("deviceModel")
    val deviceModel: String?,
    
    @SerializedName("deviceBrand")
    val deviceBrand: String?,
    
    @SerializedName("deviceSysVersion")
    val deviceSysVersion: String?,
    
    @SerializedName("deviceSysVersionInt")
    val deviceSysVersionInt: String?,
) : Parcelable {
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString()
    )

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(appVersionCode)
        dest.writeString(appVersionName)
        dest.writeString(appPackage)
        dest.writeString(appType)
        dest.writeString(appMarket)
        dest.writeString(deviceModel)
        dest.writeString(deviceBrand)
        dest.writeString(deviceSysVersion)
        dest.writeString(deviceSysVersionInt)
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<ClientInfo> {
            override fun createFromParcel(parcel: Parcel): ClientInfo = ClientInfo(parcel)
            override fun newArray(size: Int): Array<ClientInfo?> = arrayOfNulls(size)
        }
    }
}

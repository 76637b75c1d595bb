package com.peldelix.sdk.model

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

/**
 * Client Information Model
 */
@Parcelize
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
) : Parcelable

/*
 * Reply for one asset's bill page: the bills from ListResponse, plus the asset account, and the
 * "installcount" value, which stays -1 until set.
 */
package com.brarara.qianji.bill.http;

import com.google.gson.annotations.SerializedName;
import com.brarara.arc.http.response.ListResponse;
import com.brarara.qianji.data.model.AssetAccount;
import com.brarara.qianji.data.model.Bill;

public class BillListWithAsset extends ListResponse<Bill> {

    @SerializedName("asset")
    public AssetAccount asset;

    @SerializedName("installcount")
    public int installCount = -1;

}

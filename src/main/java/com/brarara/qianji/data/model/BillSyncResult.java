/*
 * Carries one sync response as read by Gson: a user id, the bill ids deleted, created and updated,
 * and a failure flag.
 */
package com.brarara.qianji.data.model;

import com.google.gson.annotations.SerializedName;

public class BillSyncResult {

    @SerializedName("userid")
    public String userid;

    @SerializedName("del_ids")
    public long[] del_ids;

    @SerializedName("new_ids")
    public long[] new_ids;

    @SerializedName("update_ids")
    public long[] update_ids;

    @SerializedName("has_failed")
    public boolean has_failed;

}

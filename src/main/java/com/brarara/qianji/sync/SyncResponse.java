/*
 * Gson-mapped sync reply; its "bill" field carries the bill results.
 */
package com.brarara.qianji.sync;

import com.google.gson.annotations.SerializedName;
import com.brarara.qianji.data.model.BillSyncResult;

public class SyncResponse {

  @SerializedName("bill")
  public BillSyncResult bill;

}

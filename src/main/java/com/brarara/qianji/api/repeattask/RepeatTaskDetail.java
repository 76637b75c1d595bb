/*
 * Reply type for one repeat task: the RepeatTask is the data, and its bills sit alongside it.
 */
package com.brarara.qianji.api.repeattask;

import com.google.gson.annotations.SerializedName;
import com.brarara.arc.http.response.BaseResponse;
import com.brarara.qianji.data.model.Bill;
import com.brarara.qianji.data.model.RepeatTask;

import java.util.ArrayList;

public class RepeatTaskDetail extends BaseResponse<RepeatTask> {
    /**
     * Stays null unless the reply carries a bills key.
     */
    @SerializedName("bills")
    public ArrayList<Bill> bills;
}

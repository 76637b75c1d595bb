/*
 * Reply type for one installment: the Installment is the data, and its bills sit alongside it.
 */
package com.brarara.qianji.api.installment;

import com.google.gson.annotations.SerializedName;
import com.brarara.arc.http.response.BaseResponse;
import com.brarara.qianji.data.model.Bill;
import com.brarara.qianji.data.model.Installment;

import java.util.ArrayList;

public class InstallmentDetail extends BaseResponse<Installment> {
    /**
     * Stays null when the reply has no bills key.
     */
    @SerializedName("bills")
    public ArrayList<Bill> bills;
}

package com.brarara.qianji.network.api.saving;

import com.brarara.arc.http.response.BaseResponse;
import com.brarara.qianji.data.model.Bill;
import com.brarara.qianji.savingplan.data.SavingPlan;

/**
 * Reply of a plan submit or deposit: the plan as the server now holds it (with its transactions)
 * and, for a deposit that also recorded a transfer, that bill.
 */
public class SavingPlanResponse extends BaseResponse<SavingPlan> {

    public Bill bill;
}

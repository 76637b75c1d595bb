/*
 * Carries a saved AssetAccount as the ValueResponse data, plus an optional bill; AssetSubmitParser
 * sets both.
 */
package com.brarara.qianji.asset.api;

import com.brarara.arc.http.response.ValueResponse;
import com.brarara.qianji.data.model.AssetAccount;
import com.brarara.qianji.data.model.Bill;

/**
 * 添加或修改资产结果
 */

public class AssetAccountResult extends ValueResponse<AssetAccount> {

    /**
     * Null when the submit reply has no "bill" object.
     */
    private Bill bindBill;

    public Bill getBindBill() {
        return bindBill;
    }

    public void setBindBill(Bill bindBill) {
        this.bindBill = bindBill;
    }

}

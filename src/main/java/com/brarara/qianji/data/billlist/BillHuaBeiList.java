/*
 * Monthly bill list in which a transfer counts as spending when it leaves the account assetId.
 */
package com.brarara.qianji.data.billlist;

import com.brarara.qianji.data.model.Bill;

public class BillHuaBeiList extends BillMonthlyList {

    private long assetId;

    public BillHuaBeiList(long assetId){
        this.assetId = assetId;
    }

    @Override
    protected boolean countTransferToSpend(Bill bill) {
        return bill.isTransfer() && bill.getFromid() == assetId;
    }
}

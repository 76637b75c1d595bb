/*
 * Bill filter that accepts a non-null bill when isTransfer or isCreditHuanKuan is true; null is
 * rejected. Its single shared INSTANCE is used by TypedBillFragment's local query.
 */
package com.brarara.qianji.bill.billlistsheet;

import com.brarara.qianji.storage.db.helper.BillDaoHelper;
import com.brarara.qianji.data.model.Bill;

final class TransferOrRefundChecker<T> implements BillDaoHelper.BillChecker<Bill> {
    public final static TransferOrRefundChecker INSTANCE = new TransferOrRefundChecker();


    @Override
    public final boolean check(Bill bill) {
        return bill != null && (bill.isTransfer() || bill.isCreditHuanKuan());
    }
}

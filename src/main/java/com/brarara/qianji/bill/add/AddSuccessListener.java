/*
 * Declares one callback taking a bill, two flags, a double and a long.
 */
package com.brarara.qianji.bill.add;

public interface AddSuccessListener {
    void onAddSuccess(com.brarara.qianji.data.model.Bill bill, boolean firstFlag, boolean secondFlag, double doubleValue, long longValue);
}

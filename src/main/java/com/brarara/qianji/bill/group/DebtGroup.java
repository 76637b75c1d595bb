/*
 * A group whose title is always the debt_records string, whatever its start time.
 */
package com.brarara.qianji.bill.group;

import app.device.vendor.FunctionUtils;
import com.brarara.qianji.R;

public final class DebtGroup extends BillGroup {
    public DebtGroup(long startOfDay) {
        super(startOfDay);
    }

    @Override
    protected String buildTitle() {
        return FunctionUtils.getString(R.string.debt_records);
    }
}

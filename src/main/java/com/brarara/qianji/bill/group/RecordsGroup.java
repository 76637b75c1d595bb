/*
 * A group whose title is always the bill_records string, ignoring its start time.
 */
package com.brarara.qianji.bill.group;

import app.device.vendor.FunctionUtils;
import com.brarara.qianji.R;

public final class RecordsGroup extends BillGroup {
    public RecordsGroup(long startOfDay) {
        super(startOfDay);
    }

    @Override
    protected String buildTitle() {
        return FunctionUtils.getString(R.string.bill_records);
    }
}

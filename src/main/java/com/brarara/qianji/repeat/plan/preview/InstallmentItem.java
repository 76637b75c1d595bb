/*
 * Holds one previewed period: its zero-based index, the capital and fee parts, the Bill whose
 * money is their sum, and whether it is expired. buildPreviewBills creates these, and
 * PreviewItemHolder reads them to fill one row; nothing changes them after construction.
 */
package com.brarara.qianji.repeat.plan.preview;

import com.brarara.qianji.data.model.Bill;

import kotlin.jvm.internal.Intrinsics;

public final class InstallmentItem {
    private final Bill bill;
    private final double capital;
    private final boolean expired;
    private final double fee;
    private final int index;

    /**
     * The bill must be non-null; the other values are stored exactly as passed in.
     */
    public InstallmentItem(int index, double capital, double fee, Bill bill, boolean expired) {
        Intrinsics.checkNotNullParameter(bill, "bill");
        this.index = index;
        this.capital = capital;
        this.fee = fee;
        this.bill = bill;
        this.expired = expired;
    }

    public final Bill getBill() {
        return this.bill;
    }

    public final double getCapital() {
        return this.capital;
    }

    public final boolean getExpired() {
        return this.expired;
    }

    public final double getFee() {
        return this.fee;
    }

    public final int getIndex() {
        return this.index;
    }
}

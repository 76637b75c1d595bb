/*
 * Bill-list presenter for installment packs: gives the base pack presenter the pack type
 * "installment" and a time key unique to each pack id.
 */
package com.brarara.qianji.repeat.installment.billlist;

import com.brarara.qianji.repeat.billlist.BasePackBillListPresenterImpl;
import com.brarara.qianji.repeat.billlist.BillListPresenter;
import com.brarara.qianji.repeat.billlist.BillListView;

public final class InstallmentBillListPresenterImpl extends BasePackBillListPresenterImpl implements BillListPresenter {
    private final long packId2;

    public InstallmentBillListPresenterImpl(BillListView billListView, long packId) {
        super(billListView, packId);
        this.packId2 = packId;
    }

    @Override
    protected String getTimeKey() {
        // For pack id 42 the key is "installment_bill_list_42".
        return "installment_bill_list_" + this.packId2;
    }

    @Override
    protected String getPackType() {
        return "installment";
    }
}

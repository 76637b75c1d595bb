/*
 * Presenter typed to BillListView; its constructor passes the view to BaseBillPresenter and only
 * afterwards checks that it is non-null.
 */
package com.brarara.qianji.bill.billlistsheet;

import com.brarara.qianji.bill.BaseBillPresenter;

import kotlin.jvm.internal.Intrinsics;

public final class BillPreviewPresenter extends BaseBillPresenter<BillListView> {
    public BillPreviewPresenter(BillListView view) {
        super(view);
        Intrinsics.checkParameterIsNotNull(view, "view");
    }
}

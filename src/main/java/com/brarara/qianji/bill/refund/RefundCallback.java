/*
 * Handles the server reply to a refund request. On success it stores the returned bills locally,
 * adjusts asset balances through RefundAssetHelper and broadcasts a bill-submit action. The
 * presenter's view is then told whether the request ended.
 */
package com.brarara.qianji.bill.refund;

import com.brarara.qianji.data.db.dbhelper.BillDbHelper;
import com.brarara.qianji.data.model.AssetAccount;
import com.brarara.qianji.data.model.Bill;

import java.security.NoSuchAlgorithmException;
import java.util.List;

import app.net.RequestListener;

import com.brarara.arc.http.response.ListResponse;

import billrefund.RefundView;

import c5.ApiException;

import com.brarara.qianji.broadcast.BroadcastSender;

import asset.RefundAssetHelper;

public final class RefundCallback extends RequestListener<ListResponse<Bill>> {

    private final AssetAccount account;
    private final Bill bill;
    private final RefundPresenterImpl presenter;

    public RefundCallback(Bill bill, AssetAccount account, RefundPresenterImpl refundPresenterImpl) {
        this.bill = bill;
        this.account = account;
        this.presenter = refundPresenterImpl;
    }

    @Override
    public void onError(int i, String str) {
        super.onError(i, str);
        // The view is read from the presenter when the call arrives and may be null; errors report
        // false.
        RefundView viewView = this.presenter.view;
        if (viewView != null) {
            viewView.onFinished(false);
        }
    }

    @Override
    public void onExecuteRequest(ListResponse<Bill> assetsStatisticResponse) {
        super.onExecuteRequest(assetsStatisticResponse);
        // A null or failed response returns without saving anything or touching assets.
        if (assetsStatisticResponse == null || !assetsStatisticResponse.isSuccess()) {
            return;
        }
        List listBills = (List) assetsStatisticResponse.getData();
        // Expects at least two bills. The element at index 1 is taken as the refunded bill, while
        // the whole list is saved.
        Bill refundedBill = (Bill) listBills.get(1);
        new BillDbHelper().saveList(listBills, false);
        RefundAssetHelper.processRefundAsset(this.bill, refundedBill, this.account);
        BroadcastSender.sendEmptyAction("com.free2017.broadcast.bill.submit");
    }

    @Override
    public void onFinish(ListResponse<Bill> assetsStatisticResponse) {
        super.onFinish(assetsStatisticResponse);
        RefundView viewView = this.presenter.view;
        if (viewView != null) {
            // Reports true whether or not the response was a success.
            viewView.onFinished(true);
        }
    }
}

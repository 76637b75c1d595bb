/*
 * Handles the server reply to cancelling one deposit on the saving plan detail screen. A
 * successful response deletes the local transaction record, broadcasts a refresh for the plan home
 * and one for the current plan id, and deletes any linked bill. Both the finish path and the error
 * path close the progress dialog that the activity showed before sending the request.
 */
package com.brarara.qianji.savingplan.ui.detail;

import com.brarara.qianji.data.db.dbhelper.BillDbHelper;
import com.brarara.qianji.savingplan.data.SavingTransaction;
import com.brarara.qianji.savingplan.data.SavingTransactionDao;

import com.brarara.qianji.broadcast.BroadcastSender;
import c5.ApiException;
import kotlin.collections.CollectionsKt;
import app.net.RequestListener;
import com.brarara.arc.http.response.ValueResponse;

import java.security.NoSuchAlgorithmException;

public final class CancelDepositCallback extends RequestListener<ValueResponse> {
    public final SavingTransaction transaction;
    public final SavingPlanDetailAct act;

    public CancelDepositCallback(SavingTransaction trans, SavingPlanDetailAct act) {
        this.transaction = trans;
        this.act = act;
    }

    @Override
    public void onExecuteRequest(ValueResponse apiResult) {
        super.onExecuteRequest(apiResult);
        if (apiResult != null && apiResult.isSuccess()) {
            SavingTransactionDao transactionDao = new SavingTransactionDao();
            // Local data changes only after the server confirms the cancel, so a null or
            // unsuccessful result leaves the transaction and bill untouched.
            transactionDao.delete(transaction);
            BroadcastSender.sendEmptyAction("RefreshSavingPlanHome");
            // The detail activity's receiver compares this plan id with its own and reloads only
            // on a match.
            BroadcastSender.sendValueAction("RefreshSavingPlanSingle", act.curPlanId);

            // A bill id of zero or below means the deposit has no linked bill, so the bill cleanup
            // and the bill and asset broadcasts are skipped.
            if (transaction.getBillId() > 0) {
                //同步删除关联账单
                BillDbHelper billDbHelper = new BillDbHelper();
                // deleteListByPK takes a list of primary keys, so the single bill id is wrapped in
                // a one-element list.
                billDbHelper.deleteListByPK(CollectionsKt.arrayListOf(new Long[]{transaction.getBillId()}));

                //发送账单和资产变更通知
                BroadcastSender.sendEmptyAction("com.free2017.broadcast.bill.submit");
                BroadcastSender.sendEmptyAction("com.free2017.broadcast.asset.changed");
            }
        }
    }

    @Override
    public void onFinish(ValueResponse apiResult) throws ApiException {
        super.onFinish(apiResult);
        act.clearDialog();
    }

    @Override
    public void onError(int errorCode, String errorMsg) {
        super.onError(errorCode, errorMsg);
        act.clearDialog();
    }
}

/*
 * Sends the finish request for a loan or debt asset and mirrors the result locally. A successful
 * response for a debt/loan asset toggles its status: a finished asset gets 0 and an unfinished one
 * gets 1. The asset is then saved through AssetAccountManager and sent with the finished
 * broadcast, which the detail fragment's receiver uses to update its buttons. The view hears of
 * the outcome through onFinished from both onError and onFinish.
 */
package com.brarara.qianji.asset.detail.loan;

import app.net.RequestListener;

import com.brarara.arc.http.response.SingleResponse;
import com.brarara.qianji.app.account.AccountManager;
import com.brarara.qianji.broadcast.BroadcastSender;
import com.brarara.qianji.data.model.AssetAccount;
import com.brarara.qianji.db.dao.AssetAccountManager;
import com.brarara.qianji.mvp.BasePX;
import com.brarara.qianji.asset.api.AssetApi;

class LoanDetailPresenter extends BasePX<LoanDetailViewContract> implements LoanDetailPresenterContract {
    LoanDetailPresenter(LoanDetailViewContract loanDetailViewContract) {
        super(loanDetailViewContract);
    }

    @Override
    public void doFinish(final AssetAccount assetAccount) {
        RequestListener<SingleResponse> listener = new RequestListener<SingleResponse>() {
            @Override
            public void onError(int errorCode, String errorMsg) {
                super.onError(errorCode, errorMsg);
                // The view may be detached by the time the request ends, so it is checked before
                // the callback.
                if (LoanDetailPresenter.this.view != null) {
                    ((LoanDetailViewContract) LoanDetailPresenter.this.view).onFinished(false);
                }
            }

            @Override
            public void onExecuteRequest(SingleResponse singleResponse) {
                super.onExecuteRequest(singleResponse);
                if (singleResponse.isSuccess() && assetAccount.isDebtLoan()) {
                    // toggle the finished state locally, save it and notify listeners
                    if (assetAccount.isZhaiWuFinished()) {
                        assetAccount.setStatus(0);
                    } else {
                        assetAccount.setStatus(1);
                    }
                    // The asset object passed in is itself changed, saved, then sent as the
                    // broadcast value, so the caller's copy carries the new status too.
                    new AssetAccountManager().insertOrReplace(assetAccount, false);
                    BroadcastSender.sendValueAction("com.free2017.broadcastloan.finished", assetAccount);
                }
            }

            @Override
            public void onFinish(SingleResponse singleResponse) {
                super.onFinish(singleResponse);
                if (LoanDetailPresenter.this.view != null) {
                    ((LoanDetailViewContract) LoanDetailPresenter.this.view).onFinished(true);
                }
            }
        };
        AssetApi assetApi = new AssetApi();
        // The request is keyed by the logged-in user id and the asset id, and getId().longValue()
        // needs a non-null id.
        runRequest(assetApi.finish(AccountManager.getInstance().getLoginUserID(), assetAccount.getId().longValue(), listener));
    }
}

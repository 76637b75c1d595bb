/*
 * Generic presenter base for the asset add and edit screens. It forwards the start of an edit or
 * add to the view and submits the account to the server. submitAsset treats an id above zero as an
 * edit. On success it stores the returned account and any bound bill locally, then broadcasts what
 * changed and reports the outcome to the view.
 */
package com.brarara.qianji.asset.submit.mvp;

import com.brarara.qianji.app.account.AccountManager;
import com.brarara.qianji.asset.model.AssetType;
import com.brarara.qianji.book.manager.BookManager;
import com.brarara.qianji.broadcast.BroadcastSender;
import com.brarara.qianji.data.model.AssetAccount;
import com.brarara.qianji.data.model.Bill;
import com.brarara.qianji.mvp.BaseP;
import com.brarara.qianji.asset.api.AssetAccountResult;
import com.brarara.qianji.asset.api.AssetApi;
import com.brarara.qianji.db.dao.AssetAccountManager;
import com.brarara.qianji.data.bill.BillRepository;
import app.net.RequestListener;

import org.json.JSONObject;

public class BaseSubmitAssetPresenterImpl<V extends AssetSubmitView> extends BaseP<V> implements
    AssetSubmitView2<V> {

  @Override
  public final void onEdit(AssetAccount assetAccount) {
    if (this.view != null) {
      ((AssetSubmitView) this.view).onEdit(assetAccount);
    }
  }

  @Override
  public final void showAssetType(AssetType assetType) {
    if (this.view != null) {
      ((AssetSubmitView) this.view).onAdd(assetType);
    }
  }

  @Override
  public final void submitAsset(AssetAccount assetAccount, JSONObject jSONObject,
      boolean associateToBills) {
    // The id decides the broadcast action later, and the value is captured as final so the
    // anonymous listener can read it.
    final boolean isEdit = assetAccount.getId() > 0;
    RequestListener<AssetAccountResult> requestListener =
        new RequestListener<AssetAccountResult>() {
          @Override
          public void onError(int errorCode, String errorMsg) {
            super.onError(errorCode, errorMsg);
            // The view is told of failure with no account.
            if (BaseSubmitAssetPresenterImpl.this.view != null) {
              ((AssetSubmitView) BaseSubmitAssetPresenterImpl.this.view).onSubmitFinished(false, null);
            }
          }

          @Override
          public void onExecuteRequest(AssetAccountResult assetAccountResult) {
            super.onExecuteRequest(assetAccountResult);
            if (assetAccountResult.isSuccess()) {
              // Only a successful result is written to the local database, and the bound bill is
              // stored only when the server returns one.
              new AssetAccountManager().insertOrReplace(assetAccountResult.getData());
              Bill bindBill = assetAccountResult.getBindBill();
              if (bindBill != null) {
                new BillRepository().insertOrReplace(bindBill);
              }
            }
          }

          @Override
          public void onFinish(AssetAccountResult assetAccountResult) {
            super.onFinish(assetAccountResult);
            AssetAccount data = assetAccountResult.getData();
            // An add sends the add action, which ChooseAssetPresenterImpl listens for to select
            // the new account. An edit sends the general changed action plus changed_single, both
            // carrying the returned account.
            BroadcastSender.sendValueAction(
                isEdit ? "com.free2017.broadcast.asset.changed" : "com.free2017.broadcast.asset.add",
                data);
            if (isEdit) {
              BroadcastSender.sendValueAction("com.free2017.broadcast.asset.changed_single", data);
            }
            Bill bindBill = assetAccountResult.getBindBill();
            if (bindBill != null) {
              BroadcastSender.sendValueAction("com.free2017.broadcast.bill.submit", bindBill);
            }
            if (BaseSubmitAssetPresenterImpl.this.view != null) {
              ((AssetSubmitView) BaseSubmitAssetPresenterImpl.this.view).onSubmitFinished(true, assetAccountResult.getData());
            }
          }
        };
    // The logged-in user id and the current book id go with the account, the extra JSON and the
    // associate-to-bills flag.
    addRequest(new AssetApi().submit(AccountManager.getInstance().getLoginUserID(),
        assetAccount, jSONObject, associateToBills,
        BookManager.getInstance().getCurrentBookId(), requestListener));
  }
}

/*
 * Feeds a chooser view the user's asset accounts, leaving out debt-loan accounts and their
 * wrappers. When selectedType is set, it also leaves out every account of another type.
 * showAssetsWithoutLoan delivers the BookAssetCache list at once and refreshes from the server
 * when that list is empty or stale. A server result is saved to the database, re-read without
 * loans, put back into the cache and delivered. A receiver on the asset-add broadcast reloads the
 * list and asks the view to select the new account.
 */
package com.brarara.qianji.asset.submit.mvp;

import android.content.Intent;

import app.base.receiver.BaseActionReceiver;
import app.net.RequestListener;
import app.ui.dialog.CollectionUtils;

import com.brarara.arc.http.response.ListResponse;
import com.brarara.qianji.AppHelper;
import com.brarara.qianji.app.account.AccountManager;
import com.brarara.qianji.bill.add.BookAssetCache;
import com.brarara.qianji.data.model.AssetAccount;
import com.brarara.qianji.mvp.BasePX;
import com.brarara.qianji.asset.api.AssetApi;
import com.brarara.qianji.db.dao.AssetAccountManager;

import java.util.ArrayList;
import java.util.List;

public class ChooseAssetPresenterImpl extends BasePX<ChooseAssetView> implements ChooseAssetPresenter {

  /**
   * -1 means no type filter. Any other value keeps only accounts whose getType equals it.
   */
  private int selectedType = -1;
  private boolean showAddAction;

  public ChooseAssetPresenterImpl(ChooseAssetView view, boolean showAddAction, int selectedType) {
    super(view);

    this.selectedType = selectedType;
    this.showAddAction = showAddAction;

    this.registerReceiver(new BaseActionReceiver() {
      @Override
      public void handleAction(Intent intent) {
        String action = intent.getAction();

        if (ChooseAssetPresenterImpl.this.view != null
            && ((ChooseAssetView) ChooseAssetPresenterImpl.this.view).getContext() != null) {
          // Reacts only while the view still has a Context, and only to an add broadcast carrying
          // the "data" extra that BaseSubmitAssetPresenterImpl sends.
          if (action.equals("com.free2017.broadcast.asset.add") && intent.hasExtra("data")) {
            AssetAccount assetAccount = (AssetAccount) intent.getParcelableExtra("data");
            // The list is delivered again before the view is asked to select the added account.
            ChooseAssetPresenterImpl.this.showAssetsWithoutLoan();
            if (ChooseAssetPresenterImpl.this.view != null) {
              ((ChooseAssetView) ChooseAssetPresenterImpl.this.view).onSelectAssetByAdd(
                  assetAccount);
            }
          }
        }
      }
    }, "com.free2017.broadcast.asset.add");
  }

  @Override
  public void showAssetsWithoutLoan() {
    List<AssetAccount> assetList = BookAssetCache.INSTANCE.loadAssetList();
    filterAndDeliver(assetList, true);
    // Refresh from the server when empty or older than 12 hours
    if (CollectionUtils.isEmpty(assetList) || AppHelper.timeoutUser(
        "last_refresh_asset_list", 43200000L)) {
      loadFromServer();
    }
  }

  /**
   * The flag is true for the cached delivery and false for the server one. The list must be
   * non-null for the loop. For example, with selectedType 2 and accounts of type 2, type 3, and a
   * type-2 debt loan, only the first is kept.
   */
  private void filterAndDeliver(List<AssetAccount> list, boolean z) {
    List<AssetAccount> arrayList = new ArrayList<>();
    for (AssetAccount assetAccount : list) {
      if (!assetAccount.isDebtLoan() && !assetAccount.isDebtLoanWrapper()) {
        if (this.selectedType != -1) {
          if (assetAccount.getType() == this.selectedType) {
            arrayList.add(assetAccount);
          }
        } else {
          arrayList.add(assetAccount);
        }
      }
    }
    if (this.view != null) {
      ((ChooseAssetView) this.view).onGetAssets(arrayList, this.showAddAction, z);
    }
  }

  private void loadFromServer() {
    RequestListener<ListResponse<AssetAccount>> requestListener =
        new RequestListener<ListResponse<AssetAccount>>() {
          @Override
          public void onError(int i, String str) {
            // On failure the view gets null with the flag false. The cached list shown earlier is
            // not delivered again.
            super.onError(i, str);
            if (ChooseAssetPresenterImpl.this.view != null) {
              ((ChooseAssetView) ChooseAssetPresenterImpl.this.view).onGetAssets(null,
                  ChooseAssetPresenterImpl.this.showAddAction, false);
            }
          }

          @Override
          public void onExecuteRequest(ListResponse<AssetAccount> listResponse) {
            super.onExecuteRequest(listResponse);
            if (listResponse.isSuccess()) {
              AssetAccountManager databaseManager = new AssetAccountManager();
              databaseManager.savePreviewAssetList(
                  AccountManager.getInstance().getLoginUserID(),
                  listResponse.getData());
              // The list is read back from the database instead of using the raw response, so the
              // view and the cache get the stored, loan-free rows.
              List<AssetAccount> listByUserWithoutLoan = databaseManager.listByUserWithoutLoan(
                  AccountManager.getInstance().getLoginUserID());
              BookAssetCache.INSTANCE.replaceAssetList(listByUserWithoutLoan);
              listResponse.setData(listByUserWithoutLoan);
              // The stamp is recorded only on success, so a failed refresh is retried on the next
              // showAssetsWithoutLoan.
              AppHelper.recordTimeUser("last_refresh_asset_list");
            }
          }

          @Override
          public void onFinish(ListResponse<AssetAccount> listResponse) {
            super.onFinish(listResponse);
            ChooseAssetPresenterImpl.this.filterAndDeliver(listResponse.getData(), false);
          }
        };
    // onFinish runs only on success, with the stored list that onExecuteRequest put in the
    // response; a failure reaches onError alone.
    addRequest(new AssetApi().list(0, requestListener));
  }
}

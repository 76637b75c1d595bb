/*
 * Hosts the screen for adding or editing an asset account, opened by startAdd with an AssetType or
 * startEdit with an AssetAccount. onCreate takes the type from whichever extra is present and
 * picks the loan or the common presenter and view pair. It attaches the presenter, initialises the
 * view on the layout root, then starts the edit or add flow. Activity results are passed on to the
 * chosen view.
 */
package com.brarara.qianji.asset.submit.mvp;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import app.device.vendor.FunctionUtils;
import app.device.vendor.ToastUtils;
import app.ui.dialog.ViewAnimUtils;

import com.brarara.qianji.R;
import com.brarara.qianji.asset.model.AssetType;
import com.brarara.qianji.data.model.AssetAccount;
import com.brarara.qianji.ui.base.BaseActivity;

public class SubmitAssetActivity extends BaseActivity {

  /**
   * Stays null when onCreate closes early, which is why onActivityResult checks it.
   */
  AssetSubmitView view;

  public static void startAdd(Context context, AssetType assetType) {
    Intent intent = new Intent(context, SubmitAssetActivity.class);
    intent.putExtra("asset_type", assetType);
    context.startActivity(intent);
    ViewAnimUtils.setStartAnim(context);
  }

  public static void startEdit(Context context, AssetAccount assetAccount) {
    Intent intent = new Intent(context, SubmitAssetActivity.class);
    intent.putExtra("edit_asset", assetAccount);
    context.startActivity(intent);
    ViewAnimUtils.setStartAnim(context);
  }

  @Override
  public void finish() {
    super.finish();
    overridePendingTransition(R.anim.activity_hold, R.anim.activity_slide_out_bottom);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
    super.onActivityResult(requestCode, resultCode, intent);
    if (this.view != null) {
      this.view.onActivityResult(requestCode, resultCode, intent);
    }
  }

  @Override
  protected void onCreate(Bundle bundle) {
    AssetSubmitView2 assetSubmitView2;
    super.onCreate(bundle);
    Intent intent = getIntent();
    int assetType;
    AssetType assetType2 = (AssetType) intent.getParcelableExtra("asset_type");
    AssetAccount assetAccount =
        (AssetAccount) intent.getParcelableExtra("edit_asset");
    // With neither extra there is nothing to show, so the screen shows a toast and closes.
    if (assetType2 == null && assetAccount == null) {
      ToastUtils.getInstance().show(R.string.asset_not_found);
      finish();
      return;
    }
    // When both extras are present, the edit account wins and its type decides the screen.
    if (assetAccount != null) {
      assetType = assetAccount.getType();
    } else {
      assetType = assetType2.type;
    }
    // Type 5 is edited with the loan screen
    if (assetType != 5) {
      AssetSubmitView2 submitAssetPresenterImpl = new SubmitCommonAssetPresenterImpl();
      assetSubmitView2 = submitAssetPresenterImpl;
      view= new SubmitCommonAssetViewImpl(
          getSupportFragmentManager());
    } else {
      assetSubmitView2 = new SubmitLoanPresenterImpl();
      view= new SubmitLoanViewImpl(getSupportFragmentManager());
    }
    attachPresenter(assetSubmitView2);
    view.setPresenter(assetSubmitView2);
    this.view.init(findViewById(R.id.act_submit_asset));
    // Both calls go through the presenter to the view's onEdit or onAdd, so init must already have
    // run.
    if (assetAccount != null) {
      assetSubmitView2.onEdit(assetAccount);
    } else {
      assetSubmitView2.showAssetType(assetType2);
    }
  }

  @Override
  protected void onDestroy() {
    // Unregisters before the base class tears the activity down.
    FunctionUtils.unregister(this);
    super.onDestroy();
  }

  @Override
  public int getLayout() {
    return R.layout.act_submit_asset;
  }
}

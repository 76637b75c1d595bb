/*
 * Shows a sheet for one asset account that offers edit and delete actions and read-only details:
 * the monthly statement and repayment days from its credit info, its isIncount flag as one of two
 * labels, its creation time, and its initial money when one is recorded. Edit opens the asset
 * editor and delete calls the optional delete listener given by the caller, and both dismiss the
 * sheet afterwards. The asset is fixed at construction, and initViews fills all views once.
 */
package com.brarara.qianji.asset.detail;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import app.ui.dialog.ViewAnimUtils;
import app.device.vendor.DateUtils;

import com.brarara.qianji.R;
import com.brarara.qianji.asset.model.CreditInfo;
import com.brarara.qianji.asset.submit.mvp.SubmitAssetActivity;
import com.brarara.qianji.data.model.AssetAccount;
import com.brarara.qianji.data.model.AssetExtra;
import com.gartedor.free2017.view.sheet.BaseSheetFragment;

import java.util.Arrays;
import java.util.HashMap;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class AssetActionDialog extends BaseSheetFragment {
  /**
   * Map from view id to looked-up view, created on first lookup. It is emptied in onDestroyView so
   * views from a destroyed layout are not handed out again.
   */
  private HashMap _$_findViewCache;
  private final AssetAccount asset;
  /**
   * May be null, in which case the delete row only dismisses the sheet.
   */
  private BaseAssetDetailFragment.AssetDeleteListener callback;

  /**
   * asset is checked at once and a null throws; callback may be null.
   */
  public AssetActionDialog(AssetAccount asset2, BaseAssetDetailFragment.AssetDeleteListener callback2) {
    Intrinsics.checkNotNullParameter(asset2, "asset");
    this.asset = asset2;
    this.callback = callback2;
  }

  @Override
  public int getLayoutResId() {
    return R.layout.fragment_asset_detail_submit_action;
  }

  @Override
  protected void initViews() {
    super.initViews();
    fview(R.id.layout_update).setOnClickListener(new View.OnClickListener() {
      @Override
      public final void onClick(View view) {
        // Edit opens the editor for this same asset, then closes the sheet.
        SubmitAssetActivity.startEdit(AssetActionDialog.this.getContext(), AssetActionDialog.this.asset);
        AssetActionDialog.this.dismiss();
      }
    });
    fview(R.id.layout_delete).setOnClickListener(new View.OnClickListener() {
      @Override
      public final void onClick(View view) {
        // Copied to a local so the null check and the call use the same reference.
        BaseAssetDetailFragment.AssetDeleteListener deleteListener = AssetActionDialog.this.callback;
        if (deleteListener != null) {
          deleteListener.onDelete();
        }
        AssetActionDialog.this.dismiss();
      }
    });
    CreditInfo creditInfo = this.asset.getCreditInfo();
    if (creditInfo != null) {
      // A day of zero or less means none is set, so the row keeps its layout text. For example,
      // statedate 15 is passed as the only argument to the very_month_x_date format string.
      if (creditInfo.getStatedate() > 0) {
        TextView stateDateView = fview(R.id.tv_month_state_date);
        Context context = getContext();
        // getContext() is null when the fragment is not attached, and this branch then throws
        // NullPointerException instead of rendering.
        if (context != null) {
          String format = context.getString(R.string.very_month_x_date);
          Intrinsics.checkNotNullExpressionValue(format, "context!!.getString(R.string.very_month_x_date)");
          Object[] args = {Integer.valueOf(creditInfo.getStatedate())};
          // Arrays.copyOf hands format a fresh copy of the one-element argument array.
          String text = String.format(format, Arrays.copyOf(args, args.length));
          Intrinsics.checkNotNullExpressionValue(text, "java.lang.String.format(format, *args)");
          stateDateView.setText(text);
        } else {
          Intrinsics.throwNpe();
          throw null;
        }
      }
      // The repayment day uses the same format string and the same rule: it is shown only when
      // positive.
      if (creditInfo.getPaydate() > 0) {
        TextView repayDateView = fview(R.id.tv_month_repay_date);
        Context context = getContext();
        if (context != null) {
          String format = context.getString(R.string.very_month_x_date);
          Intrinsics.checkNotNullExpressionValue(format, "context!!.getString(R.string.very_month_x_date)");
          Object[] args = {Integer.valueOf(creditInfo.getPaydate())};
          String text = String.format(format, Arrays.copyOf(args, args.length));
          Intrinsics.checkNotNullExpressionValue(text, "java.lang.String.format(format, *args)");
          repayDateView.setText(text);
        } else {
          Intrinsics.throwNpe();
          throw null;
        }
      }
    }
    ((TextView) fview(R.id.tv_is_incount)).setText(this.asset.isIncount() ? R.string.asset_normal_incount : R.string.asset_normal_no_incount);
    ((TextView) fview(R.id.tv_createtime)).setText(
        DateUtils.formatDateTime(this.asset.getCreatetime() * 1000));
    // The initial-money row keeps its layout visibility unless extra exists and hasInitMoney is
    // true. In that case it is made visible and the amount is shown through showMoney.
    AssetExtra assetExtra = this.asset.extra;
    if (assetExtra != null && assetExtra.hasInitMoney()) {
      fview(R.id.layout_init_money).setVisibility(View.VISIBLE);
      TextView tvInitMoney = fview(R.id.tv_init_money);
      AssetExtra assetExtra2 = this.asset.extra;
      Intrinsics.checkNotNullExpressionValue(assetExtra2, "asset.extra");
      ViewAnimUtils.showMoney(tvInitMoney, assetExtra2.getInitmoney());
    }
  }

  @Override
  public void _$_clearFindViewByIdCache() {
    if (this._$_findViewCache != null) {
      this._$_findViewCache.clear();
    }
  }

  /**
   * Returns the view for id i. On a cache miss it looks the view up in the fragment's root view
   * and stores the result. It returns null without storing anything when the fragment has no view
   * yet. A stored null reads as a miss, so it is looked up again next time.
   */
  @Override
  public View _$_findCachedViewById(int i) {
    if (this._$_findViewCache == null) {
      this._$_findViewCache = new HashMap();
    }
    View view = (View) this._$_findViewCache.get(Integer.valueOf(i));
    if (view == null) {
      View view2 = getView();
      if (view2 == null) {
        return null;
      }
      view = view2.findViewById(i);
      this._$_findViewCache.put(Integer.valueOf(i), view);
    }
    return view;
  }

  /**
   * Bit value 2 of mask replaces the given listener with null, and other bits are ignored. For
   * example, mask 2 yields a sheet whose delete row only dismisses.
   */
  public AssetActionDialog(AssetAccount assetAccount, BaseAssetDetailFragment.AssetDeleteListener assetDeleteListener, int mask,
                           DefaultConstructorMarker defaultConstructorMarker) {
    this(assetAccount, (mask & 2) != 0 ? null : assetDeleteListener);
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    _$_clearFindViewByIdCache();
  }
}

/*
 * Binds the credit-card summary row of an asset detail list, using the asset read from the item's
 * AssetProvider on each bind. It shows the instalment-inclusive balance and switches the over-pay
 * title, its color and the tip depending on whether that balance is positive. It shows an
 * instalment line that opens the repeat screen, then the credit limit and the monthly statement
 * and repayment days. Any limit or day that is zero or has no credit info shows the default_none
 * placeholder.
 */
package com.brarara.qianji.asset.detail;

import android.view.View;
import android.widget.TextView;

import app.ui.dialog.ViewAnimUtils;

import com.brarara.qianji.R;
import com.brarara.qianji.app.theme.ThemeColors;
import com.brarara.qianji.asset.model.CreditInfo;
import com.brarara.qianji.assetlist.BaseAssetItem;
import com.brarara.qianji.data.model.AssetAccount;

import kotlin.jvm.internal.Intrinsics;

public final class CreditInfoItem extends BaseAssetItem {

  /**
   * callback reaches the base constructor before the null check, and a null then throws here.
   */
  public CreditInfoItem(AssetProvider callback) {
    super(callback);
    Intrinsics.checkNotNullParameter(callback, "callback");
  }

  @Override
  public int getViewType() {
    return R.layout.item_asset_credit_info;
  }

  @Override
  public void onBindItemView(View view) {
    // A null view throws NullPointerException instead of binding.
    if (view == null) {
      Intrinsics.throwNpe();
      throw null;
    }
    TextView tvOverTitle = view.findViewById(R.id.tv_over_pay_title);
    View overPayTips = view.findViewById(R.id.tv_over_pay_tip_bottom);
    TextView tvMoney = view.findViewById(R.id.tv_money);
    TextView tvInstallment = view.findViewById(R.id.tv_installment);
    AssetProvider assetProvider = getAssetProvider();
    if (assetProvider == null) {
      Intrinsics.throwNpe();
      throw null;
    }
    AssetAccount asset = assetProvider.getAsset();
    double billMoney = asset.getInstallMoney();
    double moneyWithInstalment = asset.getMoneyWithInstalment();

    // A balance of zero or less shows neutral wording in the description color with the tip
    // hidden. A positive balance, e.g. 120.5, shows accent-colored wording with the tip visible,
    // and the question icon then shows an explanatory toast.
    if (moneyWithInstalment <= 0.0d) {
      tvOverTitle.setText(R.string.item_asset_credit_over_pay_none);
      tvOverTitle.setTextColor(ThemeColors.getDescColor(view.getContext()));
      Intrinsics.checkNotNullExpressionValue(overPayTips, "overPayTips");
      overPayTips.setVisibility(View.GONE);
    } else {
      tvOverTitle.setText(R.string.item_asset_credit_over_pay_now);
      tvOverTitle.setTextColor(ThemeColors.getColorAccent(view.getContext()));
      Intrinsics.checkNotNullExpressionValue(overPayTips, "overPayTips");
      overPayTips.setVisibility(View.VISIBLE);
      view.findViewById(R.id.iv_over_pay_question).setOnClickListener(OverPayTipListener.INSTANCE);
    }
    ViewAnimUtils.showMoney(tvMoney, moneyWithInstalment);
    // The instalment line appears only for a positive amount. For example, 300 is formatted by
    // getMoneyStr into the item_asset_credit_install string, and tapping the line opens the repeat
    // home screen.
    if (billMoney > 0.0d) {
      Intrinsics.checkNotNullExpressionValue(tvInstallment, "tvInstallment");
      tvInstallment.setVisibility(View.VISIBLE);
      tvInstallment.setText(view.getContext().getString(R.string.item_asset_credit_install, ViewAnimUtils.getMoneyStr(billMoney)));
      tvInstallment.setOnClickListener(RepeatHomeClickListener.INSTANCE);
    } else {
      Intrinsics.checkNotNullExpressionValue(tvInstallment, "tvInstallment");
      tvInstallment.setVisibility(View.GONE);
    }
    TextView tvCreditMax = view.findViewById(R.id.tv_credit_max);
    TextView tvState = view.findViewById(R.id.tv_month_state);
    TextView tvPay = view.findViewById(R.id.tv_month_pay_date);
    CreditInfo creditInfo = asset.getCreditInfo();

    // Missing credit info counts as limit 0, which shows the placeholder.
    double max = creditInfo != null ? creditInfo.getLimit() : 0.0d;
    if (max > 0.0d) {
      ViewAnimUtils.showMoney(tvCreditMax, max);
    } else {
      tvCreditMax.setText(R.string.default_none);
    }

    // Both days default to 0 without credit info, which leads to the placeholder branch. A
    // positive day implies creditInfo is non-null, so formatDate always receives the stored day,
    // not the fallback 1.
    int statedate = creditInfo != null ? creditInfo.getStatedate() : 0;
    int paydate = creditInfo != null ? creditInfo.getPaydate() : 0;
    if (statedate > 0) {
      Intrinsics.checkNotNullExpressionValue(tvState, "tvState");
      tvState.setText(ViewAnimUtils.formatDate(creditInfo != null ? creditInfo.getStatedate() : 1));
    } else {
      tvState.setText(R.string.default_none);
    }
    if (paydate > 0) {
      Intrinsics.checkNotNullExpressionValue(tvPay, "tvPay");
      tvPay.setText(ViewAnimUtils.formatDate(creditInfo != null ? creditInfo.getPaydate() : 1));
    } else {
      tvPay.setText(R.string.default_none);
    }
  }
}

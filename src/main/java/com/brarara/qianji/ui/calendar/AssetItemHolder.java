package com.brarara.qianji.ui.calendar;

import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.TextView;

import app.device.vendor.FunctionUtils;
import app.ui.dialog.ViewAnimUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.brarara.qianji.R;
import com.brarara.qianji.app.theme.ThemeColors;
import com.brarara.qianji.data.model.AssetAccount;
import com.brarara.qianji.ui.base.view.image.CircleImageView;
import com.gartedor.easyandroid.ui.pulltorefresh.BaseViewHolder;

import java.util.Calendar;

public final class AssetItemHolder extends BaseViewHolder {

  private final CircleImageView avatarView;
  private TextView titleView;
  private TextView moneyView;
  private TextView payDateView;
  private TextView dayAfterView;

  public AssetItemHolder(View view) {
    super(view);
    avatarView = (CircleImageView) fview(R.id.asset_item_icon);
    titleView = (TextView) fview(R.id.asset_item_title);
    moneyView = (TextView) fview(R.id.asset_item_money);
    dayAfterView = (TextView) fview(R.id.asset_item_dayAfter);
    View fview = fview(R.id.asset_item_paydate);
    payDateView = (TextView) fview;
  }

  /**
   * `today` is the number of days until the payment date. In Chinese, 0 and 1 are shown as words.
   * The number part is enlarged and bold, and it is tinted with the spend color when it is 3 days
   * or fewer.
   */
  private final CharSequence formatDayHint(int today) {
    String str;
    if (FunctionUtils.isChinese()) {
      if (today == 0) {
        str = "今";
      } else if (today == 1) {
        str = "明";
      } else {
        str = String.valueOf(today);
      }
    } else {
      str = String.valueOf(today);
    }
    SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(str);
    String string = FunctionUtils.getString(R.string.day_after);
    spannableStringBuilder.append(string);
    spannableStringBuilder.setSpan(new RelativeSizeSpan(1.2f), 0, str.length(), 34);
    spannableStringBuilder.setSpan(new StyleSpan(1), 0, str.length(), 34);
    if (today <= 3) {
      spannableStringBuilder.setSpan(
          new ForegroundColorSpan(ThemeColors.getSpendColor()),
          0,
          str.length(),
          34
      );
    }
    return spannableStringBuilder;
  }

  private final void loadIcon(AssetAccount data) {
    if (avatarView != null) {
      View view = itemView;
      ((RequestBuilder) ((RequestBuilder) Glide.with(view.getContext()).load(data.getIcon())
          .diskCacheStrategy(DiskCacheStrategy.ALL)).circleCrop()).into(avatarView);
    }
  }

  private final void updatePayDate(int paydate, long lastPayTime) {
    // A paydate of 0 or less means there is no payment day, so the date text is cleared.
    if (paydate <= 0) {
      payDateView.setText("");
      return;
    }
    int i;
    int i2;
    Calendar instance = Calendar.getInstance();
    // Field 5 is the day of month and field 2 is the 0-based month. The +1 and +2 below turn that
    // into a 1-based month for this month or the next.
    int i3 = instance.get(5);
    int i4 = instance.get(2);
    // Once today's day is past the payment day, the next payment falls in the following month.
    if (i3 > paydate) {
      i = i4 + 2;
    } else {
      i = i4 + 1;
    }
    // past December wraps to January
    if (i > 12) {
      i2 = 1;
    } else {
      i2 = i;
    }
    if (FunctionUtils.isChinese()) {
      if (paydate < 10) {
        payDateView.setText(i2 + "-0" + paydate);
      } else {
        payDateView.setText(i2 + "-" + paydate);
      }
    } else if (paydate < 10) {
      payDateView.setText(i2 + "-0" + paydate);
    } else {
      payDateView.setText(i2 + "-" + paydate);
    }
    if (AssetAccount.isHasPay(paydate, lastPayTime, i4)) {
      dayAfterView.setText(R.string.has_payed);
      TextView textView = dayAfterView;
      View view = itemView;
      textView.setTextColor(
          ThemeColors.getDescColor(view.getContext())
      );
      return;
    }
    // Days until the payment. For example, with paydate 5, today the 20th and a 30-day month, the
    // result is 5 + 30 - 20 = 15.
    if (i3 <= paydate) {
      paydate -= i3;
    } else {
      paydate = (paydate + instance.getActualMaximum(5)) - i3;
    }
    TextView textView2 = dayAfterView;
    View view2 = itemView;
    textView2.setTextColor(
        ThemeColors.getColorTextTitle(view2.getContext())
    );
    TextView dayAfterHint = dayAfterView;
    dayAfterHint.setText(formatDayHint(paydate));
  }

  public final void bind(AssetAccount account) {
    loadIcon(account);
    TextView titleView = this.titleView;
    titleView.setText(account.getName());
    ViewAnimUtils.showMoney(moneyView, account.getMoneyWithInstalment());
    updatePayDate(
        account.getCreditInfo() != null ? account.getCreditInfo().getPaydate() : 0,
        account.getLastPayTime()
    );
  }
}

/*
 * Binds one asset account into a list row. It loads the icon, sets the name and the money
 * including instalments, and for a credit pay day shows the next payment as month-day. Beside the
 * date it shows either a paid label or a countdown of days. bind is the entry point and passes pay
 * day 0 when there is no credit info, which clears the date text. Every date calculation reads the
 * device's current date at bind time.
 */
package com.brarara.qianji.ui.calendar;

import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.TextView;

import app.device.vendor.FunctionUtils;
import app.ui.dialog.ViewAnimUtils;

import com.bumptech.glide.Glide;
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
    avatarView = fview(R.id.asset_item_icon);
    titleView = fview(R.id.asset_item_title);
    moneyView = fview(R.id.asset_item_money);
    dayAfterView = fview(R.id.asset_item_dayAfter);
    payDateView = fview(R.id.asset_item_paydate);
  }

  /**
   * The argument is a day count. In Chinese, 0 and 1 become single characters; otherwise the
   * number is used. The day_after string is appended, and only the leading part is enlarged 1.2x
   * and made bold.
   */
  private final CharSequence formatDayHint(int today) {
    String dayText;
    if (FunctionUtils.isChinese()) {
      if (today == 0) {
        dayText = "今";
      } else if (today == 1) {
        dayText = "明";
      } else {
        dayText = String.valueOf(today);
      }
    } else {
      dayText = String.valueOf(today);
    }
    SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(dayText);
    String string = FunctionUtils.getString(R.string.day_after);
    spannableStringBuilder.append(string);
    spannableStringBuilder.setSpan(new RelativeSizeSpan(1.2f), 0, dayText.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
    spannableStringBuilder.setSpan(new StyleSpan(Typeface.BOLD), 0, dayText.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
    // Three days or fewer also gets the spend color. For example, 2 days left is coloured and 4 is
    // not.
    if (today <= 3) {
      spannableStringBuilder.setSpan(
          new ForegroundColorSpan(ThemeColors.getSpendColor()),
          0,
          dayText.length(),
          Spanned.SPAN_EXCLUSIVE_INCLUSIVE
      );
    }
    return spannableStringBuilder;
  }

  /**
   * Glide caches every variant on disk and circle-crops the image. The load is skipped when
   * avatarView is null.
   */
  private final void loadIcon(AssetAccount data) {
    if (avatarView != null) {
      Glide.with(itemView.getContext()).load(data.getIcon())
          .diskCacheStrategy(DiskCacheStrategy.ALL).circleCrop().into(avatarView);
    }
  }

  private final void updatePayDate(int paydate, long lastPayTime) {
    if (paydate <= 0) {
      payDateView.setText("");
      return;
    }
    int payMonth;
    int shownMonth;
    Calendar instance = Calendar.getInstance();
    // Calendar.MONTH is 0-based. The +1 and +2 below turn that
    // into a 1-based month for this month or the next.
    int dayOfMonth = instance.get(Calendar.DAY_OF_MONTH);
    int month = instance.get(Calendar.MONTH);
    // Once today is past the pay day, the next payment is next month. Example: on 20 March (MONTH
    // 2) with pay day 5, payMonth is 4.
    if (dayOfMonth > paydate) {
      payMonth = month + 2;
    } else {
      payMonth = month + 1;
    }
    // past December wraps to January
    if (payMonth > 12) {
      shownMonth = 1;
    } else {
      shownMonth = payMonth;
    }
    // Both locale branches produce the same text: the month, then the pay day zero-padded to two
    // digits, such as 4-05.
    if (FunctionUtils.isChinese()) {
      if (paydate < 10) {
        payDateView.setText(shownMonth + "-0" + paydate);
      } else {
        payDateView.setText(shownMonth + "-" + paydate);
      }
    } else if (paydate < 10) {
      payDateView.setText(shownMonth + "-0" + paydate);
    } else {
      payDateView.setText(shownMonth + "-" + paydate);
    }
    // A payment that isHasPay counts for the current 0-based month replaces the countdown with the
    // paid label in the description color.
    if (AssetAccount.isHasPay(paydate, lastPayTime, month)) {
      dayAfterView.setText(R.string.has_payed);
      dayAfterView.setTextColor(
          ThemeColors.getDescColor(itemView.getContext())
      );
      return;
    }
    // Days until payment within this month, or wrapped by this month's length. Example: on the
    // 28th of a 30-day month with pay day 3, the result is 3 + 30 - 28 = 5.
    if (dayOfMonth <= paydate) {
      paydate -= dayOfMonth;
    } else {
      paydate = (paydate + instance.getActualMaximum(Calendar.DAY_OF_MONTH)) - dayOfMonth;
    }
    // Resets the color because a recycled holder may still have the paid-state color.
    dayAfterView.setTextColor(
        ThemeColors.getColorTextTitle(itemView.getContext())
    );
    dayAfterView.setText(formatDayHint(paydate));
  }

  public final void bind(AssetAccount account) {
    loadIcon(account);
    this.titleView.setText(account.getName());
    ViewAnimUtils.showMoney(moneyView, account.getMoneyWithInstalment());
    updatePayDate(
        account.getCreditInfo() != null ? account.getCreditInfo().getPaydate() : 0,
        account.getLastPayTime()
    );
  }
}

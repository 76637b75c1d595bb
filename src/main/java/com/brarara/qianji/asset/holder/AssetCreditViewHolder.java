/*
 * Binds a credit-card style asset row: on top of the shared account row it fills in a
 * repayment-due label, an available-credit label and a progress bar. bind() reads the credit info
 * and the balance including instalments, hands the due-date text to bindPayDate(), and then
 * derives the available credit from the limit. A missing credit info is treated as a limit of 0
 * and a pay date of 0, which shows "limit not set" and a blank due date.
 */
package com.brarara.qianji.asset.holder;

import android.view.View;
import android.widget.TextView;

import app.device.vendor.FunctionUtils;
import app.ui.dialog.ArithUtils;
import app.ui.dialog.ViewAnimUtils;

import com.brarara.qianji.R;
import com.brarara.qianji.app.theme.ThemeColors;
import com.brarara.qianji.asset.model.AssetListItem;
import com.brarara.qianji.asset.model.CreditInfo;
import com.brarara.qianji.data.model.AssetAccount;
import com.brarara.qianji.ui.base.view.LinearProgressView;

import java.util.Calendar;

/**
 * 账户列表里Card的ViewHolder
 */
public final class AssetCreditViewHolder extends AssetAccountHolder {

    /**
     * 还款日
     */
    private TextView payDateView;
    /**
     * 额度
     */
    private TextView limitView;
    /**
     * 额度使用百分比
     */
    private LinearProgressView percentView;

    /**
     * ctor
     */
    public AssetCreditViewHolder(View itemView, DragCallback dragCallback) {
        super(itemView, dragCallback);
        View view = null;

        // The three views are looked up once here and reused on every bind, so the layout must
        // contain all three ids.
        view = fview(R.id.asset_item_paydate);
        payDateView = (TextView) view;

        view = fview(R.id.asset_item_limit);
        limitView = (TextView) view;

        view = fview(R.id.asset_item_percent);
        percentView = (LinearProgressView) view;
    }

    /**
     * 绑定数据
     */
    @Override
    protected void bind(AssetListItem item, int position) {
        // The base bind runs first so the shared row fields are filled even when the account is
        // null and the credit-specific part is skipped.
        super.bind(item, position);
        final AssetAccount account = item.account;
        if (account == null) {
            return;
        }

        final CreditInfo creditInfo = account.getCreditInfo();
        final double limit = creditInfo != null ? creditInfo.getLimit() : 0;
        final int paydate = creditInfo != null ? creditInfo.getPaydate() : 0;
        // The balance includes instalments, and onSetMoney() uses the same value, so the label and
        // the money view agree.
        final double money = account.getMoneyWithInstalment();
        final long lastPayTime = account.getLastPayTime();
        bindPayDate(payDateView, money, paydate, lastPayTime);

        // A limit of zero or less is the "not set" case, which also keeps the division below from
        // running with a zero limit.
        if (limit <= 0) {
            // 未设置额度
            limitView.setText(R.string.credit_limit_not_set);
            percentView.setProgress(0);
        } else {
            // 欠款超过额度时可用额度为0
            double m = (money < 0 && Math.abs(money) > limit) ? 0 : ArithUtils.plus(money, limit);
            // Available credit is balance plus limit, floored at 0 once the debt exceeds the
            // limit; e.g. limit 10000 and balance -2500 give 7500 and a bar at 0.75, while balance
            // -12000 gives 0 and an empty bar.
            ViewAnimUtils.showMoney(limitView, m, FunctionUtils.getString(R.string.credit_available_limit));
            percentView.setProgress((float) (Math.abs(m) / limit));
        }
    }

    /**
     * 绑定账户金额
     */
    @Override
    public void onSetMoney(AssetAccount account) {
        ViewAnimUtils.showMoney(getMoneyView$app_xiaomiRelease(), account.getMoneyWithInstalment());
    }

    /**
     * 绑定还款时间
     */
    private void bindPayDate(TextView tv, double money, int paydate, long lastPayTime) {
        // A pay date of 0 or less means no due date is configured, so the label is blanked.
        if (paydate <= 0) {
            tv.setText("");
            return;
        }

        Calendar calendar = Calendar.getInstance();
        int nowDate = calendar.get(Calendar.DAY_OF_MONTH);
        // Calendar.MONTH is zero-based, so the current month is passed in that form.
        boolean isHasPay = AssetAccount.isHasPay(paydate, lastPayTime, calendar.get(Calendar.MONTH));
        if (isHasPay) {
            tv.setText(R.string.credit_bill_paid);
            tv.setTextColor(ThemeColors.getDescColor(itemView.getContext()));
        } else if (money == 0) {
            tv.setText(R.string.credit_no_bill);
        } else if (money > 0) {
            tv.setText("");
        } else {
            // Days left count forward to the next pay date and wrap into next month using this
            // month's length; e.g. today the 28th, pay date the 5th, a 30-day month gives 30 + 5 -
            // 28 = 7, while today the 3rd gives 2.
            int left = nowDate <= paydate ? (paydate - nowDate)
                : (calendar.getActualMaximum(java.util.Calendar.DAY_OF_MONTH) + paydate - nowDate);
            // Three days or fewer is shown in the spend colour as a warning; otherwise the
            // description colour is used.
            int tvColor = (left <= 3) ? ThemeColors.getSpendColor()
                : ThemeColors.getDescColor(itemView.getContext());
            tv.setTextColor(tvColor);
            if (left == 0) {
                tv.setText(R.string.credit_repay_today);
            } else if (left == 1) {
                tv.setText(R.string.credit_repay_tomorrow);
            } else {
                tv.setText(String.format(FunctionUtils.getString(R.string.pay_date_inner_x_day), left));
            }
        }
    }
}

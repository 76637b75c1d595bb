/*
 * Fills one installment row with a title built from category and name, the asset, a status badge
 * with its background and icon, the start date, a progress count and money amounts. The status
 * decides both the badge and which money figures appear: a finished plan (-1) shows totals, and
 * every other status shows per-period amounts. Each branch sets every field it touches, so a
 * recycled holder carries nothing over from its previous row.
 */
package com.brarara.qianji.repeat.installment.list.adapter;

import android.view.View;
import android.widget.TextView;

import app.device.vendor.DateUtils;
import app.ui.dialog.ArithUtils;
import app.ui.dialog.ViewAnimUtils;

import com.brarara.qianji.R;
import com.brarara.qianji.data.model.Category;
import com.brarara.qianji.data.model.Installment;
import com.brarara.qianji.data.model.InstallmentData;
import com.brarara.qianji.repeat.plan.preview.InstallmentCalculator;
import com.brarara.qianji.repeat.preview.RepeatCalculator;
import com.gartedor.easyandroid.ui.pulltorefresh.BaseViewHolder;

import kotlin.jvm.internal.Intrinsics;

import java.util.Calendar;

public final class InstallmentViewHolder extends BaseViewHolder {

    /**
     * Child views are looked up once, when the holder is built.
     */
    private final TextView assetView = (TextView) fview(R.id.asset);
    private final TextView countView = (TextView) fview(R.id.count);
    private final TextView feeLabelView = (TextView) fview(R.id.fee_label);
    private final TextView feeView = (TextView) fview(R.id.fee);
    private final TextView moneyLabelView = (TextView) fview(R.id.money_label);
    private final TextView moneyView = (TextView) fview(R.id.money);
    private final TextView nextRepeatView = (TextView) fview(R.id.nextrepeat);
    private final TextView startDateView = (TextView) fview(R.id.startdate);
    private final TextView statusView = (TextView) fview(R.id.status);
    private final TextView titleView = (TextView) fview(R.id.title);
    private final TextView totalLabelView = (TextView) fview(R.id.totalmoney_label);
    private final TextView totalView = (TextView) fview(R.id.totalmoney);

    public InstallmentViewHolder(View view) {
        super(view);
        Intrinsics.checkNotNullParameter(view, "itemView");
    }

    private final void showNextRepeatTime(Installment installment) {
        // A null result means there is no upcoming run, and the row is hidden.
        Calendar calendar = InstallmentCalculator.INSTANCE.getNextRepeatTime(installment);

        if (calendar != null) {
            TextView textView = this.nextRepeatView;
            Intrinsics.checkNotNullExpressionValue(textView, "next");
            textView.setVisibility(View.VISIBLE);
            // Calendar weekday, from 1 for Sunday to 7 for Saturday, passed on to pick the short
            // weekday name.
            int i = calendar.get(Calendar.DAY_OF_WEEK);
            Intrinsics.checkNotNullExpressionValue(textView, "next");

            View view = this.itemView;

            Intrinsics.checkNotNullExpressionValue(view, "itemView");

            textView.setText(view.getContext().getString(R.string.pattern_next_create, DateUtils.formatDate(calendar), RepeatCalculator.INSTANCE.getShortWeeName(i)));
        } else {
            TextView textView = this.nextRepeatView;
            Intrinsics.checkNotNullExpressionValue(textView, "next");
            textView.setVisibility(View.GONE);
        }
    }

    public final void bind(Installment installment) {

        Intrinsics.checkNotNullParameter(installment, "install");

        InstallmentData installmentData = installment.data;
        Intrinsics.checkNotNullExpressionValue(installmentData, "data");
        Category category = installmentData.getCategory();
        if (category != null) {
            TextView title = this.titleView;
            Intrinsics.checkNotNullExpressionValue(title, "title");
            // Example: category "Food" and name "Phone" give the title "Food-Phone"; with no
            // category, the title is just "Phone".
            title.setText(category.getName() + "-" + installment.name);
        } else {
            TextView title = this.titleView;
            Intrinsics.checkNotNullExpressionValue(title, "title");
            title.setText(installment.name);
        }

        int status = installment.getStatus();

        TextView asset = this.assetView;
        Intrinsics.checkNotNullExpressionValue(asset, "asset");
        asset.setText(installmentData.asset);
        // -3 shows created, -2 shows stopped, -1 shows done with the running icon, and any other
        // value shows executing together with the next run time. Only that last case can show the
        // next-run row.
        if (status != -3) {
            if (status != -2) {
                if (status != -1) {
                    statusView.setBackgroundResource(R.drawable.shape_bill_in_processing);
                    statusView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    statusView.setText(R.string.installment_executing);
                    showNextRepeatTime(installment);
                } else {
                    statusView.setText(R.string.installment_paibu_done);
                    statusView.setBackgroundResource(R.drawable.shape_bill_in_processing_done);
                    statusView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_repeat_list_running, 0, 0, 0);

                    TextView nextView = this.nextRepeatView;
                    Intrinsics.checkNotNullExpressionValue(nextView, "next");
                    nextView.setVisibility(View.GONE);
                }
            } else {
                statusView.setText(R.string.installment_paibu_stop);
                statusView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                statusView.setBackgroundResource(R.drawable.shape_bill_lock);

                TextView nextView = this.nextRepeatView;

                Intrinsics.checkNotNullExpressionValue(nextView, "next");

                nextView.setVisibility(View.GONE);
            }
        } else {
            statusView.setText(R.string.installment_paibu_created);
            statusView.setBackgroundResource(R.drawable.shape_bill_lock);
            statusView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

            TextView nextView = this.nextRepeatView;
            Intrinsics.checkNotNullExpressionValue(nextView, "next");
            nextView.setVisibility(View.GONE);
        }

        TextView startDate = this.startDateView;
        Intrinsics.checkNotNullExpressionValue(startDate, "startDate");

        View view = this.itemView;
        Intrinsics.checkNotNullExpressionValue(view, "itemView");

        // The start time is stored in seconds and converted to milliseconds for formatting.
        startDate.setText(view.getContext().getString(R.string.installment_start_newline) + " " + DateUtils.formatMillis(installment.startTimeInSec * 1000));

        TextView count = this.countView;
        Intrinsics.checkNotNullExpressionValue(count, "count");
        // Example: 3 periods done out of 12 shows "3/12".
        count.setText(installment.count + "/" + installment.totalCount);
        // A finished plan shows overall totals. Example: totalMoney 1200 and totalFee 36 show
        // 1200, 36 and 1236.
        if (installment.getStatus() == -1) {
            ViewAnimUtils.showMoney(this.moneyView, installment.totalMoney);
            ViewAnimUtils.showMoney(this.feeView, installment.totalFee);
            ViewAnimUtils.showMoney(totalView,
                    ArithUtils.plus(installment.totalMoney, installment.totalFee));

            this.moneyLabelView.setText(R.string.money_out);
            this.feeLabelView.setText(R.string.money_out_fee);
            this.totalLabelView.setText(R.string.totalmoney);
            // The early return stops the per-period values and labels below from overwriting the
            // totals.
            return;
        }
        // Any other status shows the per-period money, fee and their combined amount, with the
        // repeat labels.
        ViewAnimUtils.showMoney(this.moneyView, installment.getMoney());
        ViewAnimUtils.showMoney(this.feeView, installment.getFee());
        ViewAnimUtils.showMoney(totalView, installment.getMoneyWithFee());

        this.moneyLabelView.setText(R.string.money_out_repeat);
        this.feeLabelView.setText(R.string.money_out_fee_repeat);

        this.totalLabelView.setText(R.string.totalmoney_repeat);
    }
}

/*
 * Fills one preview row from an InstallmentItem. The row shows the 1-based period number, which is
 * disabled once the period is expired. It also shows the bill's title, the amount in the bill's
 * money colour, the bill's date, and a line giving the capital and fee parts. The text views are
 * looked up once, when the holder is constructed.
 */
package com.brarara.qianji.repeat.plan.preview.ui;

import android.view.View;
import android.widget.TextView;

import app.device.vendor.DateUtils;
import app.ui.dialog.ViewAnimUtils;

import com.brarara.qianji.R;
import com.brarara.qianji.data.model.Bill;
import com.brarara.qianji.repeat.plan.preview.InstallmentItem;

import com.gartedor.easyandroid.ui.pulltorefresh.BaseViewHolder;

import kotlin.jvm.internal.Intrinsics;

public final class PreviewItemHolder extends BaseViewHolder {
    /**
     * Field initialisers run after super(itemView), so fview can search the row view here.
     */
    private final TextView assetView = fview(R.id.item_csv_asset);
    private final TextView descView = fview(R.id.item_csv_desc);
    private final TextView indexView = fview(R.id.installment_preview_item_index);
    private final TextView moneyView = fview(R.id.item_csv_money);
    private final TextView titleView = fview(R.id.item_csv_title);

    public PreviewItemHolder(View itemView) {
        super(itemView);
        Intrinsics.checkNotNullParameter(itemView, "itemView");
    }

    public final void bind(InstallmentItem installmentItem) {
        Intrinsics.checkNotNullParameter(installmentItem, "item");
        Bill bill = installmentItem.getBill();
        TextView textView = this.indexView;
        Intrinsics.checkNotNullExpressionValue(textView, "indexView");
        // Shown 1-based: the item at index 0 reads "1".
        textView.setText(String.valueOf(installmentItem.getIndex() + 1));
        TextView textView2 = this.indexView;
        Intrinsics.checkNotNullExpressionValue(textView2, "indexView");
        // Expired periods show their number in the disabled state.
        textView2.setEnabled(!installmentItem.getExpired());
        TextView textView3 = this.titleView;
        Intrinsics.checkNotNullExpressionValue(textView3, "titleView");
        textView3.setText(bill.getTitle(false));
        View view = this.itemView;
        Intrinsics.checkNotNullExpressionValue(view, "itemView");
        // The colour comes from Bill.getMoneyColor for this bill, using the row's context.
        this.moneyView.setTextColor(Bill.getMoneyColor(view.getContext(), bill));
        TextView textView4 = this.moneyView;
        Intrinsics.checkNotNullExpressionValue(textView4, "moneyView");
        textView4.setText(bill.getMoneyStr());
        TextView textView5 = this.descView;
        Intrinsics.checkNotNullExpressionValue(textView5, "descView");
        // bill.timeInSec is in seconds, and formatDate is given milliseconds.
        textView5.setText(DateUtils.formatDate(bill.timeInSec * 1000));
        TextView textView6 = this.assetView;
        Intrinsics.checkNotNullExpressionValue(textView6, "assetView");
        View view2 = this.itemView;
        Intrinsics.checkNotNullExpressionValue(view2, "itemView");
        // The installment_item_desc string is filled with the capital first and the fee second,
        // both formatted as money.
        textView6.setText(view2.getContext().getString(R.string.installment_item_desc, ViewAnimUtils.getMoneyStr(installmentItem.getCapital()), ViewAnimUtils.getMoneyStr(installmentItem.getFee())));
    }
}

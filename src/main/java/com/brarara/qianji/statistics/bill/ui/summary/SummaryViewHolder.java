/*
 * Holds one summary row's title and value views and fills them in bind: an Integer value is shown
 * as plain digits, and any other Number goes through ViewAnimUtils.showMoney.
 */
package com.brarara.qianji.statistics.bill.ui.summary;

import android.view.View;
import android.widget.TextView;

import app.ui.dialog.ViewAnimUtils;

import me.zhanghai.android.materialprogressbar.R;

import com.gartedor.easyandroid.ui.pulltorefresh.BaseViewHolder;

public final class SummaryViewHolder extends BaseViewHolder {

    private TextView titleView;
    private TextView valueView;

    public SummaryViewHolder(View itemView) {
        super(itemView);
        this.titleView = (TextView) this.fview(R.id.title);
        this.valueView = (TextView) this.fview(com.brarara.qianji.R.id.value);
    }

    public final void bind(int titleRes, Number value, int color) {
        this.titleView.setText(titleRes);
        // SummaryAdapter passes a double, boxed to Double, so its rows take the money branch.
        if (value instanceof Integer) {
            TextView textView = this.valueView;
            textView.setText(String.valueOf(value));
        } else {
            ViewAnimUtils.showMoney(this.valueView, value.doubleValue());
        }
    }
}

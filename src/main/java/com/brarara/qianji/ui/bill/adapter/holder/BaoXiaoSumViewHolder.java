/*
 * Builds a single line stating the reimbursement status, two spaces, then the total label and the
 * overall spending.
 */
package com.brarara.qianji.ui.bill.adapter.holder;

import android.view.View;
import android.widget.TextView;

import app.ui.dialog.ViewAnimUtils;

import com.brarara.qianji.R;
import com.gartedor.easyandroid.ui.pulltorefresh.BaseViewHolder;

public final class BaoXiaoSumViewHolder extends BaseViewHolder {

    private final TextView totalView;

    public BaoXiaoSumViewHolder(View itemView) {
        super(itemView);
        this.totalView = fview(R.id.bill_item_money_total);
    }

    public final void bind(double sumSpend, double unBaoXiao) {
        String baoXiaoStr;
        // Only a positive outstanding amount shows the to-do text plus that amount; zero or a
        // negative value shows the done text. For example, unBaoXiao 50 gives the to-do text
        // followed by the formatted 50.
        if (unBaoXiao > 0) {
            baoXiaoStr = this.itemView.getResources().getString(R.string.baoxiao_need_todo) +ViewAnimUtils.getMoneyStr(unBaoXiao);
        } else {
            baoXiaoStr = this.itemView.getResources().getString(R.string.baoxiao_has_done);
        }
        totalView.setText(baoXiaoStr + "  " + this.itemView.getResources().getString(R.string.total) +ViewAnimUtils.getMoneyStr(sumSpend));
    }
}

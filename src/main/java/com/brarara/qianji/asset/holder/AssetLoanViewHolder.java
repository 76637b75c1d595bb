/*
 * Binds a debt (loan) asset row: title, start date, an optional finish line, a divider and the
 * absolute amount owed. Rows whose account is missing or is not a debt loan are left unbound.
 */
package com.brarara.qianji.asset.holder;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import app.device.vendor.FunctionUtils;
import app.ui.dialog.ViewAnimUtils;

import com.brarara.qianji.R;
import com.brarara.qianji.asset.model.AssetListItem;
import com.brarara.qianji.asset.model.LoanInfo;
import com.brarara.qianji.data.model.AssetAccount;

/**
 * 债务账户的viewholder
 */
public final class AssetLoanViewHolder extends AssetAccountHolder {

    /**
     * Finish-line view, shown or hidden on every bind according to showFinishLine.
     */
    private View finishLine;
    private TextView startView;
    /**
     * Fixed per holder at construction; the same value applies to every item this holder binds.
     */
    private boolean showFinishLine = false;

    public AssetLoanViewHolder(View itemView, boolean _showFinishLine) {
        // No drag callback is passed, so the base receives null for it.
        super(itemView, null);
        showFinishLine = _showFinishLine;
        startView = fview(R.id.asset_loan_start);
        finishLine = fview(R.id.asset_item_finish_line);
    }

    @Override
    protected void bind(AssetListItem item, int position) {
        // This override does not call the base bind and sets the title itself.
        final AssetAccount account = item.account;
        if (account == null) {
            return;
        }
        if (!account.isDebtLoan()) {
            return;
        }

        getTitleView$app_xiaomiRelease().setText(account.getName());

        final LoanInfo loanInfo = account.getLoanInfo();
        // Falls back to the "not set" string when there is no loan info or its start date is
        // empty.
        final String start = (loanInfo != null && !TextUtils.isEmpty(loanInfo.getStartdate())) ? loanInfo.getStartdate() : FunctionUtils.getString(R.string.not_set);
        startView.setText(start);

        finishLine.setVisibility(showFinishLine ? View.VISIBLE : View.GONE);

        View dividerView = getDividerView();
        if (dividerView != null) {
            // The divider is hidden for accounts that are counted in the total and shown for the
            // others.
            dividerView.setVisibility(account.isIncount() ? View.GONE : View.VISIBLE);
        }

        // The absolute value is shown, so a debt stored as a negative balance appears as a
        // positive amount.
        ViewAnimUtils.showMoney(getMoneyView$app_xiaomiRelease(), Math.abs(account.getMoney()));
    }

}

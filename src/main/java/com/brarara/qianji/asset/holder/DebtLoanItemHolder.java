/*
 * Shows the total debt and the total loan in one row, and each half opens the matching asset
 * detail screen when tapped. The click listeners are attached once in the constructor. bind()
 * refreshes both amounts from the AssetItemList every time it runs.
 */
package com.brarara.qianji.asset.holder;

import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import app.ui.dialog.ViewAnimUtils;

import com.brarara.qianji.R;
import com.brarara.qianji.asset.detail.AssetDetailAct;
import com.brarara.qianji.asset.model.AssetItemList;
import com.brarara.qianji.data.model.AssetAccount;

public final class DebtLoanItemHolder extends BaseAssetHolder<AssetItemList> {

    private final TextView debtView;
    private final TextView loanView;

    /**
     * A zero amount clears the text. Any other amount is shown as its absolute value, so -250.0
     * and 250.0 display the same.
     */
    private final void bindAmount(TextView view, double amount) {
        if (amount == 0.0d) {
            view.setText(null);
        } else {
            ViewAnimUtils.showMoney(view, Math.abs(amount));
        }
        // Only nonzero amounts are bolded; resetting to normal
        // matters because holders are recycled.
        view.setTypeface(view.getTypeface(), amount == 0.0d ? Typeface.NORMAL : Typeface.BOLD);
    }

    /**
     * Keeps the row view only to get a Context for starting AssetDetailAct.
     */
    static final class DebtClickListener implements View.OnClickListener {
        private final View itemView;

        @Override
        public final void onClick(View view) {
            AssetDetailAct.start(this.itemView.getContext(), AssetAccount.newInstance(6, 61), 0);
        }

        DebtClickListener(View view) {
            this.itemView = view;
        }
    }

    /**
     * Same as DebtClickListener, but opens the detail screen built with 62 in place of 61.
     */
    static final class LoanClickListener implements View.OnClickListener {
        private final View itemView;


        @Override
        public final void onClick(View view) {
            AssetDetailAct.start(this.itemView.getContext(), AssetAccount.newInstance(6, 62), 0);
        }

        LoanClickListener(View view) {
            this.itemView = view;
        }
    }

    public DebtLoanItemHolder(View view) {
        super(view);

        this.debtView = fview(R.id.preview_debt);
        this.loanView = fview(R.id.preview_loan);
        // The listeners are set here rather than in bind because they depend only on the row view,
        // not on the bound data.
        fview(R.id.preview_debt_layout, (View.OnClickListener) new DebtClickListener(view));
        fview(R.id.preview_loan_layout, (View.OnClickListener) new LoanClickListener(view));
    }

    /**
     * Reads both totals from the list on every bind, so the row follows the list's current values.
     */
    @Override
    protected void bind(AssetItemList assetItemList, int mode) {
        bindAmount(this.debtView, assetItemList.getTotalDebt());
        bindAmount(this.loanView, assetItemList.getTotalLoan());
    }
}

/*
 * Shows the deposits of custom plans as list rows. It reuses the base binding of date, amount and
 * remark, and shows the remark line only when there is text.
 */
package plandetail;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import app.net.callback.ResultCallback;

import com.brarara.qianji.R;
import com.brarara.qianji.savingplan.data.SavingPlan;
import com.brarara.qianji.savingplan.data.SavingTransaction;
import com.gartedor.easyandroid.ui.pulltorefresh.BaseViewHolder;

import java.util.List;

/**
 * Custom plans as a list: date, amount and remark of each deposit.
 */
public class LinearPlanAdapter extends PlanDetailAdapter {

    public LinearPlanAdapter(SavingPlan plan, List<SavingTransaction> transactions, ResultCallback<SavingTransaction> clickCallback) {
        super(plan, transactions, clickCallback);
    }

    @Override
    protected void bindTransaction(BaseViewHolder holder, SavingTransaction trans, int index) {
        super.bindTransaction(holder, trans, index);
        ((TextView) holder.fview(R.id.trans_remark)).setVisibility(TextUtils.isEmpty(trans.getRemark()) ? View.GONE : View.VISIBLE);
    }
}

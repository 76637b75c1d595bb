/*
 * Shows the deposits of period plans as grid cells. It reuses the base binding of date and amount,
 * then hides the remark and tints each cell by whether its deposit is recorded. The tint is the
 * plan's own color made translucent.
 */
package plandetail;

import android.view.View;
import android.widget.TextView;

import app.net.callback.ResultCallback;

import com.brarara.qianji.R;
import com.brarara.qianji.savingplan.data.SavingPlan;
import com.brarara.qianji.savingplan.data.SavingTransaction;
import com.gartedor.easyandroid.ui.pulltorefresh.BaseViewHolder;

import java.util.List;

/**
 * Period plans (52 weeks, 365 days, fixed amounts) as a grid of cells: the amount of each period,
 * highlighted once deposited; the remark line is not shown.
 */
public class GridPlanAdapter extends PlanDetailAdapter {

    public GridPlanAdapter(SavingPlan plan, List<SavingTransaction> transactions, ResultCallback<SavingTransaction> clickCallback) {
        super(plan, transactions, clickCallback);
    }

    @Override
    protected void bindTransaction(BaseViewHolder holder, SavingTransaction trans, int index) {
        // The base binding runs first, so the changes below override its remark and background.
        super.bindTransaction(holder, trans, index);
        ((TextView) holder.fview(R.id.trans_remark)).setVisibility(View.GONE);
        // The mask keeps the color's RGB and keeps only the 0x40 bit of its alpha, so an opaque
        // plan color becomes a light tint. Unrecorded cells get 0, which clears any tint left on a
        // reused view.
        holder.itemView.setBackgroundColor(trans.hasRecord() ? (plan.getPlanColorInt() & 0x40FFFFFF) : 0);
    }
}

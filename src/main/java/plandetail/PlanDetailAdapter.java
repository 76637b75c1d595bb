/*
 * A saving plan's detail list over a fixed list of transactions. Position 0 is the plan summary,
 * and position 1 shows recorded deposits against all transactions. Each later position maps to
 * transactions[position - 2], and a tap on it is passed to the click callback. The header uses the
 * static bindPlan, which the plan list also uses. Subclasses change how a transaction row looks by
 * overriding bindTransaction and calling it through super.
 */
package plandetail;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.device.vendor.DateUtils;
import app.net.callback.ResultCallback;
import app.ui.dialog.ViewAnimUtils;

import com.brarara.qianji.R;
import com.brarara.qianji.savingplan.data.SavingPlan;
import com.brarara.qianji.savingplan.data.SavingTransaction;
import com.gartedor.easyandroid.ui.pulltorefresh.BaseViewHolder;
import com.gartedor.easyandroid.ui.pulltorefresh.SimpleViewHolder;

import java.util.List;

/**
 * Saving plan detail list: position 0 is the plan summary, position 1 the deposit count, then one
 * row per transaction (recorded or scheduled). Subclasses lay out the transaction rows.
 */
public abstract class PlanDetailAdapter extends RecyclerView.Adapter<BaseViewHolder> {

    /**
     * The types follow the positions, so an empty transaction list still has the header and a 0/0
     * count row.
     */
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_COUNT = 1;
    private static final int TYPE_ITEM = 2;

    protected SavingPlan plan;
    /**
     * The caller's list is kept, not copied. refreshList replaces only the plan, so the rows
     * follow the list as the caller holds it.
     */
    protected final List<SavingTransaction> transactions;
    private final ResultCallback<SavingTransaction> clickCallback;

    public PlanDetailAdapter(SavingPlan plan, List<SavingTransaction> transactions, ResultCallback<SavingTransaction> clickCallback) {
        this.plan = plan;
        this.transactions = transactions;
        this.clickCallback = clickCallback;
    }

    public void refreshList(SavingPlan plan) {
        this.plan = plan;
        // Rebinds every row, so the header and the recorded count are both redrawn.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // The two fixed rows come on top of the transactions. For example, 52 transactions give 54
        // rows.
        return transactions.size() + 2;
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? TYPE_HEADER : position == 1 ? TYPE_COUNT : TYPE_ITEM;
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_HEADER) {
            return new SimpleViewHolder(ViewAnimUtils.inflateForHolder(parent, R.layout.listitem_saving_plan));
        }
        if (viewType == TYPE_COUNT) {
            // The count row is built in code. setPadding takes pixels, not dp.
            TextView view = new TextView(parent.getContext());
            view.setPadding(0, 16, 0, 16);
            return new SimpleViewHolder(view);
        }
        return new SimpleViewHolder(ViewAnimUtils.inflateForHolder(parent, R.layout.listitem_saving_transaction));
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        if (position == 0) {
            bindPlan(holder, plan);
        } else if (position == 1) {
            // Counted again on every bind by scanning all transactions. For example, 10 of 52
            // recorded shows "10/52".
            int recorded = 0;
            for (SavingTransaction t : transactions) {
                if (t.hasRecord()) recorded++;
            }
            ((TextView) holder.itemView).setText(recorded + "/" + transactions.size());
        } else {
            // The list index is the position minus the two fixed rows.
            final SavingTransaction trans = transactions.get(position - 2);
            bindTransaction(holder, trans, position - 2);
            // The listener is set anew on each bind, so a reused view reports its current
            // transaction.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickCallback.apply(trans);
                }
            });
        }
    }

    /**
     * Name, date range, saved / total amount and progress of a plan, into a listitem_saving_plan row.
     */
    public static void bindPlan(BaseViewHolder holder, SavingPlan plan) {
        ((TextView) holder.fview(R.id.plan_name)).setText(plan.getName());
        ((TextView) holder.fview(R.id.plan_date)).setText(plan.getDateRange());
        // A plan without a rule has no total. Then only the saved amount is shown and the progress
        // bar stays empty.
        Double total = plan.getRule() != null ? plan.getRule().calculateTotalAmount() : null;
        String saved = ViewAnimUtils.formatMoneyWithCurrencySymbol(plan.savedAmount, plan.getCurrency());
        ((TextView) holder.fview(R.id.plan_amount)).setText(total == null ? saved : saved + " / " + ViewAnimUtils.formatNumber(total));
        ProgressBar progress = holder.fview(R.id.plan_progress);
        progress.setMax(100);
        // The percentage is capped at 100 and truncated. For example, saved 250 of 1000 gives 25,
        // 1200 of 1000 gives 100, and 339 of 1000 gives 33. A total of zero or less gives 0, which
        // avoids dividing by it.
        progress.setProgress(total == null || total <= 0 ? 0 : (int) Math.min(100, plan.savedAmount * 100 / total));
        progress.getProgressDrawable().setTint(plan.getPlanColorInt());
    }

    /**
     * Fills every field, including the remark, so each subclass only has to change visibility and
     * background after calling this.
     */
    protected void bindTransaction(BaseViewHolder holder, SavingTransaction trans, int index) {
        TextView date = holder.fview(R.id.trans_date);
        // Transaction times are in seconds and are turned into milliseconds before formatting.
        date.setText(DateUtils.formatDate(trans.getTimeInSec() * 1000L));
        TextView amount = holder.fview(R.id.trans_amount);
        amount.setText(ViewAnimUtils.formatNumber(trans.getAmount()));
        // The selected state marks a recorded deposit, so the layout can style it apart from a
        // scheduled one.
        amount.setSelected(trans.hasRecord());
        TextView remark = holder.fview(R.id.trans_remark);
        remark.setText(trans.getRemark());
    }
}

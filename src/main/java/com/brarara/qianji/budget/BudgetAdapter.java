/*
 * Lays out the budget screen as one recycler: a full-budget card at position 0, one row per
 * category budget, then a spending chart as the last row. The view type of each position is its
 * layout id, which onCreateOtherViewHolder maps to FullBudgetViewHolder, CategoryBudgetViewHolder
 * or BudgetChartHolder. Binding reads the BudgetSet and the daily spend list. Click handlers read
 * the listener field when the click happens, so a listener set later through access$setCallback$p
 * also reaches rows bound earlier.
 */
package com.brarara.qianji.budget;

import android.view.View;
import android.view.ViewGroup;

import app.ui.dialog.ViewAnimUtils;

import com.brarara.qianji.R;
import com.brarara.qianji.data.model.Budget;
import com.brarara.qianji.data.model.BudgetSet;
import com.brarara.qianji.statistics.bill.bean.DatetimeSpend;

import com.gartedor.easyandroid.ui.pulltorefresh.BaseRecyclerAdapter;
import com.gartedor.easyandroid.ui.pulltorefresh.BaseViewHolder;
import com.gartedor.easyandroid.ui.pulltorefresh.SimpleViewHolder;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.util.List;

public final class BudgetAdapter extends BaseRecyclerAdapter<BaseViewHolder> {
    private final BudgetSet budgetSet;
    private List<? extends DatetimeSpend> dailyStats;
    private BudgetAdapterListener listener;
    public static final BudgetAdapter.Companion Companion = new BudgetAdapter.Companion(null);
    /**
     * Animation length in milliseconds; the holders in this package pass the same 1000 value as a
     * literal.
     */
    public static final long PROGRESS_ANIM_DURATION = 1000L;

    // Default-argument constructor: bit 4 of the mask means no listener was given.
    public BudgetAdapter(BudgetSet budgetSet, List dailyStats, BudgetAdapterListener listener, int mask, DefaultConstructorMarker marker) {
        this(budgetSet, dailyStats, (mask & 4) != 0 ? null : listener);
    }

    /**
     * Static setter that swaps the listener; passing null makes every click a no-op, since each
     * handler checks for null first.
     */
    public static final void access$setCallback$p(BudgetAdapter adapter, BudgetAdapterListener listener) {
        adapter.listener = listener;
    }

    /**
     * Returns the BudgetSet's budget count; getDataCount adds one to it for the chart row.
     */
    private final int hasHeaderView() { return this.budgetSet.getBudgetCount(); }

    /**
     * True for positions 1 up to count - 1, the category rows. Example: count 3 gives row 0 full
     * card, rows 1 and 2 categories, row 3 chart.
     */
    private final boolean isHeaderPosition(int position) { return position >= 1 && position < this.hasHeaderView(); }

    /**
     * True only at position count - 1, the last category row; for count 3 that is position 2. With
     * count 1 this is position 0, which is bound as the full card, so no category row gets the
     * flag.
     */
    private final boolean isLoadMorePosition(int position) { return position == this.hasHeaderView() - 1; }

    @Override
    public int getDataCount() { return this.hasHeaderView() + 1; }

    @Override
    public int getOtherItemViewType(int position) {
        int layoutRes;
        if (position == 0) {
            layoutRes = R.layout.holder_budget_full_top_item;
        } else if (this.isHeaderPosition(position)) {
            layoutRes = R.layout.holder_budget_category_item;
        } else {
            layoutRes = R.layout.holder_budget_chart_item;
        }

        return layoutRes;
    }

    @Override
    public void onBindOtherViewHolder(BaseViewHolder holder, int position) {
        if (holder instanceof FullBudgetViewHolder) {
            // Both click handlers capture this Budget, so a click reports the budget as it was at
            // bind time.
            final Budget budget = this.budgetSet.getFullBudget();
            FullBudgetViewHolder fullBudgetViewHolder = (FullBudgetViewHolder)holder;
            fullBudgetViewHolder.bind(budget, budgetSet.hasSetCategory());
            fullBudgetViewHolder.getContentView().setOnClickListener((View.OnClickListener)(new View.OnClickListener() {
                @Override
                public final void onClick(View it) {
                    BudgetAdapterListener listener = BudgetAdapter.this.listener;
                    if (listener != null) {
                        Intrinsics.checkExpressionValueIsNotNull(it, "it");
                        listener.onEditFull(it, budget);
                    }

                }
            }));
            fullBudgetViewHolder.getCategoryAddBtn().setOnClickListener((View.OnClickListener)(new View.OnClickListener() {
                @Override
                public final void onClick(View it) {
                    BudgetAdapterListener listener = BudgetAdapter.this.listener;
                    if (listener != null) {
                        listener.onAddCategory();
                    }
                }
            }));

        } else if (holder instanceof CategoryBudgetViewHolder) {
            // The adapter position itself, starting at 1, is passed to getCategoryBudget.
            final Budget categoryBudget = this.budgetSet.getCategoryBudget(position);
            CategoryBudgetViewHolder categoryBudgetViewHolder = (CategoryBudgetViewHolder)holder;
            // The flag is true only for the last category row and selects that row's background in
            // CategoryBudgetViewHolder.bind.
            categoryBudgetViewHolder.bind(categoryBudget, this.isLoadMorePosition(position));
            holder.itemView.setOnClickListener((View.OnClickListener)(new View.OnClickListener() {
                @Override
                public final void onClick(View it) {
                    BudgetAdapterListener listener = BudgetAdapter.this.listener;
                    if (listener != null) {
                        Intrinsics.checkExpressionValueIsNotNull(it, "it");
                        Budget clickedBudget = categoryBudget;
                        Intrinsics.checkExpressionValueIsNotNull(clickedBudget, "budget");
                        listener.onEditCategory(it, clickedBudget);
                    }

                }
            }));
        } else if (holder instanceof BudgetChartHolder) {
            // The chart limit stays 0 without a full budget; otherwise it is the full budget's own
            // amount when a total limit is set, or the sum of its category limits.
            double totalLimit = 0.0D;
            if (this.budgetSet.getFullBudget() != null) {
                if(budgetSet.getFullBudget().hasSetTotalLimit()) {
                    Budget fullBudget = this.budgetSet.getFullBudget();
                    Intrinsics.checkExpressionValueIsNotNull(fullBudget, "budgetSet.fullBudget");
                    totalLimit = fullBudget.getMoney();
                }else{
                    Budget fullBudget = this.budgetSet.getFullBudget();
                    Intrinsics.checkExpressionValueIsNotNull(fullBudget, "budgetSet.fullBudget");
                    totalLimit = fullBudget.getTotalCateLimit();
                }
            }

            ((BudgetChartHolder)holder).bind(totalLimit, this.dailyStats);
        }

    }

    @Override
    public BaseViewHolder onCreateOtherViewHolder(ViewGroup parent, int viewType) {
        // A layout id other than the three row layouts falls back to a SimpleViewHolder, which
        // onBindOtherViewHolder leaves untouched.
        View view = ViewAnimUtils.inflateForHolder(parent, viewType);
        BaseViewHolder viewHolder;
        switch(viewType) {
            case R.layout.holder_budget_full_top_item:
                Intrinsics.checkExpressionValueIsNotNull(view, "view");
                viewHolder = (BaseViewHolder)(new FullBudgetViewHolder(view));
                break;

            case R.layout.holder_budget_category_item:
                Intrinsics.checkExpressionValueIsNotNull(view, "view");
                viewHolder = (BaseViewHolder)(new CategoryBudgetViewHolder(view));
                break;

            case R.layout.holder_budget_chart_item:
                Intrinsics.checkExpressionValueIsNotNull(view, "view");
                viewHolder = (BaseViewHolder)(new BudgetChartHolder(view));
                break;

            default:
                viewHolder = (BaseViewHolder)(new SimpleViewHolder(view));
        }

        return viewHolder;
    }

    /**
     * Only replaces the list; the chart picks it up the next time its row is bound.
     */
    public final void setDailyStat(List<? extends DatetimeSpend> dailyStat) { this.dailyStats = dailyStat; }

    public BudgetAdapter(BudgetSet budgetSet, List<? extends DatetimeSpend> dailyStats, BudgetAdapterListener listener) {
        super();
        // budgetSet is required and checked here; dailyStats and listener may be null.
        Intrinsics.checkParameterIsNotNull(budgetSet, "budgetSet");
        this.budgetSet = budgetSet;
        this.dailyStats = dailyStats;
        this.listener = listener;
    }

    public interface BudgetAdapterListener {
        void onAddCategory();

        void onEditCategory(View view, Budget budget);

        void onEditFull(View view, Budget budget);
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}

/*
 * Turns one BillStatistics into the rows of a summary list: spend, income, balance and one
 * average, then optional rows for each positive transfer, credit huankuan, fee, baoxiao and
 * baoxiao income total, and a trailing toggle row when any of those is positive. The expanded flag
 * decides whether the optional rows are present. Tapping the toggle flips it and inserts or
 * removes those rows in place, notifying the exact ranges. Rows call the optional
 * OnSummaryActionListener when tapped, except the two baoxiao rows, which open the baoxiao screen
 * through AppHelper. The fixed rows always fill indices 0 to 3, and removeExtraItems depends on
 * that.
 */
package com.brarara.qianji.statistics.bill.ui.summary;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.ui.dialog.ViewAnimUtils;

import com.brarara.qianji.AppHelper;
import com.brarara.qianji.R;
import com.brarara.qianji.app.theme.ThemeColors;
import com.brarara.qianji.statistics.bill.bean.BillStatistics;
import com.gartedor.easyandroid.ui.pulltorefresh.BaseViewHolder;

import java.util.ArrayList;
import java.util.Iterator;

public final class SummaryAdapter extends RecyclerView.Adapter<BaseViewHolder> {
    /**
     * Read by the toggle row's holder at bind time and flipped by the toggle's click handler.
     */
    private boolean expanded;
    private final ArrayList<SummaryItem> items;
    /**
     * Read at click time, so it may be null; taps then do nothing unless the row has its own
     * action.
     */
    private OnSummaryActionListener listener;

    /**
     * Without a listener, only the toggle and the two baoxiao rows react to taps.
     */
    public SummaryAdapter(BillStatistics billStatistics, boolean expanded) {
        this(billStatistics, expanded, null);
    }

    public SummaryAdapter(final BillStatistics billStatistics, boolean expanded, OnSummaryActionListener listener) {
        this.expanded = expanded;
        this.listener = listener;
        this.items = new ArrayList();
        if (!this.items.isEmpty()) {
            this.items.clear();
        }
        // Each row captures billStatistics, so callbacks receive the same totals the list was
        // built from.
        this.items.add(new SummaryItem(R.string.spend, billStatistics.getAllSpend(), new View.OnClickListener() {

            @Override
            public final void onClick(View view) {
                OnSummaryActionListener callback = SummaryAdapter.this.listener;
                if (callback != null) {
                    callback.onSpend(billStatistics);
                }
            }
        }, false, -1));
        this.items.add(new SummaryItem(R.string.income, billStatistics.getAllIncome(), new View.OnClickListener() {

            @Override
            public final void onClick(View view) {
                OnSummaryActionListener callback = SummaryAdapter.this.listener;
                if (callback != null) {
                    callback.onIncome(billStatistics);
                }
            }
        }, false, -1));
        this.items.add(new SummaryItem(R.string.balance, billStatistics.getJieYu(), new View.OnClickListener() {

            @Override
            public final void onClick(View view) {
                OnSummaryActionListener callback = SummaryAdapter.this.listener;
                if (callback != null) {
                    callback.onJieY(billStatistics);
                }
            }
        }, false, -1));
        // A nonzero month average is shown; otherwise the day average takes the fourth slot, so
        // exactly one average row always exists. Both rows call onAverage.
        double monthAverageSpend = billStatistics.getMonthaveragespend();
        if (monthAverageSpend != 0.0) {
            this.items.add(new SummaryItem(R.string.avg_month_spend, monthAverageSpend, new View.OnClickListener() {

                @Override
                public final void onClick(View view) {
                    OnSummaryActionListener callback = SummaryAdapter.this.listener;
                    if (callback != null) {
                        callback.onAverage(billStatistics);
                    }
                }
            }, false, -1));
        } else {
            this.items.add(new SummaryItem(R.string.avg_day_spend, billStatistics.getDayaveragespend(), new View.OnClickListener() {

                @Override
                public final void onClick(View view) {
                    OnSummaryActionListener callback = SummaryAdapter.this.listener;
                    if (callback != null) {
                        callback.onAverage(billStatistics);
                    }
                }
            }, false, -1));
        }
        // The toggle does not exist yet, so extras are appended. When hasMoreItems is false this
        // adds nothing, since both methods use the same positive checks.
        if (this.expanded) {
            this.addExtraItems(billStatistics, false);
        }
        // The toggle passes title -1 and value 0 because IconViewHolder binds only the expanded
        // flag. Its more flag selects the icon layout in getItemViewType.
        if (this.hasMoreItems(billStatistics)) {
            this.items.add(new SummaryItem(-1, 0.0, new View.OnClickListener() {

                @Override
                public final void onClick(View view) {
                    OnSummaryActionListener callback = SummaryAdapter.this.listener;
                    if (callback != null) {
                        callback.onExpand();
                    }
                    SummaryAdapter summaryAdapter = SummaryAdapter.this;
                    // Flipped before items change and before the toggle is rebound, so
                    // IconViewHolder.bind reads the new state.
                    summaryAdapter.expanded = !summaryAdapter.expanded;
                    if (SummaryAdapter.this.expanded) {
                        // Extras go in ahead of the toggle; the insert position is the toggle's
                        // old index.
                        int startPosition = SummaryAdapter.this.addExtraItems(billStatistics, true);
                        // The count passed is the number of items actually inserted.
                        SummaryAdapter.this.notifyItemRangeInserted(startPosition - 1, SummaryAdapter.this.items.size() - startPosition);
                        // The toggle now sits at the last index, after the inserted extras.
                        SummaryAdapter.this.notifyItemChanged(SummaryAdapter.this.items.size() - 1);
                    } else {
                        // Example: with three extras the size goes from 8 to 5, so the removed
                        // count oldSize - size is 3.
                        int oldSize = SummaryAdapter.this.removeExtraItems();
                        // After removal the size is 5 (four fixed items plus the toggle), so this
                        // notifies from position 4 for the removed extras.
                        SummaryAdapter.this.notifyItemRangeRemoved(SummaryAdapter.this.items.size() - 1, oldSize - SummaryAdapter.this.items.size());
                        // Position size - 1 is the toggle's new index 4.
                        SummaryAdapter.this.notifyItemChanged(SummaryAdapter.this.items.size() - 1);
                    }
                }

            }, true, -1));
        }
    }

    // beforeLast inserts the item ahead of the trailing "more" item
    private final void addItem(SummaryItem summaryItem, boolean beforeLast) {
        // Example: with items spend, income, balance, average and toggle, size 5 puts the new item
        // at index 4 and shifts the toggle to 5. Later calls keep the extras in the order they
        // were added.
        if (beforeLast) {
            int size = this.items.size();
            this.items.add(size - 1, summaryItem);
        } else {
            this.items.add(summaryItem);
        }
    }

    // returns the item count before the extra items were added
    private final int addExtraItems(BillStatistics billStatistics, boolean beforeLast) {
        // Each extra is added only when its total is above zero, so a zero or negative total
        // produces no row. If nothing is added, the returned start equals the new size.
        int startPosition = this.items.size();
        if (billStatistics.getTotaltransfer() > 0.0) {
            this.addItem(new SummaryItem(R.string.transfer, billStatistics.getTotaltransfer(), new View.OnClickListener() {

                @Override
                public final void onClick(View view) {
                    OnSummaryActionListener callback = SummaryAdapter.this.listener;
                    if (callback != null) {
                        callback.onTransfer();
                    }
                }
            }, false, -1), beforeLast);
        }
        if (billStatistics.getTotalCreditHuanKuan() > 0.0) {
            this.addItem(new SummaryItem(R.string.statistics_credit_huankuan, billStatistics.getTotalCreditHuanKuan(), new View.OnClickListener() {

                @Override
                public final void onClick(View view) {
                    OnSummaryActionListener callback = SummaryAdapter.this.listener;
                    if (callback != null) {
                        callback.onCreditHuanKuan();
                    }
                }
            }, false, -1), beforeLast);
        }
        // The fee row is the only one given a color, the theme's spend color; every other row
        // passes -1.
        if (billStatistics.getTotaltransfee() > 0.0) {
            this.addItem(new SummaryItem(R.string.handlerfee, billStatistics.getTotaltransfee(), new View.OnClickListener() {

                @Override
                public final void onClick(View view) {
                    OnSummaryActionListener callback = SummaryAdapter.this.listener;
                    if (callback != null) {
                        callback.onTransFee();
                    }
                }
            }, false, ThemeColors.getSpendColor()), beforeLast);
        }
        if (billStatistics.getTotalbaoxiao() > 0.0) {
            this.addItem(new SummaryItem(R.string.statistics_baoxiao, billStatistics.getTotalbaoxiao(), new View.OnClickListener() {

                @Override
                public final void onClick(View view) {
                    // Bypasses the listener and passes 0 here and 1 for the income row.
                    AppHelper.gotoBaoXiao(view.getContext(), 0);
                }
            }, false, -1), beforeLast);
        }
        if (billStatistics.getTotalbaoxiaoIncome() > 0.0) {
            this.addItem(new SummaryItem(R.string.statistics_baoxiao_income, billStatistics.getTotalbaoxiaoIncome(), new View.OnClickListener() {

                @Override
                public final void onClick(View view) {
                    AppHelper.gotoBaoXiao(view.getContext(), 1);
                }
            }, false, -1), beforeLast);
        }
        return startPosition;
    }

    // keeps the first four items and the trailing "more" item; returns the count before removal
    private final int removeExtraItems() {
        // size is fixed before the loop, so index is compared with the original last position, the
        // toggle. Example: with 8 items, indices 4, 5 and 6 are removed through the iterator,
        // which avoids index shifts during removal.
        int oldSize = this.items.size();
        int size = this.items.size();
        Iterator iterator = this.items.iterator();
        int index = 0;
        while (iterator.hasNext()) {
            iterator.next();
            if (index >= 4 && index != size - 1) {
                iterator.remove();
            }
            ++index;
        }
        return oldSize;
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public int getItemViewType(int position) {
        SummaryItem summaryItem = this.items.get(position);
        if (summaryItem.isMore()) {
            return R.layout.item_summary_icon_view;
        }
        return R.layout.item_summary_view;
    }

    public final boolean hasMoreItems(BillStatistics billStatistics) {
        // Must match the checks in addExtraItems; otherwise a toggle could appear that inserts
        // nothing when tapped.
        return billStatistics.getTotaltransfer() > 0.0 || billStatistics.getTotaltransfee() > 0.0 || billStatistics.getTotalCreditHuanKuan() > 0.0 || billStatistics.getTotalbaoxiao() > 0.0 || billStatistics.getTotalbaoxiaoIncome() > 0.0;
    }

    @Override
    public void onBindViewHolder(BaseViewHolder baseViewHolder, int position) {
        final SummaryItem summaryItem = this.items.get(position);
        if (baseViewHolder instanceof SummaryViewHolder) {
            ((SummaryViewHolder)baseViewHolder).bind(summaryItem.getTitleRes(), summaryItem.getValue(), summaryItem.getColor());
        } else if (baseViewHolder instanceof IconViewHolder) {
            ((IconViewHolder)baseViewHolder).bind(this.expanded);
        }
        // A new listener is set at every bind because holders are recycled across positions. It
        // delegates to the item's own listener, which may be null.
        baseViewHolder.itemView.setOnClickListener(new View.OnClickListener() {

            @Override
            public final void onClick(View view) {
                View.OnClickListener onClick = summaryItem.getOnClick();
                if (onClick != null) {
                    onClick.onClick(view);
                }
            }
        });
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = ViewAnimUtils.inflateForHolder(parent, viewType);
        // Every other view type, which here can only be the icon layout, gets an IconViewHolder.
        if (viewType == R.layout.item_summary_view) {
            return new SummaryViewHolder(view);
        }
        return new IconViewHolder(view);
    }

    /**
     * Immutable description of one row. The more flag marks the toggle row, and color is passed on
     * to SummaryViewHolder.bind.
     */
    public static final class SummaryItem {
        private final int color;
        private final View.OnClickListener listener;
        private final boolean more;
        private final int titleRes;
        private final double value;

        public SummaryItem(int titleRes, double value, View.OnClickListener onClickListener, boolean more, int color) {
            this.titleRes = titleRes;
            this.value = value;
            this.listener = onClickListener;
            this.more = more;
            this.color = color;
        }

        public final int getColor() {
            return this.color;
        }

        public final View.OnClickListener getOnClick() {
            return this.listener;
        }

        public final int getTitleRes() {
            return this.titleRes;
        }

        public final double getValue() {
            return this.value;
        }

        public final boolean isMore() {
            return this.more;
        }

    }

    /**
     * Callbacks for taps on summary rows. The spend, income, balance and average rows pass the
     * whole BillStatistics; the transfer, credit huankuan, fee and expand callbacks take no
     * argument.
     */
    public static interface OnSummaryActionListener {
        public void onAverage(BillStatistics statistics);

        public void onCreditHuanKuan();

        public void onExpand();

        public void onIncome(BillStatistics statistics);

        public void onJieY(BillStatistics statistics);

        public void onSpend(BillStatistics statistics);

        public void onTransFee();

        public void onTransfer();
    }

}

/*
 * Shows bills grouped by day. Up to three optional rows come before them, in this order: a budget
 * card or a VIP guide, a daily statistics row, and a BaoXiao summary; a load-more footer comes
 * last. getDataCount adds these rows, getOtherItemViewType decides which one a position is, and
 * getPosOfList takes them off again so that bindItem lands on the right list entry. All three must
 * test the same conditions. setBudget, setShowVipGuide and setDailyStat change those conditions,
 * but only setDailyStat notifies the adapter itself. The calendar supplies the year and month
 * handed to the daily statistics and budget rows.
 */
package com.brarara.qianji.ui.bill.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.brarara.qianji.R;
import com.brarara.qianji.budget.BudgetManageViewHolder;
import com.brarara.qianji.bill.group.DayBillGroup;
import com.brarara.qianji.bill.group.GroupedBillList;
import com.brarara.qianji.data.model.Budget;
import com.brarara.qianji.statistics.bill.bean.DailyStatList;
import com.brarara.qianji.ui.bill.adapter.holder.BaoXiaoSumViewHolder;
import com.brarara.qianji.ui.bill.adapter.holder.BillItemViewHolder;
import com.brarara.qianji.ui.bill.adapter.holder.StatHeaderViewHolder;
import com.brarara.qianji.ui.bill.adapter.holder.TotalStatViewHolder;
import com.brarara.qianji.ui.bill.adapter.holder.VipGuideViewHolder;
import com.gartedor.easyandroid.ui.pulltorefresh.BaseViewHolder;

import app.ui.dialog.CollectionUtils;
import app.ui.dialog.ViewAnimUtils;
import app.ui.empty.ItemHolder;

import java.util.Calendar;

public class BudgetBillAdapter extends BaseBillAdapter<DayBillGroup> {
    private Budget budget;
    private Calendar calendar;
    private DailyStatList dailyStat;
    /**
     * Stays -1 until setDailyStat is called; any value of zero or below keeps the daily statistics
     * row hidden.
     */
    private int dailyStatDays = -1;
    private boolean showBudget = false;
    private boolean showBaoXiao = false;
    private boolean showVipGuide = false;

    public BudgetBillAdapter(GroupedBillList<DayBillGroup> groupedBillList, boolean showBaoXiao, Calendar calendar) {
        super(groupedBillList, true);
        this.showBaoXiao = showBaoXiao;
        this.calendar = calendar;
    }

    private int getBaoXiaoPosition() {
        int headerCount = getHeaderCount();
        // Example: with no headers, the budget shown and daily statistics shown, the budget is at
        // 0, the daily statistics at 1, so BaoXiao lands at 2.
        if (hasBudget() || this.showVipGuide) {
            headerCount++;
        }
        return hasDailyStat() ? headerCount + 1 : headerCount;
    }

    private int getDailyStatPosition() {
        // One row below the budget or VIP guide row when either is shown, otherwise the first data
        // position.
        return (!hasBudget() && !this.showVipGuide) ? getHeaderCount() : getHeaderCount() + 1;
    }

    private boolean hasBaoXiao() {
        // Needs both the constructor flag and BaoXiao amounts in the list.
        return this.showBaoXiao && this.billList.hasBaoXiao();
    }

    private boolean hasBudget() {
        return this.showBudget;
    }

    private boolean hasDailyStat() {
        DailyStatList dailyStatList;
        // Shown only for a positive day count and a non-null statistic whose dayStatList passes
        // CollectionUtils.notEmpty.
        return this.dailyStatDays > 0 && (dailyStatList = this.dailyStat) != null && CollectionUtils.notEmpty(dailyStatList.dayStatList);
    }

    @Override
    public int getDataCount() {
        int dataCount = super.getDataCount();
        // The budget/VIP row and the daily statistics row are added only when the base count is
        // already positive, while the BaoXiao row is added without that check; example: 10 entries
        // plus footer give 11, the budget makes 12, the daily statistics 13, and BaoXiao 14.
        if (dataCount > 0 && (hasBudget() || this.showVipGuide)) {
            dataCount++;
        }
        if (dataCount > 0 && hasDailyStat()) {
            dataCount++;
        }
        return hasBaoXiao() ? dataCount + 1 : dataCount;
    }

    @Override
    public int getOtherItemViewType(int position) {
        if (isFooterPosition(position)) {
            return R.layout.list_loadmore_item;
        }
        // The budget is tested before the VIP guide, and both claim getHeaderCount, so when both
        // flags are on the budget card takes that position.
        if (getPosOfBudget() == position) {
            return R.layout.listheader_bill_budget;
        }
        if (getPosOfVipGuide() == position) {
            return R.layout.listheader_vip_guide;
        }
        if (hasDailyStat() && getDailyStatPosition() == position) {
            return R.layout.listitem_bill_header_daystat;
        }
        if (hasBaoXiao() && getBaoXiaoPosition() == position) {
            return R.layout.listitem_bx_summary;
        }
        // Any position not claimed above is a list entry: a day group header or a bill.
        return this.billList.getItem(getPosOfList(position)).isGroup() ? R.layout.listitem_bill_day_sum : R.layout.list_bill_item;
    }

    public int getPosOfBudget() {
        if (hasBudget()) {
            return getHeaderCount();
        }
        // -1 never equals an adapter position, so the view type test falls through when the budget
        // is hidden.
        return -1;
    }

    @Override
    public int getPosOfList(int adapterPosition) {
        int posOfList = super.getPosOfList(adapterPosition);
        // Each row shown ahead of the list shifts indices by one, so with the budget, daily
        // statistics and BaoXiao all shown, up to three are taken off the base mapping.
        int listPosition = (hasBudget() || this.showVipGuide) ? posOfList - 1 : posOfList;
        if (hasDailyStat()) {
            listPosition--;
        }
        return hasBaoXiao() ? listPosition - 1 : listPosition;
    }

    public int getPosOfVipGuide() {
        if (this.showVipGuide) {
            return getHeaderCount();
        }
        return -1;
    }

    @Override
    public void onBindOtherViewHolder(BaseViewHolder baseViewHolder, int position) {
        int otherItemViewType = getOtherItemViewType(position);
        // The footer has nothing to bind.
        if (otherItemViewType == R.layout.list_loadmore_item) {
            return;
        }
        // BaoXiao totals are read from the list at bind time; the daily statistics get the month
        // as 1 to 12 because Calendar.MONTH counts from 0; the VIP guide row binds no data.
        if (otherItemViewType == R.layout.listitem_bx_summary) {
            bindBaoXiao((BaoXiaoSumViewHolder) baseViewHolder, this.billList.getTotalBaoxiao(), this.billList.getNotBaoxiao());
        } else if (otherItemViewType == R.layout.listitem_bill_header_daystat) {
            ((StatHeaderViewHolder) baseViewHolder).bindDailyStat(this.dailyStat, this.dailyStatDays, this.calendar.get(Calendar.YEAR), this.calendar.get(Calendar.MONTH) + 1);
        } else if (otherItemViewType == R.layout.listheader_vip_guide) {
        } else {
            if (otherItemViewType == R.layout.listheader_bill_budget) {
                BudgetManageViewHolder budgetManageViewHolder = (BudgetManageViewHolder) baseViewHolder;
                budgetManageViewHolder.bind(this.budget, this.calendar);
                budgetManageViewHolder.itemView.setOnClickListener(view -> {
                    // The listener is read at click time, so one set after binding still gets the
                    // tap.
                    BillAdapterListener<DayBillGroup> adapterListener = this.listener;
                    if (adapterListener != null) {
                        adapterListener.onBudgetClick(view, budgetManageViewHolder.getAdapterPosition());
                    }
                });
                // Returns so that bindItem never treats the budget row as a list entry.
                return;
            }
            bindItem(baseViewHolder, position);
        }
    }

    @Override
    public BaseViewHolder onCreateOtherViewHolder(ViewGroup viewGroup, int viewType) {
        // Each view type is a layout id, and that id both inflates the view and picks the holder;
        // an unmatched type gives null.
        View inflateForHolder = ViewAnimUtils.inflateForHolder(viewGroup, viewType);
        if (viewType != R.layout.list_bill_item) {
            if (viewType != R.layout.listheader_bill_budget) {
                if (viewType != R.layout.listheader_vip_guide) {
                    if (viewType != R.layout.listitem_bill_day_sum) {
                        if (viewType != R.layout.listitem_bill_header_daystat) {
                            if (viewType != R.layout.listitem_bx_summary) {
                                return viewType != R.layout.list_loadmore_item ? null : new ItemHolder(inflateForHolder);
                            }
                            return new BaoXiaoSumViewHolder(inflateForHolder);
                        }
                        return new StatHeaderViewHolder(inflateForHolder);
                    }
                    return new TotalStatViewHolder(inflateForHolder);
                }
                return new VipGuideViewHolder(inflateForHolder);
            }
            return new BudgetManageViewHolder(inflateForHolder);
        }
        return new BillItemViewHolder(inflateForHolder);
    }

    public void setBudget(Budget budget, boolean showBudget) {
        this.budget = budget;
        // Sends no notification; the caller refreshes, since the row count and positions may
        // change.
        this.showBudget = showBudget;
    }

    public void setDailyStat(int dailyStatDays, DailyStatList dailyStatList, boolean refresh) {
        // Read before the fields change so that the test below compares the old state against the
        // new one.
        boolean hadDailyStat = hasDailyStat();
        this.dailyStatDays = dailyStatDays;
        this.dailyStat = dailyStatList;
        if (refresh) {
            // Refreshes just the daily stat row instead of the whole list, unless the row appears
            // or goes, which shifts the rows below it.
            if (hadDailyStat != hasDailyStat()) {
                notifyDataSetChanged();
            } else {
                notifyItemChanged(getDailyStatPosition());
            }
        }
    }

    public void setShowVipGuide(boolean showVipGuide) {
        // Sends no notification, although it changes getDataCount; the caller must refresh.
        this.showVipGuide = showVipGuide;
    }

    private void bindBaoXiao(BaoXiaoSumViewHolder baoXiaoSumViewHolder, double totalBaoxiao, double notBaoxiao) {
        baoXiaoSumViewHolder.bind(totalBaoxiao, notBaoxiao);
        // The click reports the total captured at bind time, not a fresh read from the list.
        baoXiaoSumViewHolder.itemView.setOnClickListener(view -> {
            BillAdapterListener<DayBillGroup> adapterListener = this.listener;
            if (adapterListener != null) {
                adapterListener.onBaoXiaoClicked(view, totalBaoxiao);
            }
        });
    }

    @Override
    protected void bindGroupViewHolder(RecyclerView.ViewHolder holder, DayBillGroup dayBillGroup) {
        // A null group leaves the holder as it was.
        if (dayBillGroup == null) {
            return;
        }
        TotalStatViewHolder totalStatViewHolder = (TotalStatViewHolder) holder;
        totalStatViewHolder.bind(dayBillGroup);
        totalStatViewHolder.itemView.setOnClickListener(view -> {
            BillAdapterListener<DayBillGroup> adapterListener = this.listener;
            if (adapterListener != null) {
                adapterListener.onBillDayClicked(view, dayBillGroup, totalStatViewHolder.getAdapterPosition());
            }
        });
    }
}

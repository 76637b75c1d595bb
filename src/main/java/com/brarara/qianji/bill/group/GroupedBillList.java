/*
 * Keeps a raw bill list and derives from it a flat item list in which each group header is
 * followed by its bills, along with list-wide totals and per-category stats. Every mutator (add,
 * append, change, remove, clear, setBillList, sort) ends in rebuild. rebuild zeroes the totals and
 * sorts the bills when sorting is enabled. It then walks them once, asking the subclass's
 * isSameGroup whether each bill continues the open group and buildNewGroup for a new header,
 * writes each closed group's totals, and notifies the listener. accountId decides which transfer,
 * credit and debt amounts count as money into or out of the groups.
 */
package com.brarara.qianji.bill.group;

import app.ui.dialog.ArithUtils;
import com.brarara.qianji.data.StatSet;
import com.brarara.qianji.data.model.Bill;
import com.brarara.qianji.data.model.BillStatItem;
import com.brarara.qianji.data.model.Category;
import com.brarara.qianji.statistics.bill.bean.CategoryStat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * 带分组功能的账单列表基类。
 *
 * <p>该类提供了 Bill 的增删改、排序等操作，同时按照 {@code BillGroup} 的规则自动生成分组数据，
 * 并通过 {@link DataChangeListener} 通知外部视图刷新。</p>
 *
 * <p>子类应通过 {@link #buildNewGroup(long)} 创建相应的组实例，
 * 并实现 {@link #isSameGroup(long, long)} 来决定两个时间戳是否位于同一组。
 * 可选的 {@link #onBillProcessed(Bill)} 让子类在统计过程中添加额外逻辑。</p>
 *
 * <p>注意此处大量字段用于累计当前所有账单/分组的总额，重置时需要调用 {@link #clearTotals()}。</p>
 *
 * @param <T> 组类型，必须继承 {@link BillGroup}
 */
public abstract class GroupedBillList<T extends BillGroup> implements BillStore {
    /**
     * 用于接收数据改变通知的回调。
     *
     * <p>在子类或外部通过 {@link #setCallback(DataChangeListener)} 注册，
     * 每当 {@link #rebuild} 完成后会调用 {@link #notifyDataChanged()}。</p>
     */
    public interface DataChangeListener {
        /**
         * Called at the end of every rebuild, including one that empties the list.
         */
        void onDataChanged();
    }

    /** 允许外部监听分组数据变化。 */
    private DataChangeListener callback;

    /** 所有原始账单列表。 */
    protected final List<Bill> bills = new ArrayList<>();
    /** 分组之后的显示项，包括分组头和账单。 */
    protected final List<BillItem<T>> items = new ArrayList<>();

    /**
     * When false, rebuild keeps the bills in their current order and any comparator passed to sort
     * or setBillList is ignored.
     */
    private boolean sortEnabled = true;

    // 缓存的各类合计金额，在 clearTotals 中清零
    protected double totalIncome;
    /**
     * totalSpend excludes transfer fees, which are kept in totalTransFee; getTotalSpend adds the
     * two.
     */
    protected double totalSpend;
    protected double totalTransFee;
    protected double totalBaoxiao;
    /** 已被报销的总额。 */
    protected double totalBaoxiaoed;
    /** 尚未报销的金额。 */
    protected double notBaoxiao;

    /**
     * Account whose in and out flows the group totals describe. A value of 0 or less makes
     * transfers and credit repayments count only their fees, and debt bills match only an id equal
     * to this value.
     */
    private final long accountId;

    /**
     * 每个分类对应的统计信息，键为分类 ID。
     */
    private final HashMap<Long, CategoryStat> categoryStats = new HashMap<>();

    public GroupedBillList(long accountId) {
        this.accountId = accountId;
    }

    /**
     * 添加单条账单并重新分组。
     *
     * @param bill 新账单，可能为 {@code null}
     * @return 受影响的项在列表中的索引；若未变化返回 -1
     */
    @Override
    public int add(Bill bill) {
        // A null bill returns -1 without rebuilding.
        if (bill == null) {
            return -1;
        }
        // A bill already present by equality is ignored with -1 and no rebuild; otherwise the
        // result is the bill's position in items after regrouping, counting header rows.
        if (!bills.contains(bill)) {
            bills.add(bill);
            return regroupAround(bill);
        }
        return -1;
    }

    /** 追加一组账单并重新分组。 */
    @Override
    public final void append(List<Bill> bs) {
        if (bs == null || bs.isEmpty()) {
            return;
        }
        // Bills already present are skipped, including repeats inside bs once the first copy is
        // added; one rebuild covers the whole batch and returns no index.
        for (Bill bill : bs) {
            if (!bills.contains(bill)) {
                bills.add(bill);
            }
        }
        regroupAround(null);
    }

    /**
     * 更新一条已存在的账单。
     *
     * @param bill 要更新的账单
     * @return 在 {@link #items} 中的位置，失败返回 -1
     */
    @Override
    public int change(Bill bill) {
        // An empty list or a null bill gives -1 without rebuilding.
        if (countOfBills() == 0 || bill == null) {
            return -1;
        }
        // The stored bill with the same id stays in the list and takes the new values through
        // clone. The rebuild then finds the row by id, or returns -1 when no bill has that id.
        for (Bill item : bills) {
            if (item != null && item.getBillid() == bill.getBillid()) {
                item.clone(bill);
                break;
            }
        }
        return regroupAround(bill);
    }

    public final void clear() {
        // Rebuilding an empty list zeroes the totals, empties items and still notifies the
        // listener.
        bills.clear();
        regroupAround(null);
    }

    public boolean contains(Bill bill) {
        return bills.contains(bill);
    }

    public int count() {
        // Counts header rows as well as bills, so this is the size of the list getItem indexes.
        return items.size();
    }

    public int countOfBills() {
        return bills.size();
    }

    public List<Bill> getBillList() {
        // Returns the live list; changing it directly leaves items and totals stale until the next
        // mutator rebuilds.
        return bills;
    }

    public HashMap<Long, CategoryStat> getCategoryStats() {
        // Filled by rebuild, cleared by clearTotals, and keyed by category id.
        return categoryStats;
    }

    public BillItem<T> getItem(int pos) {
        // Throws IndexOutOfBoundsException outside 0 to count() - 1.
        return items.get(pos);
    }

    public double getNotBaoxiao() {
        return notBaoxiao;
    }

    public double getTotalBaoxiao() {
        return totalBaoxiao;
    }

    public double getTotalIncome() {
        return totalIncome;
    }

    public double getTotalSpend() {
        // Spend plus transfer fees: 50 spent and 1.5 in fees gives 51.5.
        return ArithUtils.plus(totalSpend, totalTransFee);
    }


    /**
     * @return 列表中是否存在报销账单。
     */
    public boolean hasBaoXiao() {
        // Only isBaoXiao bills add to totalBaoxiao, so this is true when their summed money is
        // above 0.
        return totalBaoxiao > 0;
    }

    /**
     * 从列表中删除一条账单并重新构建索引。
     *
     * @param bill 要删除的账单
     * @return 删除前在 {@link #items} 中对应的位置，或 -1（未找到或为空）
     */
    @Override
    public int remove(Bill bill) {
        // An empty list returns -1 at once; otherwise bill must be non-null, because its id is
        // read in the scan.
        if (countOfBills() == 0) {
            return -1;
        }
        boolean find = false;
        int index = -1;
        // index counts header rows too, so it is the bill's position in items before the rebuild;
        // the second bill under the first header gives 2.
        for (BillItem<T> item : items) {
            index++;
            if (item.isBill() && item.bill.getBillid() == bill.getBillid()) {
                find = true;
                break;
            }
        }
        if (!find) {
            return -1;
        }
        // The bill leaves bills by equality, and its row is dropped before rebuild recreates items
        // anyway; the returned index describes the layout before the rebuild.
        bills.remove(bill);
        items.remove(index);
        regroupAround(null);
        return index;
    }

    /**
     * 覆写当前的账单列表，丢弃原有分组数据并重建。
     */
    @Override
    public final void setBillList(List<Bill> bills) {
        // A null list leaves the contents empty; the rebuild uses the bills' natural order when
        // sorting is enabled.
        if (!this.bills.isEmpty()) {
            this.bills.clear();
        }
        if (bills != null) {
            this.bills.addAll(bills);
        }
        regroupAround(null);
    }

    /** 设置数据变化回调。 */
    public void setCallback(DataChangeListener callback) {
        this.callback = callback;
    }

    /** 开启或关闭账单排序。 */
    public void setSortList(boolean sortList) {
        this.sortEnabled = sortList;
    }

    /** 根据指定的比较器对 bills 排序并重新分组。 */
    public final void sort(Comparator<Bill> c) {
        // Sorts only when sortEnabled is true; otherwise this just regroups in the current order.
        rebuild(null, c);
    }

    /** 通知外部数据已经变化，用于刷新 UI。 */
    private void notifyDataChanged() {
        if (callback != null) {
            callback.onDataChanged();
        }
    }

    /**
     * 覆写当前的账单列表，按指定的比较器排序后重建分组。
     */
    public final void setBillList(List<Bill> bills, Comparator<Bill> comparator) {
        if (!this.bills.isEmpty()) {
            this.bills.clear();
        }
        if (bills != null) {
            this.bills.addAll(bills);
        }
        // Works like setBillList(List) but sorts with comparator, or in natural order when it is
        // null.
        rebuild(null, comparator);
    }

    /** 清空累计的各类金额合计，通常在重建前调用。 */
    protected void clearTotals() {
        // Subclasses that keep their own totals override this and call super, as DailyBillList
        // does.
        totalIncome = 0;
        totalSpend = 0;
        totalBaoxiao = 0;
        totalBaoxiaoed = 0;
        notBaoxiao = 0;
        totalTransFee = 0;
        categoryStats.clear();
    }

    /**
     * 判断两个时间戳是否应该放在同一分组。
     *
     * 子类需要实现自己的分组逻辑，例如按月、按天、按周期等。
     *
     * @param last 上一条账单的时间戳；若为 -1 表示还没有上一条账单
     * @param time 当前账单的时间戳
     * @return 如果应当划分到同一分组
     */
    protected abstract boolean isSameGroup(long last, long time);

    /**
     * 根据起始时间构建一个新的分组实例。
     *
     * @param timeInSec 该组第一条账单的秒级时间戳
     * @return 对应的分组对象
     */
    protected abstract T buildNewGroup(long timeInSec);

    /**
     * 在处理单条账单完成后回调，允许子类添加自定义统计。
     *
     * @param bill 刚处理完的账单
     */
    protected void onBillProcessed(Bill bill) {

    }

    /**
     * 在修改一条账单后重新构建分组结构。
     *
     * @param bill 参与变动的账单，可为空
     * @return 该账单在 {@link #items} 中的索引
     */
    private int regroupAround(Bill bill) {
        // A null comparator makes rebuild use the bills' natural ordering.
        return rebuild(bill, null);
    }

    private void accumulateCategory(Category category, double amount) {
        if (category == null) {
            return;
        }
        // The first amount for a category creates its CategoryStat. Parent categories add to the
        // self value and other categories add to spend or income by their own type; a category
        // that is neither is only registered.
        CategoryStat stat = categoryStats.get(category.getId());
        if (stat == null) {
            stat = new CategoryStat();
            stat.category = category;
            categoryStats.put(category.getId(), stat);
        }
        if (category.isParentCategory()) {
            stat.addSelfValue(amount);
        } else if (category.isSpend()) {
            stat.addSpend(amount);
        } else if (category.isIncome()) {
            stat.addIncome(amount);
        }
    }

    /**
     * 将传入的账单列表按时间分组后存入 {@link #items}。
     *
     * @param currentBill  与本次操作相关的账单，用于计算索引
     * @param currentComp  可选的自定义比较器，如果为空使用默认排序
     * @return              与 {@code currentBill} 对应 {@link #items} 的位置，未找到时为 -1
     */
    private int rebuild(Bill currentBill, Comparator<Bill> currentComp) {
        // Totals are zeroed before the empty check, so an empty list reports all zeros.
        clearTotals();
        if (countOfBills() == 0) {
            items.clear();
            notifyDataChanged();
            return -1;
        }

        int index = -1;
        // The sort and the walk run while holding the bills monitor.
        synchronized (bills) {
            if (sortEnabled) {
                if (currentComp != null) {
                    Collections.sort(bills, currentComp);
                } else {
                    // Natural ordering relies on Bill being Comparable.
                    Collections.sort(bills);
                }
            }

            items.clear();

            // itemIndex is the position of the last added row, counting headers; the Temp
            // accumulators hold the open group's totals and are reset whenever a new header
            // starts.
            int itemIndex = -1;
            T tempItem = null;
            Bill billTemp = null;
            // -1 marks that no bill has been seen yet; subclasses receive it as last for the first
            // bill.
            long lastTime = -1;
            double totalInTemp = 0;
            double totalIncomeTemp = 0;
            double totalTransInTemp = 0;
            double totalBaoxiaoInTemp = 0;
            double totalBaoxiaoTemp = 0;
            double totalCreditInTemp = 0;
            double totalZhaiwuDebtTemp = 0;
            double totalZhaiwuShouKuanTemp = 0;

            double totalOutTemp = 0;
            double totalSpendTemp = 0;
            double totalTransOutTemp = 0;
            double totalBaoxiaoOutTemp = 0;
            double totalCreditOutTemp = 0;
            double totalZhaiwuLoanTemp = 0;
            double totalZhaiwuHuanKuanTemp = 0;

            double totalTransFeeTemp = 0;
            int billCount = 0;
            for (Bill bill : bills) {
                if (bill == null) {
                    continue;
                }
                // A false answer closes the open group: its totals are copied into it, the
                // previous bill is flagged last in its group, and a header built from this bill's
                // time is added. A subclass that answers true for the first bill never gets a
                // header.
                if (isSameGroup(lastTime, bill.timeInSec) == false) {
                    if (tempItem != null) {
                        tempItem.totalIn = totalInTemp;
                        tempItem.totalIncome = totalIncomeTemp;
                        tempItem.totalTransIn = totalTransInTemp;
                        tempItem.totalBaoxiao = totalBaoxiaoTemp;
                        tempItem.totalBaoxiaoIn = totalBaoxiaoInTemp;
                        tempItem.totalCreditIn = totalCreditInTemp;
                        tempItem.totalZhaiwuDebt = totalZhaiwuDebtTemp;
                        tempItem.totalZhaiwuShouKuan = totalZhaiwuShouKuanTemp;
                        tempItem.totalZhaiwuLixiIncome = 0;

                        tempItem.totalOut = totalOutTemp;
                        tempItem.totalSpend = totalSpendTemp;
                        tempItem.totalTransOut = totalTransOutTemp;
                        tempItem.totalBaoxiaoOut = totalBaoxiaoOutTemp;
                        tempItem.totalCreditOut = totalCreditOutTemp;
                        tempItem.totalZhaiwuLoan = totalZhaiwuLoanTemp;
                        tempItem.totalZhaiwuHuanKuan = totalZhaiwuHuanKuanTemp;
                        tempItem.totalZhaiwuLixiSpend = 0;

                        tempItem.totalTransFee = totalTransFeeTemp;

                        // Subclasses may override setBillCount; the base class ignores the count.
                        tempItem.setBillCount(billCount);
                    }
                    if (billTemp != null) {
                        billTemp.isLastInGroup = true;
                    }
                    // Bills on day 1, day 1 and day 2 in a daily list give items header, bill,
                    // bill, header, bill, with itemIndex ending at 4.
                    tempItem = buildNewGroup(bill.timeInSec);
                    items.add(new BillItem<>(tempItem));
                    itemIndex++;

                    totalInTemp = 0;
                    totalIncomeTemp = 0;
                    totalTransInTemp = 0;
                    totalBaoxiaoTemp = 0;
                    totalBaoxiaoInTemp = 0;
                    billCount = 0;
                    totalCreditInTemp = 0;
                    totalZhaiwuDebtTemp = 0;
                    totalZhaiwuShouKuanTemp = 0;

                    totalOutTemp = 0;
                    totalSpendTemp = 0;
                    totalTransOutTemp = 0;
                    totalBaoxiaoOutTemp = 0;
                    totalCreditOutTemp = 0;
                    totalZhaiwuLoanTemp = 0;
                    totalZhaiwuHuanKuanTemp = 0;

                    totalTransFeeTemp = 0;
                } else {
                    if (billTemp != null) {
                        // Flags are rewritten on every pass, so a bill that was last in its group
                        // before a change is corrected here.
                        billTemp.isLastInGroup = false;
                    }
                }
                itemIndex++;
                items.add(new BillItem<>(bill));
                lastTime = bill.timeInSec;
                billCount++;

                // Exactly one branch below applies per bill, checked in this order, so a bill
                // matching several tests counts under the first.
                double money = bill.getMoney();

                if (bill.isAllIncome()) {
                    // List-wide totals and the group's Temp totals grow together; income and spend
                    // also feed the category stats.
                    totalIncome += money;
                    totalIncomeTemp += money;
                    totalInTemp += money;
                    accumulateCategory(bill.getCategory(), money);
                } else if (bill.isAllSpend()) {
                    totalSpend += money;
                    totalSpendTemp += money;
                    totalOutTemp += money;
                    accumulateCategory(bill.getCategory(), money);

                } else if (bill.isBaoXiao()) {
                    totalBaoxiao += money;
                    totalBaoxiaoTemp += money;
                    // The reimbursable amount leaves this account only when the bill's asset is
                    // this account.
                    if (accountId == bill.getAssetid()) {
                        totalOutTemp += money;
                        totalBaoxiaoOutTemp += money;
                    }
                    if (bill.hasBaoXiaoed()) {
                        double baoXiaoedMoney = bill.getBaoxiaoedMoney();
                        totalBaoxiaoed += baoXiaoedMoney;
                        if (bill.getBaoXiaoAssetId() == accountId) {
                            totalInTemp += baoXiaoedMoney;
                            totalBaoxiaoInTemp += baoXiaoedMoney;
                        }
                        // A 100 reimbursable bill repaid 120 adds 20 income, one repaid 80 adds 20
                        // spend, and one repaid exactly 100 adds neither.
                        if (baoXiaoedMoney > money) { //报销所得
                            double shouru = ArithUtils.subtract(baoXiaoedMoney, money);
                            totalIncome += shouru;
                            totalIncomeTemp += shouru;
                            accumulateCategory(bill.getCategory(), shouru);
                        } else if (baoXiaoedMoney < money) { //报销亏损
                            double loss = ArithUtils.subtract(money, baoXiaoedMoney);
                            totalSpend += loss;
                            totalSpendTemp += loss;
                            accumulateCategory(bill.getCategory(), loss);
                        }
                    } else {
                        // Bills not yet repaid add their whole amount to notBaoxiao.
                        notBaoxiao += money;
                    }

                } else if (bill.isTransfer()) {
                    // For a specific account, money and fee count as out when the transfer leaves
                    // it, and money counts as in when it arrives; without one, only the fee is
                    // counted.
                    if (accountId > 0) {
                        if (bill.getFromid() == accountId) {
                            totalOutTemp += money;
                            totalTransOutTemp += money;
                            double transFee = bill.getTransFee();
                            if (transFee > 0) {
                                totalOutTemp += transFee;
                                totalTransFeeTemp += transFee;
                                totalTransFee += transFee;
                            }
                        } else if (bill.getTargetid() == accountId) {
                            totalInTemp += money;
                            totalTransInTemp += money;
                        }
                    } else {
                        double transFee = bill.getTransFee();
                        if (transFee > 0) {
                            totalTransFeeTemp += transFee;
                            totalTransFee += transFee;
                        }
                    }
                } else if (bill.isCreditHuanKuan()) {//信用卡还款
                    // Credit repayments follow the transfer rules but fill the credit totals.
                    if (accountId > 0) {
                        if (bill.getFromid() == accountId) {
                            totalOutTemp += money;
                            totalCreditOutTemp += money;
                            double transFee = bill.getTransFee();
                            if (transFee > 0) {
                                totalOutTemp += transFee;
                                totalTransFeeTemp += transFee;
                                totalTransFee += transFee;
                            }
                        } else if (bill.getTargetid() == accountId) {
                            totalInTemp += money;
                            totalCreditInTemp += money;
                        }
                    } else {
                        double transFee = bill.getTransFee();
                        if (transFee > 0) {
                            totalTransFeeTemp += transFee;
                            totalTransFee += transFee;
                        }
                    }

                } else if (bill.isZhaiwuDebt()) {
                    // Debt bills are matched against accountId without the positive check, and
                    // each kind adds to one side only.
                    if (bill.getTargetid() == accountId) {
                        totalInTemp += money;

                        totalZhaiwuDebtTemp += money;
                    }
                } else if (bill.isZhaiwuLoan()) {
                    if (bill.getFromid() == accountId) {
                        totalOutTemp += money;
                        totalZhaiwuLoanTemp += money;
                    }
                } else if (bill.isZhaiWuHuanKuan()) {
                    if (bill.getFromid() == accountId) {
                        totalOutTemp += money;
                        totalZhaiwuHuanKuanTemp += money;
                    }
                } else if (bill.isZhaiWuShouKuan()) {
                    if (bill.getTargetid() == accountId) {
                        totalInTemp += money;
                        totalZhaiwuShouKuanTemp += money;
                    }
                }

                // The match is by id, so the index is found even when currentBill is a different
                // instance from the stored one, as after change.
                if (currentBill != null) {
                    if (currentBill.getBillid() == bill.getBillid()) {
                        index = itemIndex;
                    }
                }

                // Called after this bill's totals are added and before it becomes the previous
                // bill.
                onBillProcessed(bill);
                billTemp = bill;
            }

            // The last group is closed here because no later bill triggers the boundary branch.
            if (tempItem != null) {
                tempItem.totalIn = totalInTemp;
                tempItem.totalIncome = totalIncomeTemp;
                tempItem.totalTransIn = totalTransInTemp;
                tempItem.totalBaoxiao = totalBaoxiaoTemp;
                tempItem.totalBaoxiaoIn = totalBaoxiaoInTemp;
                tempItem.totalCreditIn = totalCreditInTemp;
                tempItem.totalZhaiwuDebt = totalZhaiwuDebtTemp;
                tempItem.totalZhaiwuShouKuan = totalZhaiwuShouKuanTemp;
                tempItem.totalZhaiwuLixiIncome = 0;

                tempItem.totalOut = totalOutTemp;
                tempItem.totalSpend = totalSpendTemp;
                tempItem.totalTransOut = totalTransOutTemp;
                tempItem.totalBaoxiaoOut = totalBaoxiaoOutTemp;
                tempItem.totalCreditOut = totalCreditOutTemp;
                tempItem.totalZhaiwuLoan = totalZhaiwuLoanTemp;
                tempItem.totalZhaiwuHuanKuan = totalZhaiwuHuanKuanTemp;
                tempItem.totalZhaiwuLixiSpend = 0;

                tempItem.totalTransFee = totalTransFeeTemp;

                tempItem.setBillCount(billCount);
            }

            // The final bill is always last in its group.
            if (billTemp != null) {
                billTemp.isLastInGroup = true;
            }
        }

        // Listeners are told only after items and totals are complete.
        notifyDataChanged();
        return index;
    }

    /** The statistics of the bills (each as BillStatItem counts it), as the single-filter statistics screen shows them. */
    public StatSet getStat() {
        // Built fresh from bills on each call, in their current order, independent of grouping and
        // of accountId.
        StatSet stat = new StatSet();
        for (Bill bill : bills) {
            stat.copyFromBillStatItem(BillStatItem.Companion.fromBill(bill, null));
        }
        return stat;
    }

    /** The category totals of one category type (0 spend, 1 income). */
    public HashMap<Long, CategoryStat> getCategoryStats(int type) {
        HashMap<Long, CategoryStat> stats = new HashMap<>();
        for (CategoryStat stat : categoryStats.values()) {
            // The returned map is new but shares its CategoryStat objects with the cached map, so
            // a change to one stat shows in both.
            if (stat.category.getType() == type) stats.put(stat.category.getId(), stat);
        }
        return stats;
    }
}

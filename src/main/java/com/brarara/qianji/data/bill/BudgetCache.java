/*
 * Computes budget usage by combining stored budget rows with the bills in a date range.
 * listByMonth loads a period's budgets and hands them to processBudgetWithBills. That method sums
 * spend per parent category and overall, writes used and count onto each category budget and the
 * overall figures onto the full budget, and can add per-day spend from buildDayStatistics. A map
 * of parent categories lets sub-category bills roll up to their parent's budget. saveMonthBudgets
 * replaces one period's rows for a user and book.
 */
package com.brarara.qianji.data.bill;

import app.device.vendor.DateUtils;
import app.log.Logger;

import com.brarara.qianji.data.model.Bill;
import com.brarara.qianji.data.model.Budget;
import com.brarara.qianji.data.model.BudgetDao;
import com.brarara.qianji.data.model.Category;
import com.brarara.qianji.filter.filters.DateFilter;
import com.brarara.qianji.budget.api.BudgetListData;
import com.brarara.qianji.statistics.bill.bean.DatetimeSpend;
import com.brarara.qianji.db.AppDatabase;

import org.greenrobot.greendao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public class BudgetCache extends BaseDaoCache<BudgetDao, Budget> {

    @Override
    public BudgetDao getDao() {
        return AppDatabase.getDaoSession().getBudgetDao();
    }

    /**
     * The bulk delete does not detach already-loaded Budget entities from the DAO's identity
     * scope.
     */
    void deleteByCategoryId(long categoryId) {
        QueryBuilder<Budget> queryBuilder = dao.queryBuilder();
        queryBuilder.where(BudgetDao.Properties.CategoryId.eq(categoryId));
        queryBuilder.buildDelete().executeDeleteWithoutDetachingEntities();
    }

    public BudgetListData listByMonth(String userId, long scopeBookID, DateFilter filter, boolean setCategoryEntity, boolean getDaySpendStatistics) {
        // Clearing the identity scope makes the query build new Budget objects, which
        // processBudgetWithBills then mutates with used and count.
        dao.detachAll();

        QueryBuilder<Budget> builder = dao.queryBuilder();

        // A scope id of -1 also requires the owner to equal userId. Any other id selects every
        // budget of that book regardless of owner.
        if (scopeBookID == -1) {
            builder.where(BudgetDao.Properties.Userid.eq(userId), BudgetDao.Properties.BookId.eq(scopeBookID));
        } else {
            builder.where(BudgetDao.Properties.BookId.eq(scopeBookID));
        }
        // Type 1 together with typeInfo equal to the filter value selects the filtered period's
        // budgets, ordered by flag and then creation time.
        builder.where(BudgetDao.Properties.Type.eq(1), BudgetDao.Properties.TypeInfo.eq(filter.getValue()));
        builder.orderAsc(BudgetDao.Properties.Flag, BudgetDao.Properties.Createtime);

        List<Budget> budgets = builder.list();
        BudgetListData rsl = processBudgetWithBills(userId, scopeBookID, budgets, filter, setCategoryEntity, getDaySpendStatistics);
        budgets.clear();

        return rsl;
    }

    /**
     * Fetches bills once for the filter's start and end seconds and reuses them for day
     * statistics. Transfers add only their fee, and only to the overall total. Spend and
     * reimbursed bills add to their category bucket and to the overall total.
     */
    public BudgetListData processBudgetWithBills(String userid, long scopeBookID, List<Budget> budgetList, DateFilter filter, boolean setCategoryEntity, boolean getDaySpendStatistics) {
        Map<Long, Category> mCateMap = new HashMap<>();

        // The map holds parent categories only and stays empty when neither flag is set.
        if (setCategoryEntity || getDaySpendStatistics) {
            CategoryManager cManager = new CategoryManager();
            List<Category> topCategoryList = cManager.getByType(userid, scopeBookID, 0, false, false);
            for (Category category : topCategoryList) {
                if (category.isParentCategory()) mCateMap.put(category.getId(), category);
            }
        }

        // A one-element array serves as a mutable running total; moneyUsed[0] ends as the overall
        // spend.
        double[] moneyUsed = new double[]{0d};
        Map<Long, Budget.BudgetUsed> mBudgetUsedMap = new HashMap<>();

        BillRepository billRepository = new BillRepository();
        List<Bill> dayBills = billRepository.getListByTime(scopeBookID, -1, filter.getStartInSecond(), filter.getEndInSecond(), userid, -1, false, null);
        for (Bill bill : dayBills) {
            double spend = 0d;

            if (Bill.isAllTransfer(bill.getType())) {
                spend = bill.getTransFee();
            } else if (bill.isAllSpend() || bill.isBaoXiao()) {
                if (bill.isAllSpend() || bill.isBaoXiao()) {
                    Category category = bill.getCategory();
                    if (category == null) {
                        category = mCateMap.get(bill.getCategoryId());
                    }
                    long categoryID = -1;
                    if (category != null) {
                        // Sub-category spend is credited to the parent, so a parent budget covers
                        // its children. Because the map holds parents only, a sub-category bill
                        // whose entity is not loaded keeps its own id.
                        categoryID = category.isSubCategory() ? category.getParentId() : bill.getCategoryId();
                        if (category.isSubCategory()) {
                            Logger.d(TAG, "是子类，其父类id是 " + category.getParentId());
                        }
                    } else {
                        categoryID = bill.getCategoryId();
                    }
                    Budget.BudgetUsed budgetUsed = mBudgetUsedMap.get(categoryID);
                    if (budgetUsed == null) {
                        budgetUsed = new Budget.BudgetUsed();
                        mBudgetUsedMap.put(categoryID, budgetUsed);
                    }

                    // Counts only the unreimbursed part, floored at zero. For example, money 100
                    // with 30 reimbursed adds 70, and with 120 reimbursed adds 0.
                    if (bill.isBaoXiao()) {
                        double baoXiao = bill.getBaoxiaoedMoney();
                        spend = bill.getMoney() - baoXiao;
                        if (spend < 0) spend = 0;
                    } else {
                        spend = bill.getMoney();
                    }

                    if (spend > 0) {
                        budgetUsed.used += spend;
                    }
                    // Count rises for each matched bill, even when its spend is zero.
                    budgetUsed.count++;
                }
            }

            //update moneyUsed!
            if (spend > 0) {
                moneyUsed[0] += spend;
            }
        }

        Budget fullBudget = null;
        List<Budget> budgets = new ArrayList<>();
        double totalCategoryUsed = 0;
        double totalCategoryLimit = 0;
        // Full budgets are added to the result unconditionally, and the last one seen gets the
        // totals. Category budgets are added only when setCategoryEntity is set and their category
        // resolves to a parent.
        for (Budget b : budgetList) {
            if (b.isFullBudget()) {
                budgets.add(b);
                fullBudget = b;
            } else if (b.isCategoryBudget()) {
                Budget.BudgetUsed p = mBudgetUsedMap.get(b.getCategoryId());

                if (p != null) {
                    b.setUsed(p.used);
                    b.setCount(p.count);
                    totalCategoryUsed += p.used;
                } else {
                    b.setUsed(0);
                    b.setCount(0);
                }

                // The limit is summed for every category budget, including ones left out of the
                // result.
                totalCategoryLimit += b.getMoney();

                if (setCategoryEntity) {
                    if (b.getCategory() == null) {
                        b.setCategory(mCateMap.get(b.getCategoryId()));
                    }
                    Category category = b.getCategory();
                    if (category == null) {
                        Logger.w(TAG, "=========处理预算，找不到分类数据 " + b.getCategoryId() + "  " + b.toString());
                    } else if (category.isParentCategory()) {
                        budgets.add(b);
                    }
                }
            }
        }

        if (fullBudget != null) {
            fullBudget.setUsed(moneyUsed[0]);
            fullBudget.setTotalCateUsedAndLimit(totalCategoryUsed, totalCategoryLimit);
        }

        BudgetListData rsl = new BudgetListData();
        rsl.budgets = budgets;
        if (getDaySpendStatistics) {
            rsl.dayStatistics = buildDayStatistics(budgetList, dayBills, mCateMap);
        }
        return rsl;
    }

    public BudgetListData refreshBudgetStat(String userid, List<Budget> budgetList, long scopeBookID, DateFilter filter) {
        return processBudgetWithBills(userid, scopeBookID, budgetList, filter, true, true);
    }

    /**
     * Deletes only this user's, book's and period's rows before saving. The delete and the insert
     * run as separate transactions, and an empty list leaves the period with no rows.
     */
    public void saveMonthBudgets(String userid, long scopeBookID, DateFilter filter, List<Budget> list) {
        QueryBuilder<Budget> queryBuilder = dao.queryBuilder();
        queryBuilder.where(BudgetDao.Properties.Userid.eq(userid), BudgetDao.Properties.BookId.eq(scopeBookID), BudgetDao.Properties.Type.eq(1), BudgetDao.Properties.TypeInfo.eq(filter.getValue()));
        List<Budget> oldBudgets = queryBuilder.list();
        dao.deleteInTx(oldBudgets);

        if (Logger.isEnabled()) {
            Logger.d("Budget", "保存预算数据 " + filter + "  count=" + list.size());
        }

        saveList(list, false);
    }

    /**
     * Walks the bills from the end of the list backwards and opens a new DatetimeSpend whenever
     * the calendar day changes from the previous bill. Each group therefore covers a run of
     * adjacent bills on one day.
     */
    private List<DatetimeSpend> buildDayStatistics(List<Budget> budgets, List<Bill> bills, Map<Long, Category> categoryMap) {
        HashSet<Long> categorySet = new HashSet<>();
        boolean hasTotal = false;
        for (Budget budget : budgets) {
            if (budget.isCategoryBudget()) {
                categorySet.add(budget.getCategoryId());
            } else {
                if (budget.isFullBudget()) {
                    // hasTotal follows the last full budget seen. When it is set, every spend and
                    // transfer fee counts; otherwise only bills in a budgeted parent category
                    // count.
                    hasTotal = budget.hasSetTotalLimit();
                }
            }
        }

        List<DatetimeSpend> rsl = new ArrayList<>();
        long lastTimeInSec = -1;

        DatetimeSpend tspend = null;
        // totalDaySpend is never reset between groups, so each group stores the running total
        // through its day. For example, days spending 20 and then 30 store totals 20 and 50.
        double totalDaySpend = 0;

        //处理一遍账单数据
        for (int i = bills.size() - 1; i >= 0; i--) {
            Bill b = bills.get(i);
            boolean newDay = !DateUtils.isSameDay(lastTimeInSec * 1000L, b.timeInSec * 1000L);
            if (newDay) {
                if (tspend != null) {
                    tspend.setTotalSpend(totalDaySpend);
                    rsl.add(tspend);
                }
                tspend = new DatetimeSpend(b.timeInSec);
            }
            lastTimeInSec = b.timeInSec;

            if (Bill.isAllTransfer(b.getType())) {
                double transFee = b.getTransFee();
                if (hasTotal) {
                    if (tspend != null) {
                        tspend.addSpend(transFee);
                        totalDaySpend += transFee;
                    }
                }
            } else if (b.isAllSpend() || b.isBaoXiao()) {
                boolean accept = false;
                if (b.isAllSpend() || b.isBaoXiao()) {
                    Category category = b.getCategory();
                    if (category == null) {
                        category = categoryMap.get(b.getCategoryId());
                    }
                    long categoryID = -1;
                    if (category != null) {
                        categoryID = category.isSubCategory() ? category.getParentId() : b.getCategoryId();
                        if (category.isSubCategory()) {
                            Logger.d(TAG, "是子类，其父类id是 " + category.getParentId());
                        }
                    } else {
                        categoryID = b.getCategoryId();
                    }

                    if (hasTotal) {
                        accept = true;
                    } else if (categorySet.contains(categoryID)) {
                        accept = true;
                    }

                    if (accept) {
                        double spend;
                        if (b.isBaoXiao()) {
                            double baoXiao = b.getBaoxiaoedMoney();
                            spend = b.getMoney() - baoXiao;
                            if (spend < 0) spend = 0;
                        } else {
                            spend = b.getMoney();
                        }

                        if (spend > 0) {
                            if (tspend != null) {
                                tspend.addSpend(spend);
                                totalDaySpend += spend;
                            }
                        }
                    }
                }
            }
        }

        // Adds the final day group, which the loop leaves pending.
        if (tspend != null) {
            tspend.setTotalSpend(totalDaySpend);
            rsl.add(tspend);
        }

        return rsl;
    }
}

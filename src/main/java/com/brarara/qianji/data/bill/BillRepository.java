/*
 * Reads and writes bills in the local greenDAO table and derives totals from them. Most list
 * queries build the same shape: whereBooks limits rows by book and owner, deleted rows are
 * dropped, results are ordered by bill time and then creation time, newest first, and finish
 * applies an optional BillChecker and attaches categories. Each bulk delete runs without detaching
 * entities and is followed by dao.detachAll, so entities of removed rows no longer stay in
 * greenDAO's identity scope. Sync code pulls pending rows with getNeedSyncList and applies the
 * server's reply with saveSyncedResult. processStat walks a bill list once and fills totals and
 * the per-day, per-month, per-member and per-category maps.
 */
package com.brarara.qianji.data.bill;

import com.brarara.qianji.app.account.AccountManager;
import com.brarara.qianji.book.manager.BookManager;
import com.brarara.qianji.data.model.Bill;
import com.brarara.qianji.data.model.BillDao;
import com.brarara.qianji.data.model.BillDao.Properties;
import com.brarara.qianji.data.model.BillSyncResult;
import com.brarara.qianji.data.model.Book;
import com.brarara.qianji.data.model.Category;
import com.brarara.qianji.db.AppDatabase;
import com.brarara.qianji.filter.filters.BaseFilter;
import com.brarara.qianji.filter.filters.BookFilter;
import com.brarara.qianji.filter.filters.DateFilter;
import com.brarara.qianji.filter.filters.MoneyFilter;
import com.brarara.qianji.statistics.bill.bean.BillStatistics;
import com.brarara.qianji.statistics.bill.bean.CategoryStat;
import com.brarara.qianji.statistics.bill.bean.DayStat;
import com.brarara.qianji.statistics.bill.bean.MemberStat;
import com.brarara.qianji.statistics.bill.bean.MonthStat;

import org.greenrobot.greendao.query.QueryBuilder;
import org.greenrobot.greendao.query.WhereCondition;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The local bill store. Times are in seconds. A bill written on this device has status
 * STATUS_NOT_SYNC (or STATUS_DELETE when deleted) until the server confirms it; lists leave the
 * deleted ones out. Bills of the default book belong to one user, a shared book's bills to all of
 * its members.
 */
public class BillRepository extends BaseDaoCache<BillDao, Bill> {

    /**
     * Day ranges end at start + DAY_IN_SEC - 1, so the inclusive BETWEEN takes the day's last
     * second but not the next midnight.
     */
    private static final long DAY_IN_SEC = 24 * 3600L;

    /**
     * Keeps or drops a bill read by a list query.
     */
    public interface BillChecker<T> {
        /**
         * Returning false drops the bill. finish calls this before it attaches any category, so a
         * dropped bill never causes a category lookup.
         */
        boolean check(T bill);
    }

    @Override
    public BillDao getDao() {
        // Each call reads the DAO from the app's shared DaoSession.
        return AppDatabase.getDaoSession().getBillDao();
    }

    /**
     * Replaces a stored bill with the same billid, or adds it.
     */
    public void saveOrUpdateBill(Bill bill) {
        insertOrReplace(bill);
    }

    /**
     * The bills of the current book in one month (1 to 12), newest first, with their categories.
     */
    public List<Bill> getBillListOfMonth(int year, int month, String userId) {
        long[] range = monthRange(year, month);
        // Both ends of the range are included. The -1 values take every type and category, and
        // categories are attached.
        return getListByTime(BookManager.getInstance().getCurrentBookId(), -1, range[0], range[1], userId, -1, true, null);
    }

    /**
     * Replaces the month's synced bills of the current book with the server's list; changes not
     * yet synced stay.
     */
    public void saveMonthBillList(List<Bill> list, int year, int month, String userId) {
        long[] range = monthRange(year, month);
        QueryBuilder<Bill> queryBuilder = dao.queryBuilder();
        whereBooks(queryBuilder, Collections.singletonList(BookManager.getInstance().getCurrentBookId()), userId);
        // Only STATUS_OK rows are deleted, so bills added, edited or deleted here but not yet sent
        // keep their local rows.
        queryBuilder.where(Properties.Status.eq(Bill.STATUS_OK), Properties.TimeInSec.between(range[0], range[1]));
        queryBuilder.buildDelete().executeDeleteWithoutDetachingEntities();
        // Clears cached entities of the deleted rows before the server's list is written.
        dao.detachAll();
        saveList(list, false);
    }

    /**
     * The user's bills the server has not confirmed yet, added, changed or deleted, oldest first.
     */
    public List<Bill> getNeedSyncList(String userId, int limit) {
        QueryBuilder<Bill> queryBuilder = unsyncQuery(userId);
        // Oldest changes come first, so when limit cuts the batch, earlier edits are sent before
        // later ones. The rest wait for later calls until saveSyncedResult marks them.
        queryBuilder.orderAsc(Properties.UpdateTimeInSec);
        queryBuilder.limit(limit);
        return queryBuilder.list();
    }

    public long getUnsyncBillCount(String userId) {
        // Uses the same conditions as getNeedSyncList but no limit, so every pending row is
        // counted.
        return unsyncQuery(userId).count();
    }

    private QueryBuilder<Bill> unsyncQuery(String userId) {
        QueryBuilder<Bill> queryBuilder = dao.queryBuilder();
        // Any status but STATUS_OK is pending, so both STATUS_NOT_SYNC and STATUS_DELETE rows
        // match. The filter is by user only, across all books.
        queryBuilder.where(Properties.Userid.eq(userId), Properties.Status.notEq(Bill.STATUS_OK));
        return queryBuilder;
    }

    /**
     * Applies the server's answer to a sync: bills it deleted leave the table, bills it created or
     * updated are marked synced.
     */
    public void saveSyncedResult(BillSyncResult result) {
        // Without a reply, or before a DAO exists, nothing changes.
        if (result == null || dao == null) {
            return;
        }
        List<Long> deleted = toList(result.del_ids);
        if (!deleted.isEmpty()) {
            // Rows the server deleted are removed whatever their local status.
            dao.queryBuilder().where(Properties.Billid.in(deleted)).buildDelete().executeDeleteWithoutDetachingEntities();
            dao.detachAll();
        }
        List<Long> synced = toList(result.new_ids);
        // New and updated ids are treated alike. An id with no local row simply matches nothing.
        synced.addAll(toList(result.update_ids));
        if (!synced.isEmpty()) {
            List<Bill> bills = dao.queryBuilder().where(Properties.Billid.in(synced)).list();
            for (Bill bill : bills) {
                // This changes only the loaded entities; updateList writes them back.
                bill.setStatus(Bill.STATUS_OK);
            }
            updateList(bills);
        }
    }

    /**
     * A null array gives an empty list, so a missing id group skips its step. The list is a new
     * ArrayList, which is what lets addAll extend it.
     */
    private static List<Long> toList(long[] ids) {
        List<Long> list = new ArrayList<>();
        if (ids != null) {
            for (long id : ids) {
                list.add(id);
            }
        }
        return list;
    }

    /**
     * Deletes the book's bills of every user and status, unsynced ones included. It returns false
     * only when no DAO exists.
     */
    public boolean deleteByBookId(long bookId) {
        if (dao == null) {
            return false;
        }
        dao.queryBuilder().where(Properties.BookId.eq(bookId)).buildDelete().executeDeleteWithoutDetachingEntities();
        dao.detachAll();
        return true;
    }

    /**
     * Removes the book's bills between two times (seconds, both included).
     */
    public void clearBook(long bookId, String userId, long startInSec, long endInSec) {
        QueryBuilder<Bill> queryBuilder = dao.queryBuilder();
        // For the default book this removes only this user's bills; for a shared book, every
        // member's bills in the range. Status is not checked.
        whereBooks(queryBuilder, Collections.singletonList(bookId), userId);
        queryBuilder.where(Properties.TimeInSec.between(startInSec, endInSec));
        queryBuilder.buildDelete().executeDeleteWithoutDetachingEntities();
        dao.detachAll();
    }

    public void clearByImportPack(String userId, long packId) {
        // Removes this user's bills from the import pack in any status, including ones not yet
        // synced.
        dao.queryBuilder().where(Properties.Userid.eq(userId), Properties.ImportPackId.eq(packId))
                .buildDelete().executeDeleteWithoutDetachingEntities();
        dao.detachAll();
    }

    /**
     * Moves the bills of a deleted category to the category that replaces it.
     */
    public void changeBillCategory(String userId, Category from, Category to) {
        QueryBuilder<Bill> queryBuilder = dao.queryBuilder();
        // Looks only in the book of the old category. Deleted and unsynced bills are moved too,
        // because status is not checked.
        whereBooks(queryBuilder, Collections.singletonList(from.getBookId()), userId);
        queryBuilder.where(Properties.CategoryId.eq(from.getId()));
        List<Bill> bills = queryBuilder.list();
        for (Bill bill : bills) {
            bill.setCategoryId(to.getId());
            // The attached category is replaced along with the id, so a cached entity does not
            // keep showing the old category.
            bill.setCategory(to);
        }
        updateList(bills);
    }

    /**
     * The bills of an asset, as its own, the source or the target of a transfer, newest first.
     */
    public List<Bill> listByAssetId(String userId, long assetId) {
        // Delegates with categories attached.
        return listByAssetId(userId, assetId, true);
    }

    public List<Bill> listByAssetId(String userId, long assetId, boolean withCategory) {
        QueryBuilder<Bill> queryBuilder = dao.queryBuilder();
        queryBuilder.where(Properties.Userid.eq(userId), Properties.Status.notEq(Bill.STATUS_DELETE));
        // whereOr is ANDed with the where above: the user's bills that are not deleted, in any
        // book, where any of the three asset fields matches.
        queryBuilder.whereOr(Properties.Assetid.eq(assetId), Properties.Fromid.eq(assetId), Properties.Targetid.eq(assetId));
        queryBuilder.orderDesc(Properties.TimeInSec, Properties.CreatetimeInSec);
        return finish(queryBuilder.list(), withCategory, null);
    }

    public List<Bill> listByPackId(String userId, long packId) {
        QueryBuilder<Bill> queryBuilder = dao.queryBuilder();
        queryBuilder.where(Properties.Userid.eq(userId), Properties.ImportPackId.eq(packId), Properties.Status.notEq(Bill.STATUS_DELETE));
        queryBuilder.orderDesc(Properties.TimeInSec, Properties.CreatetimeInSec);
        return finish(queryBuilder.list(), true, null);
    }

    /**
     * The last bill the user wrote on the day of timeInSec, or null.
     */
    public Bill findLastSameDayBill(String userId, long timeInSec) {
        long start = dayStart(timeInSec);
        // The window runs from the local midnight of timeInSec through its last second.
        return findLast(Properties.TimeInSec.between(start, start + DAY_IN_SEC - 1), userId);
    }

    public Bill findLastBillByCategoryId(String userId, long categoryId) {
        return findLast(Properties.CategoryId.eq(categoryId), userId);
    }

    private Bill findLast(WhereCondition condition, String userId) {
        QueryBuilder<Bill> queryBuilder = dao.queryBuilder();
        queryBuilder.where(condition, Properties.Userid.eq(userId), Properties.Status.notEq(Bill.STATUS_DELETE));
        // The most recently created bill wins, and bill time only breaks ties, so last means last
        // written, not latest dated.
        queryBuilder.orderDesc(Properties.CreatetimeInSec, Properties.TimeInSec);
        List<Bill> list = queryBuilder.limit(1).list();
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * Spending of one category (and its sub categories) in the current book in one month.
     */
    public double getTotalSpendByCategory(long categoryId, int year, int month) {
        long[] range = monthRange(year, month);
        String userId = AccountManager.getInstance().getLoginUserID();
        List<Bill> bills = getListByTime(BookManager.getInstance().getCurrentBookId(), -1, range[0], range[1], userId, -1, true, null);
        double total = 0d;
        for (Bill bill : bills) {
            Category category = bill.getCategory();
            // A bill counts when its category is categoryId or when its category's parent is. For
            // example, with categoryId 5, bills in 5 and in sub category 9 (parent 5) count, but
            // an income bill in 5 does not. A bill whose category is gone matches only by its own
            // id.
            boolean inCategory = bill.getCategoryId() == categoryId || (category != null && category.getParentId() == categoryId);
            if (inCategory && (bill.isAllSpend() || bill.isBaoXiao())) {
                total += bill.getMoney();
            }
        }
        return total;
    }

    /**
     * Bills of one book between two times (seconds, both included), newest first. type -1 and
     * categoryId -1 take every type and category; withCategory attaches each bill's category.
     */
    public List<Bill> getListByTime(long bookId, int type, long startInSec, long endInSec, String userId,
            long categoryId, boolean withCategory, BillChecker<Bill> checker) {
        // -1 becomes null, which getListByTime reads as no type condition.
        List<Integer> types = type == -1 ? null : Collections.singletonList(type);
        return getListByTime(Collections.singletonList(bookId), types, startInSec, endInSec, userId, categoryId, withCategory, checker);
    }

    public List<Bill> getListByTime(List<Long> bookIds, List<Integer> types, long startInSec, long endInSec, String userId,
            Long categoryId, boolean withCategory, BillChecker<Bill> checker) {
        QueryBuilder<Bill> queryBuilder = dao.queryBuilder();
        // A null or empty bookIds list takes the user's bills in every book (see whereBooks).
        whereBooks(queryBuilder, bookIds, userId);
        queryBuilder.where(Properties.Status.notEq(Bill.STATUS_DELETE), Properties.TimeInSec.between(startInSec, endInSec));
        if (types != null && !types.isEmpty()) {
            queryBuilder.where(Properties.Type.in(types));
        }
        // The null check comes first because comparing the Long with -1 unboxes it.
        if (categoryId != null && categoryId != -1) {
            queryBuilder.where(Properties.CategoryId.eq(categoryId));
        }
        queryBuilder.orderDesc(Properties.TimeInSec, Properties.CreatetimeInSec);
        return finish(queryBuilder.list(), withCategory, checker);
    }

    /**
     * The bills of the day of timeInSec in the filter's books.
     */
    public List<Bill> getListByDay(BookFilter bookFilter, int type, long timeInSec, String userId,
            boolean withCategory, BillChecker<Bill> checker) {
        long start = dayStart(timeInSec);
        List<Integer> types = type == -1 ? null : Collections.singletonList(type);
        // -1L means no category condition.
        return getListByTime(bookFilter.getBookIds(), types, start, start + DAY_IN_SEC - 1, userId, -1L, withCategory, checker);
    }

    /**
     * Totals of each of the last days (today included), newest first: spending counts spend,
     * interest spend and reimbursement bills, income counts income and interest income, transfers
     * add only their fee.
     */
    public List<DayStat> getLastDailyStat(int days, long bookId, String userId) {
        long today = dayStart(System.currentTimeMillis() / 1000);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(today * 1000);
        Map<Long, DayStat> stats = new LinkedHashMap<>();
        // After the loop, start holds the oldest day's midnight. When days is 0 the map stays
        // empty and every fetched bill is skipped.
        long start = today;
        for (int i = 0; i < days; i++) {
            start = calendar.getTimeInMillis() / 1000;
            DayStat stat = new DayStat();
            stat.setDatetime(start);
            stats.put(start, stat);
            // Calendar steps back one calendar day and keeps the time at midnight, so keys stay
            // local midnights across daylight-saving changes, where subtracting DAY_IN_SEC would
            // not. For example, days = 3 gives keys for today, yesterday and the day before, in
            // that order.
            calendar.add(Calendar.DAY_OF_MONTH, -1);
        }
        for (Bill bill : getListByTime(bookId, -1, start, today + DAY_IN_SEC - 1, userId, -1, false, null)) {
            // Bill days match the keys because both come from local midnights. A bill whose day is
            // not a key adds nothing.
            DayStat stat = stats.get(dayStart(bill.getTimeInSec()));
            if (stat == null) {
                continue;
            }
            stat.setCount(stat.getCount() + 1);
            if (bill.isAllSpend() || bill.isBaoXiao()) {
                stat.setSpend(stat.getSpend() + bill.getMoney());
            } else if (bill.isAllIncome()) {
                stat.setIncome(stat.getIncome() + bill.getMoney());
            }
            // Reimbursed money is added whatever the bill type, apart from the spend and income
            // totals.
            if (bill.hasBaoXiaoed()) {
                stat.setBaoxiaoIncome(stat.getBaoxiaoIncome() + bill.getBaoxiaoedMoney());
            }
            if (Bill.isAllTransfer(bill.getType())) {
                stat.setTransfee(stat.getTransfee() + bill.getTransFee());
            }
        }
        return new ArrayList<>(stats.values());
    }

    /**
     * The book's bills in the filter's time whose remark holds the keyword, newest first. type -1
     * takes every type; a money filter keeps the amounts from its min to its max.
     */
    public List<Bill> search(long bookId, String userId, String keyword, DateFilter dateFilter, int type, MoneyFilter moneyFilter) {
        QueryBuilder<Bill> queryBuilder = dao.queryBuilder();
        whereBooks(queryBuilder, Collections.singletonList(bookId), userId);
        queryBuilder.where(Properties.Status.notEq(Bill.STATUS_DELETE),
                Properties.TimeInSec.between(dateFilter.getStartInSecond(), dateFilter.getEndInSecond()));
        if (keyword != null && !keyword.isEmpty()) {
            // The keyword is wrapped in % so it matches anywhere in the remark. A null or empty
            // keyword adds no condition.
            queryBuilder.where(Properties.Remark.like("%" + keyword + "%"));
        }
        // Bill.ALL adds no type condition.
        if (type != Bill.ALL) {
            queryBuilder.where(Properties.Type.eq(type));
        }
        if (moneyFilter != null) {
            // Both bounds are included.
            queryBuilder.where(Properties.Money.between(moneyFilter.getMin(), moneyFilter.getMax()));
        }
        queryBuilder.orderDesc(Properties.TimeInSec, Properties.CreatetimeInSec);
        return finish(queryBuilder.list(), true, null);
    }

    /**
     * The bills of one category (with its sub categories) in the filter's time, newest first.
     */
    public List<Bill> listByCategory(String userId, long bookId, Category category, DateFilter dateFilter, boolean withCategory) {
        List<Long> categoryIds = new ArrayList<>();
        categoryIds.add(category.getId());
        // Only a parent category takes in its sub categories; a sub category or a plain one
        // matches just its own id.
        if (category.isParentCategory()) {
            for (Category sub : new CategoryManager().getSubListByParentId(userId, bookId, category.getId())) {
                categoryIds.add(sub.getId());
            }
        }
        QueryBuilder<Bill> queryBuilder = dao.queryBuilder();
        whereBooks(queryBuilder, Collections.singletonList(bookId), userId);
        queryBuilder.where(Properties.Status.notEq(Bill.STATUS_DELETE), Properties.CategoryId.in(categoryIds),
                Properties.TimeInSec.between(dateFilter.getStartInSecond(), dateFilter.getEndInSecond()));
        queryBuilder.orderDesc(Properties.TimeInSec, Properties.CreatetimeInSec);
        return finish(queryBuilder.list(), withCategory, null);
    }

    /**
     * Statistics of the stored bills that the filters' book and date take (the current book and
     * month when a filter is missing).
     */
    public BillStatistics stat(List<BaseFilter> filters) {
        DateFilter dateFilter = null;
        BookFilter bookFilter = null;
        for (BaseFilter filter : filters) {
            // When several filters of one kind are given, the last one wins. Other filter kinds do
            // not narrow this query.
            if (filter instanceof DateFilter) {
                dateFilter = (DateFilter) filter;
            } else if (filter instanceof BookFilter) {
                bookFilter = (BookFilter) filter;
            }
        }
        if (dateFilter == null) {
            dateFilter = DateFilter.newMonthFilter();
        }
        List<Long> bookIds = bookFilter != null ? bookFilter.getBookIds()
                : Collections.singletonList(BookManager.getInstance().getCurrentBookId());
        long start = dateFilter.getStartInSecond();
        // A month or year ends where the next one starts.
        long end = dateFilter.isMonthFilter() || dateFilter.isYearFilter() ? dateFilter.getEndInSecond() - 1 : dateFilter.getEndInSecond();
        // Bills are read for the logged-in user, and shared books add every member's bills.
        List<Bill> bills = getListByTime(bookIds, null, start, end, AccountManager.getInstance().getLoginUserID(), -1L, true, null);
        return processStat(dateFilter, bills, start, end);
    }

    /**
     * Totals of the bills between two times (seconds, both included): spending counts spend,
     * interest spend and reimbursement bills, income counts income and interest income, transfers
     * add only their fee; per category (sub categories under their parent), per member, and per
     * month for a year filter, else per day. A month has no month average: its day average shows.
     */
    public BillStatistics processStat(DateFilter dateFilter, List<Bill> bills, long startInSec, long endInSec) {
        BillStatistics statistics = new BillStatistics();
        double spend = 0d, income = 0d, transFee = 0d, transfer = 0d, creditHuanKuan = 0d;
        double baoxiaoSpend = 0d, baoxiaoIncome = 0d;
        int spendCount = 0, incomeCount = 0;
        Map<Long, CategoryStat> spendCates = new LinkedHashMap<>();
        Map<Long, CategoryStat> incomeCates = new LinkedHashMap<>();
        Map<Long, DayStat> days = new LinkedHashMap<>();
        Map<Integer, MonthStat> months = new LinkedHashMap<>();
        Map<String, MemberStat> members = new LinkedHashMap<>();
        Map<Long, Category> parents = new HashMap<>();
        CategoryManager categoryManager = new CategoryManager();
        Calendar calendar = Calendar.getInstance();
        if (bills != null) {
            for (Bill bill : bills) {
                long time = bill.getTimeInSec();
                // The list comes from the caller and may hold deleted bills or bills outside the
                // range, so they are skipped here as well.
                if (bill.getStatus() == Bill.STATUS_DELETE || time < startInSec || time > endInSec) {
                    continue;
                }
                long day = dayStart(time);
                DayStat dayStat = days.get(day);
                if (dayStat == null) {
                    dayStat = new DayStat();
                    dayStat.setDatetime(day);
                    days.put(day, dayStat);
                }
                calendar.setTimeInMillis(time * 1000);
                // Months are keyed 1 to 12, and the title takes its year from the first bill seen
                // in that month.
                int month = calendar.get(Calendar.MONTH) + 1;
                MonthStat monthStat = months.get(month);
                if (monthStat == null) {
                    monthStat = new MonthStat();
                    monthStat.setMonthint(month);
                    monthStat.setTitle(calendar.get(Calendar.YEAR) + "-" + month);
                    months.put(month, monthStat);
                }
                // Members are keyed by user id, and the name shown comes from that member's first
                // bill.
                MemberStat member = members.get(bill.getUserid());
                if (member == null) {
                    member = new MemberStat();
                    member.setMemeber(bill.getUserid(), bill.getUsername());
                    members.put(bill.getUserid(), member);
                }
                // Every bill in range is counted, transfers and types that fall in no branch
                // included.
                dayStat.addCount();
                monthStat.addCount();
                member.addCount();
                double money = bill.getMoney();
                CategoryStat[] cateStats = null;
                if (bill.isAllSpend() || bill.isBaoXiao()) {
                    spend += money;
                    spendCount++;
                    dayStat.addSpend(money);
                    monthStat.addSpend(money);
                    member.addSpend(money);
                    // Reimbursement bills add to the spend total and also to the separate
                    // reimbursement spend.
                    if (bill.isBaoXiao()) {
                        baoxiaoSpend += money;
                    }
                    cateStats = categoryStats(spendCates, bill, parents, categoryManager);
                    if (cateStats != null) {
                        for (CategoryStat cateStat : cateStats) {
                            cateStat.addSpend(money);
                        }
                    }
                } else if (bill.isAllIncome()) {
                    income += money;
                    incomeCount++;
                    dayStat.addIncome(money);
                    monthStat.addIncome(money);
                    member.addIncome(money);
                    cateStats = categoryStats(incomeCates, bill, parents, categoryManager);
                    if (cateStats != null) {
                        for (CategoryStat cateStat : cateStats) {
                            cateStat.addIncome(money);
                        }
                    }
                } else if (Bill.isAllTransfer(bill.getType())) {
                    // Credit repayments and other transfers go to separate totals, but both add
                    // their fee to every fee total.
                    if (bill.isCreditHuanKuan()) {
                        creditHuanKuan += money;
                    } else {
                        transfer += money;
                    }
                    transFee += bill.getTransFee();
                    dayStat.addTransFee(bill.getTransFee());
                    monthStat.addTransFee(bill.getTransFee());
                    member.addTransFee(bill.getTransFee());
                }
                if (cateStats != null) {
                    for (CategoryStat cateStat : cateStats) {
                        cateStat.addCount();
                    }
                    // A bill of a parent category itself counts as the parent's own value.
                    if (cateStats.length == 1) {
                        cateStats[0].addSelfValue(money);
                    }
                }
                // Reimbursed money counts whatever the bill type, on top of spend or income.
                if (bill.hasBaoXiaoed()) {
                    baoxiaoIncome += bill.getBaoxiaoedMoney();
                    dayStat.addBaoxiaoIncome(bill.getBaoxiaoedMoney());
                    monthStat.addBaoxiaoIncome(bill.getBaoxiaoedMoney());
                    member.addBaoxiaoIncome(bill.getBaoxiaoedMoney());
                }
            }
        }
        statistics.setTotalspend(spend);
        statistics.setTotalincome(income);
        statistics.setTotaltransfee(transFee);
        statistics.setTotaltransfer(transfer);
        statistics.setTotalCreditHuanKuan(creditHuanKuan);
        // The middle value is always 0 here.
        statistics.setTotalbaoxiao(baoxiaoSpend, 0d, baoxiaoIncome);
        statistics.setSpendcount(spendCount);
        statistics.setIncomecount(incomeCount);
        statistics.setSpendCategoryStatistics(new ArrayList<>(spendCates.values()));
        statistics.setIncomeCategoryStatistics(new ArrayList<>(incomeCates.values()));
        // A year filter gets a month list and no day list. Any other filter, or none, gets a day
        // list only.
        boolean year = dateFilter != null && dateFilter.isYearFilter();
        statistics.dayStatistics = year ? null : new ArrayList<>(days.values());
        statistics.monthStatistics = year ? new ArrayList<>(months.values()) : null;
        statistics.memberStats = new ArrayList<>(members.values());
        // Counts whole days from startInSec through endInSec or now, whichever is earlier. For
        // example, a 30-day month already past gives (30·86400 − 1) / 86400 = 29, plus 1, so 30;
        // ten days into the month it gives 10.
        int dayCount = (int) ((Math.min(endInSec, System.currentTimeMillis() / 1000) - startInSec) / DAY_IN_SEC) + 1;
        // For all time, or a range that starts in the future, the count becomes the number of days
        // that have bills, at least 1, so the averages never divide by zero.
        if (dateFilter != null && dateFilter.isAllTime() || dayCount < 1) {
            dayCount = Math.max(days.size(), 1);
        }
        // Rounds up to 30-day months, so 30 days give 1, 31 give 2 and 90 give 3.
        int monthCount = Math.max((dayCount + 29) / 30, 1);
        statistics.setDayCount(dayCount);
        statistics.setMonthCount(monthCount);
        statistics.setDayaveragespend(spend / dayCount);
        statistics.setDayaverageincome(income / dayCount);
        statistics.setMonthaveragespend(dateFilter != null && dateFilter.isMonthFilter() ? 0 : spend / monthCount);
        statistics.prepare();
        return statistics;
    }

    /**
     * The statistics a bill of a category adds to: its top category, and for a sub category also
     * the sub's entry in the top's list. Null when the bill has no category.
     */
    private static CategoryStat[] categoryStats(Map<Long, CategoryStat> cates, Bill bill, Map<Long, Category> parents,
            CategoryManager categoryManager) {
        Category category = bill.getCategory();
        // Without a category, the bill still adds to the totals but to no category entry.
        if (category == null) {
            return null;
        }
        Category top = category;
        if (category.isSubCategory()) {
            long parentId = category.getParentId();
            // The parent lookup is cached, null included, so a missing parent is looked up once
            // per processStat call.
            if (!parents.containsKey(parentId)) {
                parents.put(parentId, categoryManager.findById(parentId));
            }
            // When the parent is missing, the sub category becomes its own top-level entry.
            if (parents.get(parentId) != null) {
                top = parents.get(parentId);
            }
        }
        CategoryStat topStat = cates.get(top.getId());
        if (topStat == null) {
            topStat = new CategoryStat();
            topStat.category = top;
            cates.put(top.getId(), topStat);
        }
        // A top-level category gets a single stat, which lets processStat add the bill to its own
        // value.
        if (top == category) {
            return new CategoryStat[]{topStat};
        }
        if (topStat.subList == null) {
            topStat.subList = new ArrayList<>();
        }
        CategoryStat subStat = null;
        // A linear search of the parent's sub list, matched by category id.
        for (CategoryStat item : topStat.subList) {
            if (item.category.getId() == category.getId()) {
                subStat = item;
            }
        }
        if (subStat == null) {
            subStat = new CategoryStat();
            subStat.category = category;
            topStat.subList.add(subStat);
        }
        // The parent comes first and the sub category second, and the bill's money is added to
        // both.
        return new CategoryStat[]{topStat, subStat};
    }

    private List<Bill> finish(List<Bill> bills, boolean withCategory, BillChecker<Bill> checker) {
        List<Bill> result = new ArrayList<>();
        Map<Long, Category> categories = new HashMap<>();
        // The manager is created only when categories are needed.
        CategoryManager categoryManager = withCategory ? new CategoryManager() : null;
        for (Bill bill : bills) {
            if (checker != null && !checker.check(bill)) {
                continue;
            }
            if (withCategory && bill.getCategory() == null) {
                long id = bill.getCategoryId();
                // Lookups are cached per call, nulls included, so each category id is fetched at
                // most once.
                if (!categories.containsKey(id)) {
                    categories.put(id, categoryManager.findById(id));
                }
                // A bill whose category is gone keeps its id and no category.
                if (categories.get(id) != null) {
                    bill.setCategory(categories.get(id));
                }
            }
            result.add(bill);
        }
        return result;
    }

    /**
     * Bills of the default book are the user's own; those of a shared book are every member's.
     */
    private void whereBooks(QueryBuilder<Bill> queryBuilder, List<Long> bookIds, String userId) {
        // Without book ids, the query takes all of the user's bills in every book.
        if (bookIds == null || bookIds.isEmpty()) {
            queryBuilder.where(Properties.Userid.eq(userId));
            return;
        }
        List<WhereCondition> conditions = new ArrayList<>();
        for (Long bookId : bookIds) {
            if (bookId == Book.DEFAULT_BOOK_ID) {
                // The default book's id is shared by users, so its rows must also match the user.
                conditions.add(queryBuilder.and(Properties.BookId.eq(bookId), Properties.Userid.eq(userId)));
            } else {
                conditions.add(Properties.BookId.eq(bookId));
            }
        }
        // whereOr takes at least two conditions, so a single condition goes through where. For
        // example, [default book, 12] becomes (BookId = default AND Userid = user) OR BookId = 12.
        if (conditions.size() == 1) {
            queryBuilder.where(conditions.get(0));
        } else {
            queryBuilder.whereOr(conditions.get(0), conditions.get(1), conditions.subList(2, conditions.size()).toArray(new WhereCondition[0]));
        }
    }

    /**
     * Midnight in the device's default time zone, in seconds.
     */
    private static long dayStart(long timeInSec) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeInSec * 1000);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis() / 1000;
    }

    /**
     * First and last second of a month (1 to 12).
     */
    private static long[] monthRange(int year, int month) {
        Calendar calendar = Calendar.getInstance();
        // clear zeroes the time fields, so start is midnight of day 1.
        calendar.clear();
        // Calendar months start at 0, so month 1 becomes 0.
        calendar.set(year, month - 1, 1);
        long start = calendar.getTimeInMillis() / 1000;
        // Adding a month rolls December into January of the next year. Subtracting one second
        // makes the end the month's last second.
        calendar.add(Calendar.MONTH, 1);
        return new long[]{start, calendar.getTimeInMillis() / 1000 - 1};
    }
}

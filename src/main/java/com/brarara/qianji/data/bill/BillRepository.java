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
import com.brarara.qianji.filter.filters.BookFilter;
import com.brarara.qianji.statistics.bill.bean.DayStat;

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

    private static final long DAY_IN_SEC = 24 * 3600L;

    /**
     * Keeps or drops a bill read by a list query.
     */
    public interface BillChecker<T> {
        boolean check(T bill);
    }

    @Override
    public BillDao getDao() {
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
        queryBuilder.where(Properties.Status.eq(Bill.STATUS_OK), Properties.TimeInSec.between(range[0], range[1]));
        queryBuilder.buildDelete().executeDeleteWithoutDetachingEntities();
        dao.detachAll();
        saveList(list, false);
    }

    /**
     * The user's bills the server has not confirmed yet, added, changed or deleted, oldest first.
     */
    public List<Bill> getNeedSyncList(String userId, int limit) {
        QueryBuilder<Bill> queryBuilder = unsyncQuery(userId);
        queryBuilder.orderAsc(Properties.UpdateTimeInSec);
        queryBuilder.limit(limit);
        return queryBuilder.list();
    }

    public long getUnsyncBillCount(String userId) {
        return unsyncQuery(userId).count();
    }

    private QueryBuilder<Bill> unsyncQuery(String userId) {
        QueryBuilder<Bill> queryBuilder = dao.queryBuilder();
        queryBuilder.where(Properties.Userid.eq(userId), Properties.Status.notEq(Bill.STATUS_OK));
        return queryBuilder;
    }

    /**
     * Applies the server's answer to a sync: bills it deleted leave the table, bills it created or
     * updated are marked synced.
     */
    public void saveSyncedResult(BillSyncResult result) {
        if (result == null || dao == null) {
            return;
        }
        List<Long> deleted = toList(result.del_ids);
        if (!deleted.isEmpty()) {
            dao.queryBuilder().where(Properties.Billid.in(deleted)).buildDelete().executeDeleteWithoutDetachingEntities();
            dao.detachAll();
        }
        List<Long> synced = toList(result.new_ids);
        synced.addAll(toList(result.update_ids));
        if (!synced.isEmpty()) {
            List<Bill> bills = dao.queryBuilder().where(Properties.Billid.in(synced)).list();
            for (Bill bill : bills) {
                bill.setStatus(Bill.STATUS_OK);
            }
            updateList(bills);
        }
    }

    private static List<Long> toList(long[] ids) {
        List<Long> list = new ArrayList<>();
        if (ids != null) {
            for (long id : ids) {
                list.add(id);
            }
        }
        return list;
    }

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
        whereBooks(queryBuilder, Collections.singletonList(bookId), userId);
        queryBuilder.where(Properties.TimeInSec.between(startInSec, endInSec));
        queryBuilder.buildDelete().executeDeleteWithoutDetachingEntities();
        dao.detachAll();
    }

    public void clearByImportPack(String userId, long packId) {
        dao.queryBuilder().where(Properties.Userid.eq(userId), Properties.ImportPackId.eq(packId))
                .buildDelete().executeDeleteWithoutDetachingEntities();
        dao.detachAll();
    }

    /**
     * Moves the bills of a deleted category to the category that replaces it.
     */
    public void changeBillCategory(String userId, Category from, Category to) {
        QueryBuilder<Bill> queryBuilder = dao.queryBuilder();
        whereBooks(queryBuilder, Collections.singletonList(from.getBookId()), userId);
        queryBuilder.where(Properties.CategoryId.eq(from.getId()));
        List<Bill> bills = queryBuilder.list();
        for (Bill bill : bills) {
            bill.setCategoryId(to.getId());
            bill.setCategory(to);
        }
        updateList(bills);
    }

    /**
     * The bills of an asset, as its own, the source or the target of a transfer, newest first.
     */
    public List<Bill> listByAssetId(String userId, long assetId) {
        return listByAssetId(userId, assetId, true);
    }

    public List<Bill> listByAssetId(String userId, long assetId, boolean withCategory) {
        QueryBuilder<Bill> queryBuilder = dao.queryBuilder();
        queryBuilder.where(Properties.Userid.eq(userId), Properties.Status.notEq(Bill.STATUS_DELETE));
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
        return findLast(Properties.TimeInSec.between(start, start + DAY_IN_SEC - 1), userId);
    }

    public Bill findLastBillByCategoryId(String userId, long categoryId) {
        return findLast(Properties.CategoryId.eq(categoryId), userId);
    }

    private Bill findLast(WhereCondition condition, String userId) {
        QueryBuilder<Bill> queryBuilder = dao.queryBuilder();
        queryBuilder.where(condition, Properties.Userid.eq(userId), Properties.Status.notEq(Bill.STATUS_DELETE));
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
        List<Integer> types = type == -1 ? null : Collections.singletonList(type);
        return getListByTime(Collections.singletonList(bookId), types, startInSec, endInSec, userId, categoryId, withCategory, checker);
    }

    public List<Bill> getListByTime(List<Long> bookIds, List<Integer> types, long startInSec, long endInSec, String userId,
            Long categoryId, boolean withCategory, BillChecker<Bill> checker) {
        QueryBuilder<Bill> queryBuilder = dao.queryBuilder();
        whereBooks(queryBuilder, bookIds, userId);
        queryBuilder.where(Properties.Status.notEq(Bill.STATUS_DELETE), Properties.TimeInSec.between(startInSec, endInSec));
        if (types != null && !types.isEmpty()) {
            queryBuilder.where(Properties.Type.in(types));
        }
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
        long start = today;
        for (int i = 0; i < days; i++) {
            start = calendar.getTimeInMillis() / 1000;
            DayStat stat = new DayStat();
            stat.setDatetime(start);
            stats.put(start, stat);
            calendar.add(Calendar.DAY_OF_MONTH, -1);
        }
        for (Bill bill : getListByTime(bookId, -1, start, today + DAY_IN_SEC - 1, userId, -1, false, null)) {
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
            if (bill.hasBaoXiaoed()) {
                stat.setBaoxiaoIncome(stat.getBaoxiaoIncome() + bill.getBaoxiaoedMoney());
            }
            if (Bill.isAllTransfer(bill.getType())) {
                stat.setTransfee(stat.getTransfee() + bill.getTransFee());
            }
        }
        return new ArrayList<>(stats.values());
    }

    private List<Bill> finish(List<Bill> bills, boolean withCategory, BillChecker<Bill> checker) {
        List<Bill> result = new ArrayList<>();
        Map<Long, Category> categories = new HashMap<>();
        CategoryManager categoryManager = withCategory ? new CategoryManager() : null;
        for (Bill bill : bills) {
            if (checker != null && !checker.check(bill)) {
                continue;
            }
            if (withCategory && bill.getCategory() == null) {
                long id = bill.getCategoryId();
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
        if (bookIds == null || bookIds.isEmpty()) {
            queryBuilder.where(Properties.Userid.eq(userId));
            return;
        }
        List<WhereCondition> conditions = new ArrayList<>();
        for (Long bookId : bookIds) {
            if (bookId == Book.DEFAULT_BOOK_ID) {
                conditions.add(queryBuilder.and(Properties.BookId.eq(bookId), Properties.Userid.eq(userId)));
            } else {
                conditions.add(Properties.BookId.eq(bookId));
            }
        }
        if (conditions.size() == 1) {
            queryBuilder.where(conditions.get(0));
        } else {
            queryBuilder.whereOr(conditions.get(0), conditions.get(1), conditions.subList(2, conditions.size()).toArray(new WhereCondition[0]));
        }
    }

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
        calendar.clear();
        calendar.set(year, month - 1, 1);
        long start = calendar.getTimeInMillis() / 1000;
        calendar.add(Calendar.MONTH, 1);
        return new long[]{start, calendar.getTimeInMillis() / 1000 - 1};
    }
}

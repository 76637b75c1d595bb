/*
 * Adds screen-specific bill queries over the base repository. Most methods load a list through a
 * base query and then filter it in memory, with a time check or a BillPredicate. Deletions run a
 * bulk delete and then detach cached entities. getTimeRangeInSec turns a month filter into second
 * bounds for books whose month starts on a custom day.
 */
package com.brarara.qianji.data.db.dbhelper;

import com.brarara.qianji.app.account.AccountManager;
import com.brarara.qianji.data.bill.BillRepository;
import com.brarara.qianji.data.bill.CategoryManager;
import com.brarara.qianji.data.model.Bill;
import com.brarara.qianji.data.model.Category;
import com.brarara.qianji.data.model.BillDao.Properties;
import com.brarara.qianji.data.model.BookConfig;
import com.brarara.qianji.filter.filters.DateFilter;
import com.brarara.qianji.filter.filters.KeywordFilter;
import com.brarara.qianji.filter.filters.TagGroupFilter;
import com.brarara.qianji.filter.filters.TagsFilter;

import df.TagMatchMode;
import nd.BaoxiaoType;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;

/**
 * The bill store as the batch, export, statistics and log screens use it.
 */
public class BillDbHelper extends BillRepository {

    /**
     * A BillChecker under the name these screens implement.
     */
    public interface BillPredicate<T> extends BillChecker<T> {
    }

    /**
     * The bill with this server id, or null.
     */
    public Bill findByBillId(long billId) {
        return findByBillId(billId, true);
    }

    public Bill findByBillId(long billId, boolean withCategory) {
        // Billid is the server id, not the row key; if it is duplicated, the first row found wins.
        List<Bill> list = dao.queryBuilder().where(Properties.Billid.eq(billId)).limit(1).list();
        if (list.isEmpty()) {
            return null;
        }
        Bill bill = list.get(0);
        // The category is attached only when asked for and found.
        Category category = withCategory ? new CategoryManager().findById(bill.getCategoryId()) : null;
        if (category != null) {
            bill.setCategory(category);
        }
        return bill;
    }

    /**
     * Removes the bills with these server ids.
     */
    public void deleteListByPK(Collection<Long> billIds) {
        if (billIds == null || billIds.isEmpty()) {
            return;
        }
        // Matches the Billid column, not the row primary key. The bulk delete leaves cached
        // entities in place, so detachAll drops them.
        dao.queryBuilder().where(Properties.Billid.in(billIds)).buildDelete().executeDeleteWithoutDetachingEntities();
        dao.detachAll();
    }

    /**
     * First and last second a month filter covers; a book whose months start on another day
     * shifts both ends to that day (start day 10: the 10th up to the 9th of the next month).
     */
    public static long[] getTimeRangeInSec(DateFilter dateFilter, BookConfig config) {
        // Without a custom month start, or for a filter that is not a month filter, the filter's
        // own bounds are returned.
        if (config == null || !config.isCustomMonth() || !dateFilter.isMonthFilter()) {
            return new long[]{dateFilter.getStartInSecond(), dateFilter.getEndInSecond()};
        }
        Calendar calendar = Calendar.getInstance();
        // clear() zeroes the time fields, so start is local midnight. Months are 1-based in the
        // filter and 0-based in Calendar. Example: month 3 with start day 10 runs from the 10th of
        // month 3 at 00:00:00 to the 9th of month 4 at 23:59:59. Month 12 rolls into the next
        // year.
        calendar.clear();
        calendar.set(dateFilter.getYear(), dateFilter.getMonth() - 1, config.getStartOfMonth());
        long start = calendar.getTimeInMillis() / 1000;
        calendar.add(Calendar.MONTH, 1);
        return new long[]{start, calendar.getTimeInMillis() / 1000 - 1};
    }

    /**
     * The bills of one category (with its sub categories) in the filter's time that the predicate
     * keeps.
     */
    public List<Bill> listByCategory(String userId, long bookId, Category category, DateFilter dateFilter,
            boolean withCategory, BillPredicate<Bill> predicate) {
        List<Bill> bills = new ArrayList<>();
        for (Bill bill : listByCategory(userId, bookId, category, dateFilter, withCategory)) {
            // predicate must not be null, because check is called on every bill.
            if (predicate.check(bill)) {
                bills.add(bill);
            }
        }
        return bills;
    }

    /**
     * The bills of an asset between two times (seconds, both included).
     */
    public List<Bill> listByAssetId(String userId, long assetId, boolean withCategory, long startInSec, long endInSec) {
        List<Bill> bills = new ArrayList<>();
        for (Bill bill : listByAssetId(userId, assetId, withCategory)) {
            // Loads every bill of the asset, then keeps those within the bounds, both inclusive.
            if (bill.getTimeInSec() >= startInSec && bill.getTimeInSec() <= endInSec) {
                bills.add(bill);
            }
        }
        return bills;
    }

    /**
     * The login user's bills of every book between two times whose tags the filter matches.
     */
    public List<Bill> listByTags(long startInSec, long endInSec, TagsFilter filter) {
        return getListByTime(null, null, startInSec, endInSec, AccountManager.getInstance().getLoginUserID(), null, true,
                bill -> filter.matchBillTagIds(bill.getTagList()));
    }

    /**
     * The login user's bills between two times with a tag of the group.
     */
    public List<Bill> listByTagGroup(long startInSec, long endInSec, TagGroupFilter filter) {
        // ANY mode: a bill with at least one of the group's tags matches.
        return listByTags(startInSec, endInSec, new TagsFilter(filter.group.tagList, TagMatchMode.ANY));
    }

    public List<Bill> listByType(String userId, int type, long startInSec, long endInSec) {
        return getListByTime(null, Collections.singletonList(type), startInSec, endInSec, userId, null, true, null);
    }

    /**
     * The reimbursable bills of the book at any time, newest first: all of them, the reimbursed
     * (v2) ones or the rest; with a keyword, those whose remark holds it.
     */
    public List<Bill> loadBaoxiao(String userId, long bookId, BaoxiaoType type, KeywordFilter keyword, boolean includeSubCategory) {
        // The range 0 to Long.MAX_VALUE spans all times. For a type other than ALL, a bill is kept
        // when hasBaoXiaoedV2 equals (type == HAS). A keyword drops bills without a remark, and
        // contains is case-sensitive.
        return getListByTime(bookId, Bill.BAOXIAO, 0, Long.MAX_VALUE, userId, -1, true, bill ->
                (type == BaoxiaoType.ALL || bill.hasBaoXiaoedV2() == (type == BaoxiaoType.HAS))
                        && (keyword == null || (bill.getRemark() != null && bill.getRemark().contains(keyword.keyword))));
    }

    /**
     * Removes the reimbursed-income bills booked for these source bills.
     */
    public void deleteBaoxiaoEdBills(Set<Bill> sources) {
        if (sources == null) return;
        List<Long> sourceIds = new ArrayList<>();
        for (Bill bill : sources) sourceIds.add(bill.getBillid());
        // Loads every bill in the table and deletes the matching ones one at a time. Null sources
        // return early, and an empty set deletes nothing.
        for (Bill bill : dao.loadAll()) {
            if (bill.isEDBaoxiao() && sourceIds.contains(bill.getExtra().baoxiaoSourceBillId)) dao.delete(bill);
        }
    }
}

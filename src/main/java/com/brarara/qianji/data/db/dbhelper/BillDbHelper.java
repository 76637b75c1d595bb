package com.brarara.qianji.data.db.dbhelper;

import com.brarara.qianji.data.bill.BillRepository;
import com.brarara.qianji.data.bill.CategoryManager;
import com.brarara.qianji.data.model.Bill;
import com.brarara.qianji.data.model.Category;
import com.brarara.qianji.data.model.BillDao.Properties;
import com.brarara.qianji.data.model.BookConfig;
import com.brarara.qianji.filter.filters.DateFilter;

import java.util.Calendar;
import java.util.Collection;
import java.util.List;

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
        List<Bill> list = dao.queryBuilder().where(Properties.Billid.eq(billId)).limit(1).list();
        if (list.isEmpty()) {
            return null;
        }
        Bill bill = list.get(0);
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
        dao.queryBuilder().where(Properties.Billid.in(billIds)).buildDelete().executeDeleteWithoutDetachingEntities();
        dao.detachAll();
    }

    /**
     * First and last second a month filter covers; a book whose months start on another day
     * shifts both ends to that day (start day 10: the 10th up to the 9th of the next month).
     */
    public static long[] getTimeRangeInSec(DateFilter dateFilter, BookConfig config) {
        if (config == null || !config.isCustomMonth() || !dateFilter.isMonthFilter()) {
            return new long[]{dateFilter.getStartInSecond(), dateFilter.getEndInSecond()};
        }
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(dateFilter.getYear(), dateFilter.getMonth() - 1, config.getStartOfMonth());
        long start = calendar.getTimeInMillis() / 1000;
        calendar.add(Calendar.MONTH, 1);
        return new long[]{start, calendar.getTimeInMillis() / 1000 - 1};
    }
}

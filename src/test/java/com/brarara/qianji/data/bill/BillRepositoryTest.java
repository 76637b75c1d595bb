/*
 * Runs BillRepository against the app's real tables. Bills carry a status, and the repository must
 * pick out the unsynced and deleted ones. It must clear them when a sync result names their ids,
 * and merge a month fetched from the server with local bills not yet synced. A third test searches
 * CurrencyDbHelper by keyword.
 */
package com.brarara.qianji.data.bill;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.brarara.qianji.data.db.dbhelper.BillDbHelper;
import com.brarara.qianji.data.db.dbhelper.CurrencyDbHelper;
import com.brarara.qianji.data.model.Bill;
import com.brarara.qianji.data.model.BillSyncResult;
import com.brarara.qianji.data.model.Currency;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/**
 * The bill store under the booted app: month lists, the bills still to sync and the server's
 * answer to a sync.
 */
@RunWith(RobolectricTestRunner.class)
public class BillRepositoryTest {

    private static final String USER = "";

    /**
     * Builds a spend bill at 09:00 on the given day of May 2024, so the day alone sets the fields
     * compared later. The billid is 1000 + day (day 3 gives 1003), and the update time is the day
     * number itself.
     */
    private static Bill bill(int day, double money, int status) {
        Calendar time = Calendar.getInstance();
        time.set(2024, Calendar.MAY, day, 9, 0, 0);
        Bill bill = Bill.newInstance(Bill.SPEND, "早餐", money, time.getTimeInMillis() / 1000, null);
        bill.setBillid(1000 + day);
        bill.setUpdateTimeInSec(day);
        bill.setStatus(status);
        return bill;
    }

    @Test
    public void unsyncedBillsAndTheSyncResult() {
        BillRepository repository = new BillRepository();
        Bill added = bill(3, 12, Bill.STATUS_NOT_SYNC);
        Bill deleted = bill(1, 8, Bill.STATUS_DELETE);
        repository.saveOrUpdateBill(added);
        repository.saveOrUpdateBill(deleted);
        // The STATUS_OK bill is the control: it must stay out of both the sync list and the count.
        repository.saveOrUpdateBill(bill(2, 30, Bill.STATUS_OK));

        List<Bill> needSync = repository.getNeedSyncList(USER, 10);
        // The deleted bill (day 1, id 1001) is expected before the added one (day 3, id 1003),
        // which fixes the order getNeedSyncList returns.
        assertEquals(Arrays.asList(deleted.getBillid(), added.getBillid()),
                Arrays.asList(needSync.get(0).getBillid(), needSync.get(1).getBillid()));
        assertEquals(2, repository.getUnsyncBillCount(USER));

        BillSyncResult result = new BillSyncResult();
        result.new_ids = new long[]{added.getBillid()};
        result.del_ids = new long[]{deleted.getBillid()};
        // Afterwards the bill named in new_ids reads STATUS_OK, and the one named in del_ids is
        // gone from the table rather than re-flagged.
        repository.saveSyncedResult(result);

        assertEquals(0, repository.getUnsyncBillCount(USER));
        BillDbHelper helper = new BillDbHelper();
        assertEquals(Bill.STATUS_OK, helper.findByBillId(added.getBillid()).getStatus());
        assertNull(helper.findByBillId(deleted.getBillid()));
    }

    @Test
    public void monthListIsReplacedByTheServersButUnsyncedBillsStay() {
        BillRepository repository = new BillRepository();
        repository.saveOrUpdateBill(bill(4, 20, Bill.STATUS_OK));
        Bill local = bill(5, 15, Bill.STATUS_NOT_SYNC);
        repository.saveOrUpdateBill(local);

        Bill fromServer = bill(6, 99, Bill.STATUS_OK);
        // Replacing May with a list holding only day 6 drops the synced day-4 bill, but must keep
        // day 5, which has not reached the server.
        repository.saveMonthBillList(Arrays.asList(fromServer), 2024, 5, USER);

        List<Bill> may = repository.getBillListOfMonth(2024, 5, USER);
        assertEquals(Arrays.asList(fromServer.getBillid(), local.getBillid()),
                Arrays.asList(may.get(0).getBillid(), may.get(1).getBillid()));
        assertEquals(2, may.size());
    }

    @Test
    public void currencySearchTakesTheKeywordAsAValue() {
        CurrencyDbHelper helper = new CurrencyDbHelper();
        helper.getDao().insert(new Currency("USD", "美元", "$", 1, 0, 7.1, 0, null));
        helper.getDao().insert(new Currency("JPY", "日元", "¥", 0, 0, 0.05, 0, null));

        assertEquals(2, helper.search("元").size());
        assertEquals("USD", helper.search("us").get(0).getSymbol());
        // The quote-laden keyword is matched as literal text, which neither currency contains. An
        // empty result shows the keyword never becomes part of the query itself.
        assertTrue(helper.search("元' OR '1'='1").isEmpty());
    }
}

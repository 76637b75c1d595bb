/*
 * Builds one spend and three reimbursed-income bills that point back to it, two in pack 7001 and
 * one in pack 7002, syncs them, and then runs BaoxiaoPackBillListPresenterImpl for pack 7001. The
 * presenter's callback collects the remarks it delivers. The test waits for the first non-empty
 * delivery and then sorts the remarks. It expects exactly the two remarks of pack 7001.
 */
package com.brarara.qianji.bill.baoxiao.edpack;

import static org.junit.Assert.assertEquals;

import com.brarara.qianji.AppTest;
import com.brarara.qianji.data.bill.BillRepository;
import com.brarara.qianji.data.model.Bill;
import com.brarara.qianji.data.model.BillExtra;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * Job 7's reimbursement packs: nothing in the tree opens a pack's bill list, so the test is the
 * presenter's view. The reimbursed-income bills of one pack, synced to the server, are what the
 * presenter lists for that pack; a bill of another pack is not.
 */
@RunWith(RobolectricTestRunner.class)
public class BaoxiaoPackTest extends AppTest {

    @Test
    public void packListsItsBillsFromTheServer() {
        logInNewUser(false);
        long now = System.currentTimeMillis() / 1000;
        Bill source = addBill(Bill.SPEND, "餐饮", 100, now - 600);
        // All three reimbursements come after the source's time and keep the same source; only the
        // pack id sets the 7002 bill apart from the other two.
        reimbursed(source, "报销一", 40, 7001, now - 300);
        reimbursed(source, "报销二", 60, 7001, now - 200);
        reimbursed(source, "别的包", 10, 7002, now - 100);
        // The presenter reads the server, so the bills have to be uploaded before it is created.
        syncBills();

        List<String> listed = new ArrayList<>();
        BaoxiaoPackBillListPresenterImpl presenter = new BaoxiaoPackBillListPresenterImpl(
                (list, error, isRefresh, hasMore) -> {
                    // A null list can arrive with an error, so it is skipped rather than iterated.
                    if (list != null) for (Bill bill : list) listed.add(bill.getRemark());
                }, 7001);
        presenter.startRefresh(true, true);
        // The wait ends at the first delivery that adds a remark, so both 7001 bills have to come
        // in that one call for the assertion to pass.
        settle(() -> !listed.isEmpty(), 100);
        // A null comparator sorts by natural String order, so the check does not depend on the
        // order the presenter returns the bills in.
        listed.sort(null);
        assertEquals(List.of("报销一", "报销二"), listed);
    }

    /** A reimbursed-income bill (type 21) of the pack, linked to its source, stored for the sync. */
    private static void reimbursed(Bill source, String remark, double money, long packId, long time) {
        Bill bill = Bill.newInstance(21, remark, money, time, null);
        BillExtra extra = new BillExtra();
        extra.baoxiaoSourceBillId = source.getBillid();
        bill.setExtra(extra);
        // The import pack id is the only field that differs between the 7001 and 7002 bills in
        // this test.
        bill.setImportPackId(packId);
        bill.setBookId(source.getBookId());
        new BillRepository().saveOrUpdateBill(bill);
    }
}

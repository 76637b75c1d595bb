/*
 * Syncs a spend of 100 and submits a refund of 30 against it through RefundPresenterImpl. A view
 * lambda records the success flag. After the wait, the source is reloaded from the local database.
 * The test checks the links both ways, source to refund and refund to source, and checks the spend
 * that BillStatItem derives for the source.
 */
package com.brarara.qianji.bill.refund;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.brarara.qianji.AppTest;
import com.brarara.qianji.data.db.dbhelper.BillDbHelper;
import com.brarara.qianji.data.model.Bill;
import com.brarara.qianji.data.model.BillStatItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

import billrefund.RefundView;

/**
 * Job 4's refund: nothing in the tree opens a refund screen, so the test is the presenter's view.
 * A refund of part of a synced spend is saved on the server as a bill of its own, linked under its
 * source, and what the source counts as spend drops by the refund.
 */
@RunWith(RobolectricTestRunner.class)
public class RefundTest extends AppTest {

    @Test
    public void refundOfABillLowersItsSpendAndIsLinkedUnderIt() {
        logInNewUser(false);
        Bill spend = addBill(Bill.SPEND, "餐饮", 100, System.currentTimeMillis() / 1000 - 60);
        syncBills();

        boolean[] finished = new boolean[1];
        RefundView view = success -> finished[0] = success;
        // The bill passed in is read back from the database after the sync, not the in-memory
        // object addBill returned; 30 is the refunded amount and the nulls leave the other options
        // unset.
        new RefundPresenterImpl(view).submit(new BillDbHelper().findByBillId(spend.getBillid()), null, 30,
                Calendar.getInstance(), null, "退了一半", null, null, null);
        // The view stores whatever success flag it gets, so a failed submit never ends the wait
        // and the assertTrue below reports it.
        settle(() -> finished[0], 100);
        assertTrue(finished[0]);

        Bill source = new BillDbHelper().findByBillId(spend.getBillid());
        assertEquals(1, source.getExtra().refundExtras.size());
        // refundExtras is keyed by the refund bill's id, and the size check above guarantees this
        // single key exists.
        long refundId = source.getExtra().refundExtras.keySet().iterator().next();
        Bill refund = new BillDbHelper().findByBillId(refundId);
        assertTrue(refund.isRefund());
        assertEquals(spend.getBillid(), refund.getExtra().refundSourceBillId);
        assertEquals("退了一半", refund.getRemark());
        // The source's spend is 100 minus the refund of 30, which gives 70; the 0.001 delta allows
        // for double rounding.
        assertEquals(70, BillStatItem.Companion.fromBill(source, null).getSpend(), 0.001);
    }
}

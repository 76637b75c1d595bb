/*
 * Checks the reimbursement v2 screen end to end. A reimbursable bill is saved directly through
 * BillRepository with a spending category and synced. BaoxiaoManageAct is then started and
 * upgraded, and the test waits for the bill's row to show. Ticking the row's check box, submitting
 * and confirming must remove the row. The server's copy of the bill must then record the full 80
 * under its baoxiaoExtras, and the local copy must report hasBaoXiaoedV2.
 */
package com.brarara.qianji.bill.baoxiao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.CheckBox;

import androidx.recyclerview.widget.RecyclerView;

import com.brarara.qianji.AppTest;
import com.brarara.qianji.R;
import com.brarara.qianji.data.bill.BillRepository;
import com.brarara.qianji.data.model.Bill;
import com.brarara.qianji.data.model.Category;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The reimbursement v2 screen, started by its component: after its upgrade it lists a reimbursable
 * bill, and marking it reimbursed books its amount as reimbursed on the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class BaoxiaoManageTest extends AppTest {

    @Test
    public void selectedBillIsReimbursedOnTheServer() {
        String account = logInNewUser(false);
        // The time is given in seconds, matching the other bill times in these tests.
        Bill bill = Bill.newInstance(Bill.BAOXIAO, "出差打车", 80, System.currentTimeMillis() / 1000, null);
        Category category = category(Bill.SPEND, "餐饮");
        bill.setCategoryId(category.getId());
        new BillRepository().saveOrUpdateBill(bill);
        // The bill has to be on the server before the screen loads, since the result is read back
        // from the server's copy.
        syncBills();

        BaoxiaoManageAct screen = Robolectric.buildActivity(BaoxiaoManageAct.class).setup().get();
        // The list is only checked after this click, once it is visible and shows the bill.
        screen.findViewById(R.id.upgrade_btn).performClick();
        RecyclerView list = view(screen, R.id.rv);
        settle(() -> list.getVisibility() == View.VISIBLE && positionShowing(list, "出差打车") >= 0, 50);
        View row = list.findViewHolderForAdapterPosition(positionShowing(list, "出差打车")).itemView;
        ((View) find(row, v -> v instanceof CheckBox)).performClick();
        screen.findViewById(R.id.bill_baoxiao_submit_btn).performClick();
        latestDialog().findViewById(android.R.id.button1).performClick();
        settle(() -> positionShowing(list, "出差打车") < 0, 50);

        JsonObject extra = JsonParser.parseString(server.bill(account, "出差打车")).getAsJsonObject().getAsJsonObject("extra");
        // Takes the first entry of baoxiaoExtras whatever its key. The whole amount of 80 must be
        // recorded there.
        assertEquals(80, extra.getAsJsonObject("baoxiaoExtras").entrySet().iterator().next().getValue().getAsDouble(), 0.001);
        assertTrue(new BillRepository().getDao().loadAll().stream().anyMatch(b -> "出差打车".equals(b.getRemark()) && b.hasBaoXiaoedV2()));
    }
}

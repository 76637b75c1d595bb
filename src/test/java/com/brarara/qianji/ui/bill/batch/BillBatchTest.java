/*
 * Drives the batch delete and batch modify screens end to end. Each test logs in a fresh user,
 * adds bills and syncs them, then starts the screen with an Intent that carries the chosen bills
 * under "extra_bills". Both screens ask for a safety check before sending; passSafetyCheck answers
 * it by reading the number at the end of the dialog's tip and typing it back. The local database
 * is read directly. The server's copy is read by emptying the local table and letting a new
 * MainActivity reload it, so billsOnServer must come after the local checks.
 */
package com.brarara.qianji.ui.bill.batch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.brarara.qianji.AppTest;
import com.brarara.qianji.R;
import com.brarara.qianji.data.bill.BillRepository;
import com.brarara.qianji.data.model.Bill;
import com.brarara.qianji.ui.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.device.vendor.DateUtils;

/**
 * The batch screens, started by their component with synced bills as the statistics screen's batch
 * panel hands them on: a batch delete removes the chosen bills here and on the server, a batch
 * modify changes them in both places.
 */
@RunWith(RobolectricTestRunner.class)
public class BillBatchTest extends AppTest {

    /**
     * Builds the launch Intent for a batch screen. The varargs are copied into an ArrayList
     * because putParcelableArrayListExtra accepts only that type.
     */
    private static Intent withBills(Class<? extends Activity> screen, Bill... bills) {
        return new Intent(RuntimeEnvironment.getApplication(), screen)
                .putParcelableArrayListExtra("extra_bills", new ArrayList<>(Arrays.asList(bills)));
    }

    /** Types into the latest dialog's input and presses its OK. */
    private static void enterInLatestDialog(String text) {
        View dialog = latestDialog().getWindow().getDecorView();
        ((EditText) find(dialog, v -> v instanceof EditText)).setText(text);
        clickText(dialog, RuntimeEnvironment.getApplication().getString(android.R.string.ok));
    }

    /** Answers the safety check (type back the number it shows) that both screens ask before sending. */
    private static void passSafetyCheck() {
        // The tip ends with the number after its last space, and lastIndexOf(' ') + 1 takes
        // everything after it: a tip ending in " 4821" yields "4821".
        String tips = textView(latestDialog().getWindow().getDecorView(), "请输入下面的数字").getText().toString();
        enterInLatestDialog(tips.substring(tips.lastIndexOf(' ') + 1));
    }

    /** The month's bills as the server keeps them: loaded by the main screen onto an empty local database. */
    private static List<Bill> billsOnServer(int count) {
        BillRepository bills = new BillRepository();
        // Emptying the table first means the count reached below can only come from the server's
        // reload, not from bills already stored.
        bills.getDao().deleteAll();
        // Setting up MainActivity starts the load of the month's bills onto the emptied database.
        Robolectric.buildActivity(MainActivity.class).setup();
        // Waits until exactly count bills are stored. If the server holds a different number, the
        // condition never holds and the caller's size assertion fails.
        settle(() -> bills.getDao().count() == count, 100);
        return bills.getDao().loadAll();
    }

    @Test
    public void batchDeleteRemovesTheChosenBillsHereAndOnTheServer() {
        logInNewUser(false);
        long now = DateUtils.currentTimeInSec();
        Bill lunch = addBill(Bill.SPEND, "餐饮", 30, now);
        Bill taxi = addBill(Bill.SPEND, "交通", 20, now - 60);
        // The income bill is not passed to the screen, so it is the one expected to remain, with
        // money 100.
        addBill(Bill.INCOME, "工资", 100, now - 120);
        // Syncing first gives the bills a server copy, so the delete has something to remove there
        // as well.
        syncBills();

        BillBatchDeleteActivity delete = Robolectric.buildActivity(BillBatchDeleteActivity.class,
                withBills(BillBatchDeleteActivity.class, lunch, taxi)).setup().get();
        // Both chosen bills are spending bills, so the type row reads 支出.
        assertEquals("支出", AppTest.<TextView>view(delete, R.id.tv_batch_delete_type).getText().toString());
        delete.findViewById(R.id.btn_batch_delete_delete).performClick();
        passSafetyCheck();
        settle(delete::isFinishing, 100);

        assertTrue(delete.isFinishing());
        List<Bill> here = new BillRepository().getDao().loadAll();
        assertEquals(1, here.size());
        assertEquals(100, here.get(0).getMoney(), 0);
        // Read only after the local checks, because billsOnServer empties the local table before
        // reloading it.
        List<Bill> there = billsOnServer(1);
        assertEquals(1, there.size());
        assertEquals(100, there.get(0).getMoney(), 0);
    }

    @Test
    public void batchModifySetsTheRemarkOfTheChosenBillsHereAndOnTheServer() {
        logInNewUser(false);
        long now = DateUtils.currentTimeInSec();
        Bill lunch = addBill(Bill.SPEND, "餐饮", 30, now);
        Bill taxi = addBill(Bill.SPEND, "交通", 20, now - 60);
        syncBills();

        BillBatchModifyActivity modify = Robolectric.buildActivity(BillBatchModifyActivity.class,
                withBills(BillBatchModifyActivity.class, lunch, taxi)).setup().get();
        TextView title = view(modify, R.id.title_text_view);
        // The title is filled in after setup, so the test waits for the count of two before
        // asserting.
        settle(() -> title.getText().toString().equals("将修改 2 条账单"), 50);
        assertEquals("将修改 2 条账单", title.getText().toString());
        modify.findViewById(R.id.remark_layout).performClick();
        enterInLatestDialog("团建");
        assertEquals("团建", AppTest.<TextView>view(modify, R.id.remark_text_view).getText().toString());
        modify.findViewById(R.id.submit_btn).performClick();
        passSafetyCheck();
        settle(modify::isFinishing, 100);

        assertTrue(modify.isFinishing());
        // The same checks run on both lists: the local one is loaded first, and then the server's
        // reload replaces the local table.
        for (List<Bill> bills : Arrays.asList(new BillRepository().getDao().loadAll(), billsOnServer(2))) {
            assertEquals(2, bills.size());
            for (Bill bill : bills) assertEquals("团建", bill.getRemark());
        }
    }
}

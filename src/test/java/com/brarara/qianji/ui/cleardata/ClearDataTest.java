/*
 * Clears one period of a book through the settings' clear page, then checks both the server and
 * the local database. Three bills straddle the boundary: one in last month, one a second before
 * this month starts, and one at its first second, so only the last lies outside the cleared range.
 * pickDate sets the range by setting a ChooseDateView in the dialog each row opens and then
 * checking that the row shows the date. The clear needs the security number typed back. Each bill
 * is told apart by the text given to addBill, which is read back as its remark.
 */
package com.brarara.qianji.ui.cleardata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.brarara.qianji.AppTest;
import com.brarara.qianji.R;
import com.brarara.qianji.data.bill.BillRepository;
import com.brarara.qianji.data.model.Bill;
import com.brarara.qianji.ui.settings.CommonFragActivity;
import com.brarara.qianji.ui.settings.SettingsActivity;
import com.brarara.qianji.ui.view.choosedate.ChooseDateView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Job 39: a period of the book cleared from the settings' clear page, after its security number,
 * leaves the stand-in server and the local database; the bills after it stay.
 */
@RunWith(RobolectricTestRunner.class)
public class ClearDataTest extends AppTest {

    @Test
    public void clearingLastMonthRemovesItsBillsAndKeepsThisMonths() {
        String account = logInNewUser(false);
        Calendar month = Calendar.getInstance();
        // Sets midnight on the first of the current month. MILLISECOND is left as it was, but the
        // integer division by 1000 below drops it.
        month.set(month.get(Calendar.YEAR), month.get(Calendar.MONTH), 1, 0, 0, 0);
        long thisMonth = month.getTimeInMillis() / 1000;
        Calendar last = (Calendar) month.clone();
        last.add(Calendar.MONTH, -1);
        // One hour into the first day of last month, well inside the cleared range.
        addBill(0, "餐饮", 12.5, last.getTimeInMillis() / 1000 + 3600);
        // One second before this month starts, which is the last second of last month and so still
        // cleared.
        addBill(0, "交通", 30, thisMonth - 1);
        // The first second of this month, outside the range, so this is the only bill kept.
        addBill(0, "购物", 20, thisMonth);
        syncBills();

        openDrawer().findViewById(R.id.maindraw_settings).performClick();
        startNext(SettingsActivity.class).findViewById(R.id.settings_cleardata_view).performClick();
        CommonFragActivity page = startNext(CommonFragActivity.class);
        pickDate(page, R.id.clear_data_start_layout, R.id.clear_data_start, last);
        // Moves from the 1st to the last day by adding the month's length minus one: for a 30-day
        // month, 30 − 1 = 29 days after the 1st gives the 30th.
        last.add(Calendar.DAY_OF_MONTH, last.getActualMaximum(Calendar.DAY_OF_MONTH) - 1);
        pickDate(page, R.id.clear_data_end_layout, R.id.clear_data_end, last);
        page.findViewById(R.id.btn_start_clear).performClick();

        // The security check: the number the dialog shows, typed back.
        View check = latestDialog().getWindow().getDecorView();
        // The number to type back is the text after the tip's last space.
        String tip = textView(check, page.getString(R.string.system_auth_tips)).getText().toString();
        ((EditText) find(check, v -> v instanceof EditText)).setText(tip.substring(tip.lastIndexOf(' ') + 1));
        clickText(check, page.getString(android.R.string.ok));
        settle(page::isFinishing, 100);
        assertTrue(page.isFinishing());

        // Only this month's bill is left among the account's remarks on the server.
        assertEquals(List.of("购物"), server.billRemarks(account));
        assertEquals(List.of("购物"), new BillRepository().getDao().loadAll().stream().map(Bill::getRemark).collect(Collectors.toList()));
    }

    /** Picks the date in the dialog that the row opens, and checks the row shows it. */
    private static void pickDate(CommonFragActivity page, int row, int shownDate, Calendar date) {
        page.findViewById(row).performClick();
        AlertDialog dialog = (AlertDialog) latestDialog();
        ((ChooseDateView) find(dialog.getWindow().getDecorView(), v -> v instanceof ChooseDateView)).setDate(date);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the main looper so the row's text is updated before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        // Formats the date as year-month-day. Calendar.MONTH counts from 0, hence the + 1.
        String shown = String.format("%d-%02d-%02d", date.get(Calendar.YEAR), date.get(Calendar.MONTH) + 1, date.get(Calendar.DAY_OF_MONTH));
        assertEquals(shown, AppTest.<TextView>view(page, shownDate).getText().toString());
    }
}

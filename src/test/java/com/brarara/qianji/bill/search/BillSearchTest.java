/*
 * Drives the search screen from the main drawer against bills that exist only on the server,
 * because the local bill table is emptied first. Each query goes through searchServer, which taps
 * the header's server search and waits for the refresh spinner to stop. The filter popup supplies
 * the money range and type chips, which stay set until they are changed. The last test follows the
 * statistics screen's filter request: the filter activity is built from the intent the statistics
 * screen started, and its result is handed back through the shadow.
 */
package com.brarara.qianji.bill.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.brarara.qianji.AppTest;
import com.brarara.qianji.R;
import com.brarara.qianji.app.account.AccountManager;
import com.brarara.qianji.bill.add.AddBillActivity;
import com.brarara.qianji.data.bill.BillRepository;
import com.brarara.qianji.filter.ui.BillFilterActivity;
import com.brarara.qianji.statistics.bill.ui.StatisticsActivity;
import com.brarara.qianji.ui.view.choosedate.ChooseDateView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

/**
 * Job 6: the drawer's bill search finds the bills of the stand-in server by keyword and by the
 * filter popup's money range, and shows nothing for a keyword no bill has; the statistics screen's
 * filter screen sends the range chosen on it back.
 */
@RunWith(RobolectricTestRunner.class)
public class BillSearchTest extends AppTest {

    @Test
    public void keywordAndMoneyFilterFindOnlyTheMatchingBills() {
        logInNewUser(false);
        AddBillActivity add = openAdd(openMain());
        // continueView saves and keeps the add screen open for the next bill, and the last one
        // uses saveView; this gives three spends: 66 晚饭, 88 部门聚餐 and 300 聚餐唱歌.
        enter(add, "餐饮", "66", "晚饭");
        add.findViewById(R.id.continueView).performClick();
        enter(add, "餐饮", "88", "部门聚餐");
        add.findViewById(R.id.continueView).performClick();
        enter(add, "娱乐", "300", "聚餐唱歌");
        add.findViewById(R.id.saveView).performClick();
        String uid = AccountManager.getInstance().getLoginUserID();
        // A count of zero unsynced bills for this user means the three bills from the add screen
        // have reached the server.
        settle(() -> new BillRepository().getUnsyncBillCount(uid) == 0, 50);
        // Type 1 adds an income of 70, which lies inside the 50–100 range used later and so tests
        // the spend chip.
        addBill(1, "工资", 70, System.currentTimeMillis() / 1000);
        syncBills();
        // Searched on another device: only the server has the bills.
        new BillRepository().getDao().deleteAll();

        openDrawer().findViewById(R.id.maindraw_filter).performClick();
        SearchActivity search = startNext(SearchActivity.class);
        // The condition never holds, so this only lets the new screen's pending work run for the
        // whole count; settle returns without failing when it runs out.
        settle(() -> false, 5);
        AppTest.<EditText>view(search, R.id.search_input_edit).setText("聚餐");
        search.findViewById(R.id.search_entry_filter_layout).performClick();
        // This is the popup that the filter-row click just opened.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((EditText) popup.getContentView().findViewById(R.id.min_money_edit)).setText("50");
        ((EditText) popup.getContentView().findViewById(R.id.max_money_edit)).setText("100");
        popup.getContentView().findViewById(R.id.submit_layout).performClick();
        // Keyword 聚餐 matches 部门聚餐 (88) and 聚餐唱歌 (300); the range 50–100 keeps only 88, and 晚饭
        // never matches, so one row is expected.
        String found = searchServer(search);
        assertTrue(found, found.contains("部门聚餐") && found.contains("-88.00") && found.contains("共 1 条"));
        assertFalse(found, found.contains("聚餐唱歌") || found.contains("晚饭"));

        AppTest.<EditText>view(search, R.id.search_input_edit).setText("出差");
        found = searchServer(search);
        // A keyword that no bill has leaves the total header hidden.
        assertEquals(View.GONE, search.findViewById(R.id.search_header_total).getVisibility());
        assertFalse(found, found.contains("部门聚餐"));

        // The 支出 chip, in the range still set: the two spends in it, not the income of 70.
        AppTest.<EditText>view(search, R.id.search_input_edit).setText("");
        // The popup reference from the first opening is used again, so this relies on the filter
        // click showing that same window.
        search.findViewById(R.id.search_entry_filter_layout).performClick();
        popup.getContentView().findViewById(R.id.expend_chip).performClick();
        popup.getContentView().findViewById(R.id.submit_layout).performClick();
        found = searchServer(search);
        // With the keyword empty and the range still 50–100, the spends 66 and 88 pass, 300 is out
        // of range, and the chip drops the income of 70, which gives 2 rows.
        assertTrue(found, found.contains("-88.00") && found.contains("-66.00") && found.contains("共 2 条"));
    }

    @Test
    public void aDecimalAmountIsRefusedAndEmptiedAmountsDropTheRange() {
        logInNewUser(false);
        long now = System.currentTimeMillis() / 1000;
        // Type 0 spends of 66 and 300: only 66 lies in the range set below, so seeing 300 at the
        // end proves the range was dropped.
        addBill(0, "餐饮", 66, now);
        addBill(0, "餐饮", 300, now);
        syncBills();
        openDrawer().findViewById(R.id.maindraw_filter).performClick();
        SearchActivity search = startNext(SearchActivity.class);
        settle(() -> false, 5);
        search.findViewById(R.id.search_entry_filter_layout).performClick();
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        EditText min = popup.findViewById(R.id.min_money_edit);
        EditText max = popup.findViewById(R.id.max_money_edit);
        min.setText("50");
        max.setText("100");
        popup.findViewById(R.id.submit_layout).performClick();
        // The filter is opened again after the first submit, and the same min and max fields are
        // edited.
        search.findViewById(R.id.search_entry_filter_layout).performClick();
        min.setText("12.5");
        popup.findViewById(R.id.submit_layout).performClick();
        // The fractional minimum is refused with this toast, and the range of 50–100 stays as it
        // was.
        assertEquals(search.getString(R.string.invalid_min_max_money), ShadowToast.getTextOfLatestToast());
        min.setText("");
        max.setText("");
        // Both fields empty removes the range entirely, so 66 and 300 are both found.
        popup.findViewById(R.id.submit_layout).performClick();
        String found = searchServer(search);
        assertTrue(found, found.contains("-66.00") && found.contains("-300.00") && found.contains("共 2 条"));
    }

    @Test
    public void statisticsFilterScreenSendsBackTheChosenRange() {
        logInNewUser(false);
        openDrawer().findViewById(R.id.maindraw_statistics).performClick();
        StatisticsActivity stats = startNext(StatisticsActivity.class);
        // The statistics toolbar is located by having the filter item in its menu, not by a view
        // id.
        Toolbar toolbar = (Toolbar) find(stats.getWindow().getDecorView(),
                v -> v instanceof Toolbar && ((Toolbar) v).getMenu().findItem(R.id.menu_filter) != null);
        toolbar.getMenu().performIdentifierAction(R.id.menu_filter, 0);
        ShadowActivity shadow = shadowOf(stats);
        // The filter screen is launched for a result, so its intent is taken from the shadow and
        // used to build BillFilterActivity by hand.
        Intent open = shadow.getNextStartedActivityForResult().intent;
        BillFilterActivity filter = Robolectric.buildActivity(BillFilterActivity.class, open).setup().get();
        // The book filter loads asynchronously; the default book's row appearing means the screen
        // is ready.
        settle(() -> textView(filter.findViewById(R.id.mainBookFilterLayout), "日常账本") != null, 20);

        filter.findViewById(R.id.chip_date_start).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        Calendar start = Calendar.getInstance();
        start.set(2024, Calendar.MARCH, 5);
        ((ChooseDateView) find(picker.getWindow().getDecorView(), v -> v instanceof ChooseDateView)).setDate(start);
        // button1 is the dialog's positive button, which applies the date set on the
        // ChooseDateView.
        picker.findViewById(android.R.id.button1).performClick();
        settle(() -> false, 2);
        // The end date is read rather than fixed, because only the start date is chosen in this
        // test.
        String end = AppTest.<TextView>view(filter, R.id.chip_date_end).getText().toString();
        assertEquals("2024-03-05", AppTest.<TextView>view(filter, R.id.chip_date_start).getText().toString());
        filter.onMenuItemClick(AppTest.<Toolbar>view(filter, R.id.activity_toolbar_id).getMenu().findItem(R.id.action_submit));
        // Delivers the filter's result code and intent back to the statistics screen as its
        // activity result.
        shadow.receiveResult(open, shadowOf(filter).getResultCode(), shadowOf(filter).getResultIntent());
        // The statistics screen shows the range as the start and end dates on two lines, for
        // example "2024-03-05" followed by the end chip's text.
        assertNotNull(textView(stats.getWindow().getDecorView(), "2024-03-05\n" + end));
    }

    /** Taps the header's server search and returns the list's texts once the answer is shown. */
    private static String searchServer(SearchActivity search) {
        search.findViewById(R.id.search_input_from_server).performClick();
        SwipeRefreshLayout refresh = search.findViewById(R.id.swipe_refresh_layout);
        // Checking that the refresh has already started keeps the wait below from ending before
        // the request has begun.
        assertTrue(refresh.isRefreshing());
        settle(() -> !refresh.isRefreshing(), 50);
        // Rows are joined with "|" so each assertion can search one string and print it whole when
        // it fails.
        return String.join("|", texts(search.findViewById(R.id.recyclerview)));
    }
}

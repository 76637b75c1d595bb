/*
 * Tests the statistics screen against figures the server computes from synced bills. Each test
 * adds bills, syncs them and opens StatisticsActivity either from the drawer or directly with
 * intent extras. The screen is read through texts(), which collects the shown TextViews with a
 * given id. The filter and year tests also compute the same statistics locally with
 * BillRepository.stat, so they check that server and local results agree.
 */
package com.brarara.qianji.statistics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.brarara.qianji.AppTest;
import com.brarara.qianji.R;
import com.brarara.qianji.data.bill.BillRepository;
import com.brarara.qianji.data.model.Bill;
import com.brarara.qianji.filter.filters.DateFilter;
import com.brarara.qianji.filter.ui.BillFilterActivity;
import com.brarara.qianji.statistics.bill.bean.BillStatistics;
import com.brarara.qianji.statistics.bill.ui.StatisticsActivity;
import com.brarara.qianji.ui.main.MainActivity;
import com.brarara.qianji.ui.view.choosedate.ChooseDateView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import app.device.vendor.DateUtils;
import app.ui.dialog.ViewAnimUtils;

/**
 * Job 18: the statistics screen from the drawer, its figures computed by the stand-in server from
 * the synced bills, the drill-down to a category's bills, the filter screen and the empty month.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2400dp")
public class StatisticsTest extends AppTest {

    /**
     * One day in seconds, matching the second-based bill times.
     */
    private static final long DAY = 24 * 3600L;

    /** The texts of the shown views with the id under the root, in layout order. */
    static List<String> texts(View root, int id) {
        // Walks the view tree depth-first in child order; a view that is not VISIBLE is skipped
        // with its whole subtree, and NO_ID collects every TextView without an id.
        List<String> texts = new ArrayList<>();
        if (root.getVisibility() != View.VISIBLE) return texts;
        if (root.getId() == id && root instanceof TextView) texts.add(((TextView) root).getText().toString());
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) texts.addAll(texts(((ViewGroup) root).getChildAt(i), id));
        }
        return texts;
    }

    private static String percent(double value) {
        // Formats a share the way the screen does, with two decimals, so the expected text matches
        // exactly.
        return ViewAnimUtils.formatNumber(value, 2, true) + "%";
    }

    private static View screen(Activity activity) {
        return activity.getWindow().getDecorView();
    }

    /** The category rows' names once the list shows the expected ones. */
    private static List<String> categories(Activity stat, String... expected) {
        // Waits until the category rows match the expected names, then reads them again so the
        // assertion shows what is there after waiting.
        settle(() -> texts(screen(stat), R.id.category_item_title).equals(Arrays.asList(expected)), 100);
        return texts(screen(stat), R.id.category_item_title);
    }

    private static void pickDate(BillFilterActivity filter, int chip, long timeInSec) {
        // The chip opens a date dialog; the dialog's ChooseDateView is set to the given seconds,
        // converted to milliseconds, before it is confirmed.
        filter.findViewById(chip).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        Calendar date = Calendar.getInstance();
        date.setTimeInMillis(timeInSec * 1000);
        ((ChooseDateView) find(dialog.getWindow().getDecorView(), v -> v instanceof ChooseDateView)).setDate(date);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle(() -> false, 1);
    }

    @Test
    public void theDrawersStatisticsShowTheMonthsTotalsCategorySharesAndACategorysBills() {
        logInNewUser(false);
        // Spend is 餐饮 20 + 10 = 30 and 交通 10, 40 in all, so the shares are 30 / 40 = 75% and 25%;
        // income is 100 and the balance is 100 − 40 = 60.
        long now = DateUtils.currentTimeInSec();
        addBill(Bill.SPEND, "餐饮", 20, now);
        addBill(Bill.SPEND, "餐饮", 10, now - 60);
        addBill(Bill.SPEND, "交通", 10, now);
        addBill(Bill.INCOME, "工资", 100, now);
        syncBills();
        // Like another device of the user: every figure comes from the server's bills.
        new BillRepository().getDao().deleteAll();

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle(() -> false, 10);
        main.findViewById(R.id.main_toolbar_menu).performClick();
        // The drawer's items are laid out some time after the menu is clicked, so the wait goes on
        // until the statistics entry exists.
        settle(() -> main.findViewById(R.id.maindraw_statistics) != null, 40);
        main.findViewById(R.id.maindraw_statistics).performClick();
        StatisticsActivity stat = startNext(StatisticsActivity.class);

        assertEquals(Arrays.asList("餐饮", "交通"), categories(stat, "餐饮", "交通"));
        assertEquals(Arrays.asList(percent(75), percent(25)), texts(screen(stat), R.id.category_item_desc));
        List<String> summary = texts(stat.findViewById(R.id.category_recycler), R.id.value);
        // The first three values under the list are spend, income and balance: 40, 100 and 60.
        assertEquals(Arrays.asList(ViewAnimUtils.getMoneyStr(40), ViewAnimUtils.getMoneyStr(100), ViewAnimUtils.getMoneyStr(60)),
                summary.subList(0, 3));

        // A category's row opens its bills, as the server lists them for the month.
        clickText(screen(stat), "餐饮");
        settle(() -> false, 5);
        DialogFragment sheet = (DialogFragment) stat.getSupportFragmentManager().findFragmentByTag("bill_list_sheet");
        // The category's bill sheet is filled from the server; the test waits for both of its
        // bills and checks them in any order, with the found amounts as the failure message.
        settle(() -> texts(sheet.getDialog().getWindow().getDecorView(), R.id.bill_item_money).size() == 2, 100);
        List<String> bills = texts(sheet.getDialog().getWindow().getDecorView(), R.id.bill_item_money);
        assertEquals(2, bills.size());
        assertTrue(bills.get(0) + bills.get(1), String.join(" ", bills).contains(ViewAnimUtils.getMoneyStr(20))
                && String.join(" ", bills).contains(ViewAnimUtils.getMoneyStr(10)));
    }

    @Test
    public void theFilterScreensDatesNarrowTheFiguresOnTheServerAsInTheLocalStatistics() {
        logInNewUser(false);
        long now = DateUtils.currentTimeInSec();
        // Forty days back is always in an earlier month, so the current month shows only the 30
        // spend.
        long old = now - 40 * DAY;
        addBill(Bill.SPEND, "餐饮", 30, now);
        addBill(Bill.SPEND, "交通", 20, old);
        syncBills();
        StatisticsActivity stat = Robolectric.buildActivity(StatisticsActivity.class).setup().get();
        assertEquals(Arrays.asList("餐饮"), categories(stat, "餐饮"));

        stat.findViewById(R.id.menu_filter).performClick();
        // The filter screen is built from the intent that statistics tried to start, and its
        // result is handed back the same way a real return would.
        Intent request = shadowOf(stat).getNextStartedActivity();
        BillFilterActivity filter = Robolectric.buildActivity(BillFilterActivity.class, request).setup().get();
        settle(() -> false, 10);
        // The range from old − 5 days to old + 5 days takes in only the 20 spend on 交通.
        pickDate(filter, R.id.chip_date_start, old - 5 * DAY);
        pickDate(filter, R.id.chip_date_end, old + 5 * DAY);
        filter.findViewById(R.id.action_submit).performClick();
        Intent result = shadowOf(filter).getResultIntent();
        shadowOf(stat).receiveResult(request, Activity.RESULT_OK, result);

        assertEquals(Arrays.asList("交通"), categories(stat, "交通"));
        assertEquals(ViewAnimUtils.getMoneyStr(20), texts(stat.findViewById(R.id.category_recycler), R.id.value).get(0));
        // The same filters from the result, applied to local bills, must give the same single
        // category and a total of 20.
        BillStatistics local = new BillRepository().stat(result.getParcelableArrayListExtra(BillFilterActivity.EXTRA_FILTERS));
        assertEquals(20, local.getTotalSpend(), 0.001);
        assertEquals("交通", local.spendCategoryStatistics.get(0).getCategoryName());
        assertEquals(1, local.spendCategoryStatistics.size());
    }

    @Test
    public void aYearListsItsMonthsOnTheServerAsInTheLocalStatistics() {
        logInNewUser(false);
        Calendar time = Calendar.getInstance();
        // A spend of 30 in March and an income of 100 in May 2024 give two months with bills.
        time.set(2024, Calendar.MARCH, 10, 12, 0, 0);
        addBill(Bill.SPEND, "餐饮", 30, time.getTimeInMillis() / 1000);
        time.set(Calendar.MONTH, Calendar.MAY);
        addBill(Bill.INCOME, "工资", 100, time.getTimeInMillis() / 1000);
        syncBills();
        // The intent of StatisticsActivity.start(context, 2024, -1): a year without a month.
        StatisticsActivity stat = Robolectric.buildActivity(StatisticsActivity.class, new Intent().putExtra("year", 2024)).setup().get();
        settle(() -> texts(screen(stat), R.id.statistics_month_title).size() == 2, 100);

        // Months are listed newest first, 5 then 3; May has no spend, so it shows 0.
        assertEquals(Arrays.asList("5月", "3月"), texts(screen(stat), R.id.statistics_month_title));
        assertEquals(Arrays.asList(ViewAnimUtils.getMoneyStr(0), ViewAnimUtils.getMoneyStr(30)), texts(screen(stat), R.id.statistics_month_spend));
        BillStatistics local = new BillRepository().stat(new ArrayList<>(Arrays.asList(DateFilter.newYearFilter(2024))));
        assertEquals(Arrays.asList(5, 3), Arrays.asList(local.monthStatistics.get(0).getMonthInt(), local.monthStatistics.get(1).getMonthInt()));
        // A year filter gives month rows and no day statistics.
        assertEquals(null, local.dayStatistics);
    }

    @Test
    public void aMonthWithoutBillsShowsTheEmptyState() {
        logInNewUser(false);
        StatisticsActivity stat = Robolectric.buildActivity(StatisticsActivity.class).setup().get();
        String empty = "本月暂无账单";
        // The empty-month text has no id, so it is searched among all TextViews without one.
        settle(() -> texts(screen(stat), View.NO_ID).contains(empty), 60);
        assertTrue(texts(screen(stat), View.NO_ID).contains(empty));
        // The latest toast, printed as the message, must not contain 失败, so loading the empty
        // month did not report an error.
        assertTrue(String.valueOf(ShadowToast.getTextOfLatestToast()), !String.valueOf(ShadowToast.getTextOfLatestToast()).contains("失败"));
    }
}

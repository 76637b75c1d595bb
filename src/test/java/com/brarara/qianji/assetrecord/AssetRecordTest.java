/*
 * Exercises the asset record screens under Robolectric against the server object from AppTest,
 * which takes snapshots of a user's accounts at given times in seconds. Tests reach the trend list
 * either through the guide or by setting the asset_record_init preference themselves, select the
 * last year in its drawer, then open a month's balance sheet and an account's line. Rows are found
 * by their title text, with month titles made by DateFormatter from the same seconds used for the
 * snapshots. Values are read back from the local snapshot table.
 */
package com.brarara.qianji.assetrecord;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.brarara.qianji.AppTest;
import com.brarara.qianji.R;
import com.brarara.qianji.app.account.AccountManager;
import com.brarara.qianji.asset.AssetAccountsTest;
import com.brarara.qianji.assetrecord.assetline.AssetLineAct;
import com.brarara.qianji.assetrecord.balancesheet.BalanceSheetDetailAct;
import com.brarara.qianji.assetrecord.guide.AssetRecordGuideAct;
import com.brarara.qianji.assetrecord.trend.AssetTrendAct;
import com.brarara.qianji.data.db.dbhelper.AssetSnapshotDbHelper;
import com.brarara.qianji.data.model.AssetAccount;
import com.brarara.qianji.data.model.AssetSnapshot;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.List;

import lib.base.core.prefs.PrefUtils;
import utils.DateFormatter;

/**
 * Job 15: the asset record. The guide starts it on the server and opens the trend; the trend lists
 * a sheet for each month with snapshots the server took of the stored accounts; a month's sheet
 * shows the totals and the accounts; an account's line shows its months, and a month's balance is
 * set and reset on the server.
 */
@RunWith(RobolectricTestRunner.class)
public class AssetRecordTest extends AppTest {

    @Test
    public void theGuideStartsTheRecordAndTheTrendListsTheMonths() {
        String account = logInNewUser(false);
        AssetAccountsTest.submitAccount("现金", "钱包", "500");
        // Two months ago only the 500 wallet exists; by last month 零钱 adds 300, so the sheets
        // should read 500 and 800.
        server.takeAssetSnapshots(account, monthsAgo(2));
        AssetAccountsTest.submitAccount("现金", "零钱", "300");
        server.takeAssetSnapshots(account, monthsAgo(1));

        AssetRecordGuideAct guide = Robolectric.buildActivity(AssetRecordGuideAct.class).setup().get();
        guide.findViewById(R.id.btnNext).performClick();
        guide.findViewById(R.id.btnNext).performClick();
        // Two Next clicks reach the last of three guide pages, where the start button shows.
        settle(() -> guide.findViewById(R.id.btnStart).getVisibility() == View.VISIBLE, 20);
        assertEquals("3/3", AppTest.<TextView>view(guide, R.id.pageIndicator).getText().toString());
        guide.findViewById(R.id.btnStart).performClick();
        AssetTrendAct trend = startNext(AssetTrendAct.class);
        // Starting the record stores a positive value under asset_record_init.
        assertTrue(PrefUtils.getLong("asset_record_init", -1) > 0);

        RecyclerView list = lastYear(trend);
        assertTrue(sheetValue(list, monthsAgo(2)).contains("500"));
        assertTrue(sheetValue(list, monthsAgo(1)).contains("800"));
    }

    @Test
    public void aMonthsSheetAndAnAccountsLineWhoseMonthIsSetAndReset() {
        String account = logInNewUser(false);
        AssetAccountsTest.submitAccount("现金", "钱包", "500");
        AssetAccountsTest.submitAccount("现金", "零钱", "300");
        server.takeAssetSnapshots(account, monthsAgo(1));
        // Sets the preference the guide would set, in seconds, so the trend opens without the
        // guide.
        PrefUtils.save("asset_record_init", System.currentTimeMillis() / 1000);
        AssetTrendAct trend = Robolectric.buildActivity(AssetTrendAct.class).setup().get();
        RecyclerView months = lastYear(trend);

        clickItem(months, positionShowing(months, title(monthsAgo(1))), false);
        BalanceSheetDetailAct sheet = startNext(BalanceSheetDetailAct.class);
        RecyclerView rows = sheet.findViewById(R.id.list);
        // Last month's sheet holds both accounts: 500 + 300 = 800 in total with no debt, so net is
        // also 800.
        assertTrue(rowValue(rows, "总资产").contains("800"));
        assertTrue(rowValue(rows, "负债").contains("0"));
        assertTrue(rowValue(rows, "净资产").contains("800"));
        assertTrue(rowValue(rows, "零钱").contains("300"));

        // Tapping an account row on the sheet opens that account's line.
        clickItem(rows, positionShowing(rows, "钱包"), false);
        AssetLineAct line = startNext(AssetLineAct.class);
        RecyclerView snaps = line.findViewById(R.id.rv);
        settle(() -> positionShowing(snaps, title(monthsAgo(1))) >= 0, 50);
        View month = snaps.findViewHolderForAdapterPosition(positionShowing(snaps, title(monthsAgo(1)))).itemView;
        EditText value = month.findViewById(R.id.input);
        // The month field shows the 500 snapshot, and startsWith allows for decimals after it.
        assertTrue(value.getText().toString().startsWith("500"));

        // Edit mode, a new value, save, then the confirm dialog, in that order before the value is
        // sent.
        line.findViewById(R.id.btn_edit).performClick();
        value.setText("450");
        line.findViewById(R.id.btn_save).performClick();
        confirm();
        AssetAccount wallet = AssetAccountsTest.account("钱包");
        // Waits on the stored snapshot rather than the field, so 450 must come back into the local
        // table.
        settle(() -> monthValue(wallet) == 450, 100);
        assertEquals(450, monthValue(wallet), 0.001);

        // Reset: the server gives the month the balance it took back; the trend fetches it again.
        line.findViewById(R.id.btn_edit).performClick();
        line.findViewById(R.id.btn_reset).performClick();
        confirm();
        settle(() -> monthValue(wallet) == 500, 100);
        assertEquals(500, monthValue(wallet), 0.001);
    }

    /** The time (seconds) a number of months before now. */
    private static long monthsAgo(int months) {
        Calendar calendar = Calendar.getInstance();
        // Calendar.add moves the month back and keeps the day where that month has it; the result
        // is returned in seconds.
        calendar.add(Calendar.MONTH, -months);
        return calendar.getTimeInMillis() / 1000;
    }

    private static String title(long timeInSec) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeInSec * 1000);
        // Calendar months are zero-based, hence the + 1 for the one-based month in the title.
        return DateFormatter.formatYearMonth(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1);
    }

    /** The trend over the last year, chosen in its drawer, once its months have loaded. */
    private static RecyclerView lastYear(AssetTrendAct trend) {
        Toolbar toolbar = trend.findViewById(R.id.activity_toolbar_id);
        // The drawer is opened by calling the toolbar's menu handler directly with its item.
        trend.onMenuItemClick(toolbar.getMenu().findItem(R.id.menu_drawer));
        DrawerLayout drawer = trend.findViewById(R.id.drawerlayout);
        // The drawer slides in only as it is drawn: its items are clicked where they stand.
        String lastYear = trend.getString(R.string.date_filter_latest_1_years);
        find(drawer.getChildAt(1), v -> v instanceof TextView && lastYear.equals(((TextView) v).getText().toString())).performClick();
        RecyclerView list = trend.findViewById(R.id.pulltorefresh_recyclerview);
        // The list counts as ready once last month's title shows past its first position.
        settle(() -> positionShowing(list, title(monthsAgo(1))) > 0, 100);
        return list;
    }

    private static String sheetValue(RecyclerView list, long timeInSec) {
        return rowValue(list, title(timeInSec));
    }

    /** The value of the list's row titled so. */
    private static String rowValue(RecyclerView list, String title) {
        // Wait until the row is in the list, then read the value view of its laid-out holder.
        settle(() -> positionShowing(list, title) >= 0, 50);
        View row = list.findViewHolderForAdapterPosition(positionShowing(list, title)).itemView;
        return ((TextView) row.findViewById(R.id.value)).getText().toString();
    }

    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** The wallet's snapshot of last month as stored on the phone from the server's reply. */
    private static double monthValue(AssetAccount asset) {
        // A window of an hour on either side of last month's time, recomputed at each call,
        // catches the snapshot taken at that time earlier in the test.
        List<AssetSnapshot> list = new AssetSnapshotDbHelper().listOfAsset(AccountManager.getInstance().getLoginUserID(),
                asset.getId(), monthsAgo(1) - 3600, monthsAgo(1) + 3600);
        // Returns -1 when nothing is stored, a value the waits for 450 and 500 never accept.
        return list.isEmpty() ? -1 : list.get(0).getValue();
    }
}

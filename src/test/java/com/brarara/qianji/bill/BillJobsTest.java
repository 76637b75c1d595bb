package com.brarara.qianji.bill;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.brarara.qianji.AppTest;
import com.brarara.qianji.R;
import com.brarara.qianji.app.account.AccountManager;
import com.brarara.qianji.bill.add.AddBillActivity;
import com.brarara.qianji.data.bill.BillRepository;
import com.brarara.qianji.data.model.Bill;
import com.brarara.qianji.db.AppDatabase;
import com.brarara.qianji.sync.SyncManager;
import com.brarara.qianji.ui.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URI;
import java.util.Calendar;
import java.util.List;

/**
 * Jobs 2, 3, 4 and 8: bills added from the main screen's add button, shown in the month list,
 * edited and deleted through the detail dialog, and synced with the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class BillJobsTest extends AppTest {

    @Test
    public void addedBillsShowInMonthListWithDayTotals() {
        logInNewUser(false);
        MainActivity main = openMain();
        AddBillActivity add = openAdd(main);
        enter(add, "餐饮", "12.5", "午饭");
        add.findViewById(R.id.continueView).performClick();
        assertFalse(add.isFinishing());
        AppTest.<ViewPager>view(add, R.id.pager).setCurrentItem(1);
        enter(add, "工资", "5000", "");
        add.findViewById(R.id.saveView).performClick();
        assertTrue(add.isFinishing());

        Calendar today = Calendar.getInstance();
        String day = String.format("%02d.%02d 今天", today.get(Calendar.MONTH) + 1, today.get(Calendar.DAY_OF_MONTH));
        List<String> list = settleList(main, "工资");
        assertTrue(list.toString(), list.containsAll(List.of(day, "收入5000.00 支出12.50", "餐饮", "午饭", "-12.50", "+5000.00")));
        // Both went to the server and came back confirmed.
        String uid = AccountManager.getInstance().getLoginUserID();
        settle(() -> new BillRepository().getUnsyncBillCount(uid) == 0, 50);
        assertEquals(0, new BillRepository().getUnsyncBillCount(uid));
        assertEquals(2, new BillRepository().getDao().count());
    }

    @Test
    public void editAndDeleteThroughTheDetailDialog() {
        logInNewUser(false);
        MainActivity main = openMain();
        AddBillActivity add = openAdd(main);
        enter(add, "餐饮", "12.5", "午饭");
        add.findViewById(R.id.saveView).performClick();
        settleList(main, "午饭");
        assertTrue(click(view(main, R.id.main_recyclerview), "午饭"));
        settle(() -> detail(main) != null, 20);
        assertTrue(texts(detail(main).getView()).containsAll(List.of("-12.50", "餐饮", "午饭")));

        detail(main).getView().findViewById(R.id.edit_delete_layout).performClick();
        add = startNext(AddBillActivity.class);
        // The edit screen loads its categories off the main thread, as the add screen does.
        AddBillActivity editing = add;
        settle(() -> texts(editing.findViewById(R.id.pager)).contains("餐饮"), 100);
        assertEquals("12.5", AppTest.<TextView>view(add, R.id.add_money_text).getText().toString());
        enter(add, "餐饮", "20", "午饭");
        add.findViewById(R.id.saveView).performClick();
        List<String> list = settleList(main, "-20.00");
        assertTrue(list.toString(), list.contains("支出20.00") && !list.contains("-12.50"));
        String uid = AccountManager.getInstance().getLoginUserID();
        settle(() -> new BillRepository().getUnsyncBillCount(uid) == 0, 50);
        assertEquals(20.0, new BillRepository().getDao().loadAll().get(0).getMoney(), 0);

        assertTrue(click(view(main, R.id.main_recyclerview), "午饭"));
        settle(() -> detail(main) != null, 20);
        detail(main).getView().findViewById(R.id.edit_cancel_layout).performClick();
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        settle(() -> !texts(main.findViewById(R.id.main_recyclerview)).contains("午饭"), 50);
        assertFalse(texts(main.findViewById(R.id.main_recyclerview)).contains("午饭"));
        // The row leaves the local database once the server reports it deleted.
        settle(() -> new BillRepository().getDao().count() == 0, 50);
        assertEquals(0, new BillRepository().getDao().count());
    }

    @Test
    public void drawerSyncSendsBillsThatShowOnAFreshDevice() throws Exception {
        String account = logInNewUser(false);
        AddBillActivity add = openAdd(openMain());
        // The server goes away once the categories are loaded: the bill stays unsynced, and the
        // main screen opened again counts it in the drawer.
        int port = URI.create(server.getBaseUrl()).getPort();
        server.stop();
        MainActivity main;
        try {
            enter(add, "餐饮", "12.5", "午饭");
            add.findViewById(R.id.saveView).performClick();
            main = openMain();
            main.findViewById(R.id.main_toolbar_menu).performClick();
            settle(() -> false, 10);
        } finally {
            server.start(port);
        }
        assertEquals("有未同步的账单(1条)", AppTest.<TextView>view(main, R.id.maindraw_account_sync_text).getText().toString());
        main.findViewById(R.id.maindraw_account_sync).performClick();
        settle(() -> "同步完成".equals(ShadowToast.getTextOfLatestToast()), 50);
        assertEquals("同步完成", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, main.findViewById(R.id.maindraw_account_sync).getVisibility());
        assertEquals(0, new BillRepository().getUnsyncBillCount(AccountManager.getInstance().getLoginUserID()));

        // Another device: logged in again on an empty local database, the month comes from the server.
        AccountManager.getInstance().logout();
        new BillRepository().getDao().deleteAll();
        logIn(account);
        MainActivity again = openMain();
        List<String> list = settleList(again, "午饭");
        assertTrue(list.toString(), list.containsAll(List.of("支出12.50", "餐饮", "-12.50")));
        assertEquals(1, new BillRepository().getDao().count());

        // Another month of the same year, chosen from the toolbar's month, has none of them.
        Calendar now = Calendar.getInstance();
        int other = now.get(Calendar.MONTH) == 0 ? 1 : now.get(Calendar.MONTH) - 1;
        again.findViewById(R.id.main_toolbar_current_month).performClick();
        RecyclerView months = ShadowDialog.getLatestDialog().findViewById(R.id.choose_month_recycler_view);
        months.measure(0, 0);
        months.layout(0, 0, 900, 1200);
        months.getLayoutManager().findViewByPosition(other).performClick();
        settle(() -> !texts(again.findViewById(R.id.main_recyclerview)).contains("午饭"), 50);
        assertEquals(String.format("%d.%02d", now.get(Calendar.YEAR), other + 1),
                AppTest.<TextView>view(again, R.id.main_toolbar_current_month).getText().toString());
        assertFalse(texts(again.findViewById(R.id.main_recyclerview)).contains("午饭"));
    }

    @Test
    public void saveWithNoAmountIsRefused() {
        logInNewUser(false);
        AddBillActivity add = openAdd(openMain());
        enter(add, "餐饮", "", "午饭");
        add.findViewById(R.id.saveView).performClick();
        settle(() -> false, 5);
        assertFalse(add.isFinishing());
        assertEquals(0, new BillRepository().getDao().count());
    }

    @Test
    public void calculatorSubtractionSavesTheShownAmount() {
        logInNewUser(false);
        AddBillActivity add = openAdd(openMain());
        enter(add, "餐饮", "1.1", "午饭");
        add.findViewById(R.id.minusView).performClick();
        add.findViewById(R.id.oneView).performClick();
        add.findViewById(R.id.saveView).performClick();
        settle(() -> new BillRepository().getDao().count() == 1, 20);
        assertEquals(1, new BillRepository().getDao().count());
        assertEquals(0.1, new BillRepository().getDao().loadAll().get(0).getMoney(), 0);
        // The save's sync is let finish, so the next test's sync does not find one under way.
        String uid = AccountManager.getInstance().getLoginUserID();
        settle(() -> new BillRepository().getUnsyncBillCount(uid) == 0 && !SyncManager.getInstance().isSyncing(), 50);
    }

    @Test
    public void billsOfADatabaseBelowVersion16MoveToTheBillTable() {
        // A database left by an app version before 16, with its bills in the legacy BILL table,
        // opened as the app opens its database at start.
        Application app = RuntimeEnvironment.getApplication();
        app.deleteDatabase("qianjiapp");
        SQLiteDatabase old = app.openOrCreateDatabase("qianjiapp", 0, null);
        old.execSQL("CREATE TABLE BILL (_id INTEGER PRIMARY KEY, TIME INTEGER, TYPE INTEGER, REMARK TEXT, MONEY REAL, CATEGORY_ID INTEGER)");
        old.execSQL("INSERT INTO BILL (TIME, TYPE, REMARK, MONEY, CATEGORY_ID) VALUES (1500000000, 1, 'it''s pay', 12.3, 7), (1500000100, 0, NULL, 3, 8)");
        old.setVersion(15);
        old.close();
        AppDatabase.init(app);

        List<Bill> bills = new BillRepository().getDao().loadAll();
        assertEquals(2, bills.size());
        Bill bill = bills.get(0);
        assertEquals(List.of(1500000000L, 1, "it's pay", 12.3, 7L), List.of(bill.getTimeInSec(), bill.getType(), bill.getRemark(), bill.getMoney(), bill.getCategoryId()));
        // A bill without a remark keeps none, as one saved with an empty remark field.
        assertEquals("", bills.get(1).getRemark());
        Cursor legacy = AppDatabase.getDaoSession().getDatabase().rawQuery("SELECT name FROM sqlite_master WHERE name = 'BILL'", null);
        assertEquals(0, legacy.getCount());
        legacy.close();
    }

    /** The month list's texts once it shows the text. */
    private static List<String> settleList(MainActivity main, String text) {
        settle(() -> texts(main.findViewById(R.id.main_recyclerview)).contains(text), 50);
        return texts(main.findViewById(R.id.main_recyclerview));
    }
}

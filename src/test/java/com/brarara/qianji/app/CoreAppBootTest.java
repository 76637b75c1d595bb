/*
 * Checks that booting the application class leaves a working database, preference stores and error
 * log, and that old preference files are moved in exactly once. The first test lists tables from
 * sqlite_master, saves a bill and queries it by month, and writes preferences while logged in and
 * after logout. It then polls for the error log entry an API error leaves. The second test seeds
 * old preference files and runs both migrations, then changes an old file and migrates again to
 * show the copy is not repeated.
 */
package com.brarara.qianji.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import com.brarara.arc.http.ApiResponseListener;
import com.brarara.arc.http.response.BaseResponse;
import com.brarara.qianji.app.account.AccountManager;
import com.brarara.qianji.data.bill.BillRepository;
import com.brarara.qianji.data.bill.ErrorLogManager;
import com.brarara.qianji.data.model.Bill;
import com.brarara.qianji.data.model.ErrorLog;
import com.brarara.qianji.data.model.User;
import com.brarara.qianji.db.AppDatabase;

import lib.base.core.prefs.PrefUtils;

import org.greenrobot.greendao.database.Database;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The application named in the manifest starts, and what its onCreate set up works.
 */
@RunWith(RobolectricTestRunner.class)
public class CoreAppBootTest {

    @Test
    public void bootSetsUpDatabasePrefsAndErrorLog() throws Exception {
        // Robolectric instantiates the application class named in the manifest.
        assertTrue(RuntimeEnvironment.getApplication() instanceof CoreApp);

        // The database holds a table for every DAO, the ones added to DaoMaster included.
        Database db = AppDatabase.getDaoSession().getDatabase();
        Set<String> tables = new HashSet<>();
        try (Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table'", null)) {
            while (c.moveToNext()) tables.add(c.getString(0));
        }
        // Names are compared exactly, so SAVING_PLAN must match the table's upper case.
        for (String t : new String[]{"user_bill", "category", "user_book", "user_asset", "error_log", "banks",
                "user_asset_group", "user_asset_snapshot", "book_member", "crash_log", "currency7",
                "grace_period_disable", "SAVING_PLAN", "saving_transaction"}) {
            // The table name is the failure message, so the report names a missing table.
            assertTrue(t, tables.contains(t));
        }

        // A bill saved through the repository reads back in its month, not in the next.
        Calendar march = Calendar.getInstance();
        // Calendar.set keeps the milliseconds from getInstance, and dividing by 1000 drops them.
        // Noon on the 15th keeps the time far from either month edge.
        march.set(2024, Calendar.MARCH, 15, 12, 0, 0);
        Bill bill = Bill.newInstance(Bill.SPEND, "午饭", 25, march.getTimeInMillis() / 1000, null);
        BillRepository repository = new BillRepository();
        repository.saveOrUpdateBill(bill);
        // The month is 1-based here (3 for March), unlike Calendar.MARCH, which is 2.
        List<Bill> month = repository.getBillListOfMonth(2024, 3, AccountManager.EMPTY_USER_ID);
        assertEquals(1, month.size());
        assertEquals(bill.getBillid(), month.get(0).getBillid());
        assertTrue(repository.getBillListOfMonth(2024, 4, AccountManager.EMPTY_USER_ID).isEmpty());

        // Prefs: the user store follows the login user, the app store is shared.
        User user = new User();
        user.setId("u100");
        AccountManager.getInstance().onLogin(user, "token");
        PrefUtils.putUserValue("last_book", "家庭");
        PrefUtils.putValue("last_book", "个人");
        assertEquals("家庭", PrefUtils.getUserString("last_book", null));
        AccountManager.getInstance().logout();
        // After logout the value written for u100 is gone from the user store, while the app store
        // value stays.
        assertNull(PrefUtils.getUserString("last_book", null));
        assertEquals("个人", PrefUtils.getString("last_book", null));

        // An API error goes through the global callback into the error log.
        new ApiResponseListener<BaseResponse>(true).onServerError(1002, "账本不存在");
        List<ErrorLog> logs = null;
        // Polls up to 50 times with 20 ms waits, about one second, and stops once an entry shows.
        // The loop always runs at least once, so logs is set before the asserts.
        for (int i = 0; i < 50 && (logs == null || logs.isEmpty()); i++) {
            Thread.sleep(20);
            logs = new ErrorLogManager().listAll();
        }
        assertEquals(1, logs.size());
        assertEquals(1002, logs.get(0).getCode());
        assertEquals("账本不存在", logs.get(0).getMessage());
    }

    @Test
    public void oldPreferenceFilesMoveIntoTheAppAndUserStoresOnce() {
        android.app.Application app = RuntimeEnvironment.getApplication();
        // Mode 0 is MODE_PRIVATE. commit writes synchronously, so the migration below sees these
        // values.
        app.getSharedPreferences("com.brarara.qianji.pref.app", 0).edit().putInt("bill_sort", 2).commit();
        // The old user file's name ends in the same id, u7, that is logged in and passed to
        // migrateUserPrefs.
        app.getSharedPreferences("com.brarara.qianji.prefu7", 0).edit().putString("last_asset", "现金").commit();
        User user = new User();
        user.setId("u7");
        AccountManager.getInstance().onLogin(user, "token");

        ConfigPrefs.migrateSysPrefs(app);
        ConfigPrefs.migrateUserPrefs(app, "u7");
        assertEquals(2, PrefUtils.getInt("bill_sort", 0));
        assertEquals("现金", PrefUtils.getUserString("last_asset", null));
        // The user value lands only in the user store and not in the app store.
        assertNull(PrefUtils.getString("last_asset", null));

        // Done once: a later change of the old file is not copied again.
        app.getSharedPreferences("com.brarara.qianji.pref.app", 0).edit().putInt("bill_sort", 5).commit();
        ConfigPrefs.migrateSysPrefs(app);
        // The value is still 2: the second migrateSysPrefs call copies nothing, so the 5 written
        // to the old file is ignored.
        assertEquals(2, PrefUtils.getInt("bill_sort", 0));
        // The account singleton outlives the test's application.
        AccountManager.getInstance().logout();
    }
}

package com.brarara.qianji.bill.auto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.brarara.qianji.AppTest;
import com.brarara.qianji.R;
import com.brarara.qianji.app.account.AccountManager;
import com.brarara.qianji.book.manager.BookManager;
import com.brarara.qianji.bill.add.category.CateInitPresenterImpl;
import com.brarara.qianji.data.bill.AutoTaskLogCache;
import com.brarara.qianji.data.bill.CategoryManager;
import com.brarara.qianji.data.db.dbhelper.BillDbHelper;
import com.brarara.qianji.data.model.AutoTaskLog;
import com.brarara.qianji.data.model.Bill;
import com.brarara.qianji.ui.settings.CommonFragActivity;
import com.brarara.qianji.ui.settings.SettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** Job 28: an automation link adds a bill and logs it; the log page lists what happened. */
@RunWith(RobolectricTestRunner.class)
public class AddBillIntentTest extends AppTest {

    /** Opens the link as another app does: the VIEW intent resolves to the app's screen for it. */
    private static void open(String link) {
        Application app = RuntimeEnvironment.getApplication();
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        ResolveInfo target = app.getPackageManager().resolveActivity(view, 0);
        // Fails here if the manifest no longer routes this link to AddBillIntentAct.
        assertEquals(AddBillIntentAct.class.getName(), target.activityInfo.name);
        // The intent is made explicit to the resolved class, so the screen receives the link
        // unchanged.
        Robolectric.buildActivity(AddBillIntentAct.class, view.setClassName(app, target.activityInfo.name)).setup();
    }

    private static List<AutoTaskLog> logs() {
        // Reads the automation logs of the logged-in user, so entries from other users do not
        // count.
        return new AutoTaskLogCache().listAll(AccountManager.getInstance().getLoginUserID(), 0);
    }

    @Test
    public void linkAddsTheBillAndLinkWithoutAmountIsRefused() {
        logInNewUser(false);
        // The book's categories, as the app fetches them when a book is switched to.
        long bookId = BookManager.getInstance().getCurrentBookId();
        // The link names its category by text, so the book's categories have to exist locally
        // before any link is opened.
        new CateInitPresenterImpl(null).startRefresh(bookId, false);
        settle(() -> new CategoryManager().findByName(AccountManager.getInstance().getLoginUserID(), bookId, 0, "午餐", false) != null, 50);
        open("qianji://publicapi/addbill?type=0&catename=午餐&remark=面");
        settle(() -> logs().size() == 1, 50);
        // The money-less link is logged with status -1, the value expected for a refused link.
        assertEquals(-1, logs().get(0).getStatus());

        open("qianji://publicapi/addbill?type=0&money=12.5&catename=午餐&remark=面");
        settle(() -> logs().size() == 2, 50);
        // Bill times are in seconds. The query covers the last hour up to a minute ahead: with now
        // = 1,000,000, the window is 996,400 to 1,000,060.
        long now = System.currentTimeMillis() / 1000L;
        List<Bill> bills = new BillDbHelper().getListByTime(BookManager.getInstance().getCurrentBookId(), -1, now - 3600, now + 60,
                AccountManager.getInstance().getLoginUserID(), -1, true, null);
        // Exactly one bill means the refused link added nothing.
        assertEquals(1, bills.size());
        assertEquals(12.5, bills.get(0).getMoney(), 0.001);
        assertEquals("午餐", bills.get(0).getCategory().getName());
        assertEquals("面", bills.get(0).getRemark());

        // The log's row on the switches page shows after three taps on the page's title.
        Robolectric.buildActivity(SettingsActivity.class).setup().get().findViewById(R.id.settings_switch_view).performClick();
        CommonFragActivity switches = startNext(CommonFragActivity.class);
        // The log row stays hidden until the title has been tapped three times.
        for (int i = 0; i < 3; i++) switches.findViewById(R.id.activity_toolbar_id).performClick();
        assertEquals(View.VISIBLE, switches.findViewById(R.id.settings_open_autotasklog).getVisibility());
        switches.findViewById(R.id.settings_open_autotasklog).performClick();
        CommonFragActivity page = startNext(CommonFragActivity.class);
        RecyclerView list = view(page, R.id.recyclerview);
        // At least two rows are expected, one per link opened above.
        settle(() -> list.getAdapter().getItemCount() >= 2, 50);
        assertTrue(list.getAdapter().getItemCount() >= 2);
    }
}

/*
 * Starts SingleStatAct through Robolectric with a dining-category filter and a month filter, then
 * reads the header figures and bill rows off its RecyclerView. The bills are stored first: two
 * dining bills, one of them flagged out of the budget, and one transport bill the filter must
 * drop, so each figure can be worked out by hand. A long press then opens the batch panel, and the
 * intent its delete button starts is caught to check which bills it carries.
 */
package com.brarara.qianji.statistics.singlestat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brarara.qianji.AppTest;
import com.brarara.qianji.R;
import com.brarara.qianji.data.bill.BillRepository;
import com.brarara.qianji.data.model.Bill;
import com.brarara.qianji.filter.filters.CategoryFilter;
import com.brarara.qianji.filter.filters.DateFilter;
import com.brarara.qianji.ui.bill.batch.BillBatchDeleteActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Collections;
import java.util.List;

import app.device.vendor.DateUtils;
import app.ui.dialog.ViewAnimUtils;
import flag.BillFlagDialog;

/**
 * The single-filter statistics screen, started by its component: a category's month with its
 * figures (flagged bills apart) and bills, and the batch panel a long press opens, which hands the chosen bills to the
 * batch screens.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2400dp")
public class SingleStatTest extends AppTest {

    /** The value shown with the figure's title in the screen's header. */
    private static String figure(View root, String title) {
        // Returns null when nothing shows the title, so a figure the screen leaves out can be
        // asserted absent.
        if (!shows(root, title)) return null;
        // The title cell is matched on its exact text, and the value is read from the view with id
        // value under the same parent, so title and value must share one parent view.
        View cell = find(root, v -> v instanceof TextView && title.equals(((TextView) v).getText().toString()));
        return ((TextView) ((View) cell.getParent()).findViewById(R.id.value)).getText().toString();
    }

    @Test
    public void aCategorysMonthShowsTheFiguresOfItsBillsAndHandsChosenOnesToBatchDelete() {
        logInNewUser(false);
        long now = DateUtils.currentTimeInSec();
        Bill lunch = addBill(Bill.SPEND, "餐饮", 30, now);
        Bill snack = addBill(Bill.SPEND, "餐饮", 10, now - 60);
        // The flag is set after the bill was added, so the bill is saved again to store it.
        snack.setFlag(BillFlagDialog.FLAG_NO_BUDGET);
        new BillRepository().saveOrUpdateBill(snack);
        // This transport bill is outside the filter; its -20.00 row is checked to be absent below.
        addBill(Bill.SPEND, "交通", 20, now);
        CategoryFilter filter = new CategoryFilter();
        filter.add(Collections.singletonList(category(Bill.SPEND, "餐饮")));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SingleStatAct.class)
                .putExtra(SingleStatAct.EXTRA_MAIN_FILTER, filter)
                .putExtra(SingleStatAct.EXTRA_DATE_FILTER, DateFilter.newMonthFilter());
        // setup takes the activity through create, start and resume before any view is read.
        SingleStatAct stat = Robolectric.buildActivity(SingleStatAct.class, intent).setup().get();
        RecyclerView list = view(stat, R.id.swipe_target);
        // The figures load asynchronously, so settle waits, with a limit of 100, until the bill
        // count reads 2.
        settle(() -> "2".equals(figure(list, "账单数")), 100);

        assertEquals("2", figure(list, "账单数"));
        // 40 is lunch at 30 plus snack at 10.
        assertEquals(ViewAnimUtils.formatMoneyInBase(40), figure(list, "支出"));
        // 20 is the 40 spent divided over the 2 bills.
        assertEquals(ViewAnimUtils.formatMoneyInBase(20), figure(list, "平均值"));
        // A bill left out of the budget still counts in the spending.
        assertEquals(ViewAnimUtils.formatMoneyInBase(10), figure(list, "不计入预算"));
        // No bill carries this other flag, so the screen shows no such figure at all.
        assertEquals(null, figure(list, "不计入收支"));
        // positionShowing gives -1 when no row shows the text, which proves the transport bill was
        // filtered out.
        assertEquals(-1, positionShowing(list, "-20.00"));

        // A long press takes the bill into batch mode; the panel's delete opens the batch delete
        // screen with it.
        clickItem(list, positionShowing(list, "-30.00"), true);
        // The batch panel's stub becoming visible shows the long press switched the screen into
        // batch mode.
        assertEquals(View.VISIBLE, stat.findViewById(R.id.bill_batch_panel_stub).getVisibility());
        stat.findViewById(R.id.batch_delete).performClick();
        // The application's shadow records the started intent without launching the screen, so its
        // component and extras can be read.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(BillBatchDeleteActivity.class.getName(), next.getComponent().getClassName());
        List<Bill> chosen = next.getParcelableArrayListExtra(BillBatchDeleteActivity.EXTRA_BILLS);
        // Only lunch was long-pressed, so the snack in the same list must not be among the chosen
        // bills.
        assertEquals(1, chosen.size());
        assertEquals(lunch.getBillid(), chosen.get(0).getBillid());
    }
}

/*
 * Runs on a screen 2400dp high, so the budget screens' lists lay out more rows at once. A user
 * with VIP has spends of 30 for 餐饮 and 10 for 交通. The user sets a total budget of 100 and a 餐饮
 * budget of 50 through the number sheet, then leaves the screen. Local budgets and bills are then
 * deleted, so the main page and the month's budget screen can only show values loaded from the
 * server. Without VIP, the screen shows an example limit and refuses input.
 */
package com.brarara.qianji.budget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.brarara.qianji.AppTest;
import com.brarara.qianji.R;
import com.brarara.qianji.data.bill.BillRepository;
import com.brarara.qianji.data.bill.BudgetCache;
import com.brarara.qianji.data.model.Bill;
import com.brarara.qianji.ui.main.MainActivity;
import com.brarara.qianji.ui.user.vip.VipInfoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import app.device.vendor.DateUtils;
import app.ui.dialog.ViewAnimUtils;

/**
 * Job 17: month budgets set in the budget screen, what the month's bills used of them and what is
 * left, kept by the stand-in server; the VIP gate of the screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2400dp")
public class BudgetTest extends AppTest {

    private static String text(View root, int id) {
        // Reads a TextView's text by id from under the given root.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Types the amount into the budget screen's number sheet and saves it. */
    private static void enter(FragmentActivity activity, String amount) {
        // The number sheet is a DialogFragment found by tag, so the wait is on the fragment
        // appearing.
        settle(() -> activity.getSupportFragmentManager().findFragmentByTag("input_number_sheet") != null, 10);
        View sheet = ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("input_number_sheet")).getDialog().getWindow().getDecorView();
        ((EditText) sheet.findViewById(R.id.editText)).setText(amount);
        sheet.findViewById(R.id.btnSubmit).performClick();
        // Waiting for the sheet to go lets the next sheet open under the same tag without finding
        // this one.
        settle(() -> activity.getSupportFragmentManager().findFragmentByTag("input_number_sheet") == null, 10);
    }

    @Test
    public void aBudgetSetInTheBudgetScreenShowsWhatTheMonthsBillsUsedAndWhatIsLeft() {
        logInNewUser(true);
        long now = DateUtils.currentTimeInSec();
        addBill(Bill.SPEND, "餐饮", 30, now);
        // The month's spends add up to 40, of which 30 is for 餐饮.
        addBill(Bill.SPEND, "交通", 10, now);
        syncBills();

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle(() -> false, 10);
        main.findViewById(R.id.main_toolbar_menu).performClick();
        settle(() -> main.findViewById(R.id.maindraw_vip) != null, 40);
        // In this flow the drawer's maindraw_vip row opens BudgetManageAct.
        main.findViewById(R.id.maindraw_vip).performClick();
        BudgetManageAct budgets = startNext(BudgetManageAct.class);
        settle(() -> false, 20);

        budgets.findViewById(R.id.full_budget_top_layout).performClick();
        // Tapping the top layout sets the total budget to 100.
        enter(budgets, "100");
        budgets.findViewById(R.id.budget_add_category_btn).performClick();
        settle(() -> budgets.getSupportFragmentManager().findFragmentByTag("choose_cate_sheet") != null, 10);
        DialogFragment chooser = (DialogFragment) budgets.getSupportFragmentManager().findFragmentByTag("choose_cate_sheet");
        settle(() -> textView(chooser.getDialog().getWindow().getDecorView(), "餐饮") != null, 50);
        clickText(chooser.getDialog().getWindow().getDecorView(), "餐饮");
        // The category chooser loads asynchronously; 餐饮 gets a budget of 50.
        enter(budgets, "50");
        // Leaving the screen submits the month's budgets.
        budgets.onBackPressed();
        settle(budgets::isFinishing, 100);
        assertTrue(budgets.isFinishing());

        // On another device of the user the main page asks the server for the month and its budget.
        new BudgetCache().getDao().deleteAll();
        // With both local tables empty, the figures below can only come from the server.
        new BillRepository().getDao().deleteAll();
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle(() -> again.findViewById(R.id.budget_manage_money) != null, 100);
        assertTrue(text(again.getWindow().getDecorView(), R.id.budget_manage_money).contains(ViewAnimUtils.formatNumber(100)));
        // Total left is 100 − 40 = 60.
        assertTrue(text(again.getWindow().getDecorView(), R.id.budget_category_left_money).contains(ViewAnimUtils.formatNumber(60)));

        // The budget header opens the month's budgets: 40 of 100 used, 60 left; 30 of the 50 for 餐饮.
        shadowOf(again.getApplication()).clearNextStartedActivities();
        View header = again.findViewById(R.id.budget_manage_money);
        while (!(header.getParent() instanceof RecyclerView)) header = (View) header.getParent();
        header.performClick();
        BudgetManageAct month = startNext(BudgetManageAct.class);
        View screen = month.getWindow().getDecorView();
        settle(() -> textView(screen, "餐饮") != null, 100);
        // 60 is the total left, 100 − 40.
        assertEquals(ViewAnimUtils.formatNumber(60, 2, true), text(screen, R.id.budget_full_left));
        View cate = textView(screen, "餐饮");
        while (cate.findViewById(R.id.budget_category_left_money) == null) cate = (View) cate.getParent();
        // 餐饮 has 50 − 30 = 20 left.
        assertEquals(ViewAnimUtils.formatNumber(20, 2, true), text(cate, R.id.budget_category_left_money));
    }

    @Test
    public void withoutVipTheBudgetScreenShowsAnExampleAndLeadsToVip() {
        logInNewUser(false);
        BudgetManageAct budgets = Robolectric.buildActivity(BudgetManageAct.class).setup().get();
        settle(() -> false, 5);
        View screen = budgets.getWindow().getDecorView();
        // Without VIP the screen shows an example total limit of 6000.
        assertTrue(text(screen, R.id.budget_full_limit).contains(ViewAnimUtils.formatNumber(6000, 2, true)));

        budgets.findViewById(R.id.full_budget_top_layout).performClick();
        settle(() -> false, 5);
        // Without VIP, tapping the total opens no number sheet; a toast says that membership is
        // required.
        assertNull(budgets.getSupportFragmentManager().findFragmentByTag("input_number_sheet"));
        assertEquals(budgets.getString(R.string.vip_tag_must_open), ShadowToast.getTextOfLatestToast());

        clickText(screen, "开通会员，设置你自己的预算");
        // The banner's text leads to VipInfoActivity.
        startNext(VipInfoActivity.class);
    }
}

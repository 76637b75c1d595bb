/*
 * Drives a fixed-amount saving plan through the UI, starting SavingPlanHomePage directly. The test
 * creates the plan from the add sheet, opens its detail, deposits into the first period, cancels
 * that deposit and deletes the plan. It waits on the saved and period counters after each step.
 * positive() confirms whatever dialog is latest, so each step has to leave its own dialog on top.
 */
package com.brarara.qianji.savingplan;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.brarara.qianji.AppTest;
import com.brarara.qianji.R;
import com.brarara.qianji.savingplan.ui.deposit.SavingPlanDepositAct;
import com.brarara.qianji.savingplan.ui.detail.SavingPlanDetailAct;
import com.brarara.qianji.savingplan.ui.home.SavingPlanHomePage;
import com.brarara.qianji.savingplan.ui.submit.SubmitFixedAmountSavingPlanAct;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Job 21: a fixed-amount saving plan made from SavingPlanHomePage (started by its component: no
 * screen of this version opens it); a deposit into its first period raises the saved amount on
 * the plan's detail, cancelling the deposit lowers it again, and the plan is deleted from the
 * detail's menu.
 */
@RunWith(RobolectricTestRunner.class)
public class SavingPlanTest extends AppTest {

    @Test
    public void depositRaisesSavedAmountAndCancellingLowersIt() {
        logInNewUser(false);
        SavingPlanHomePage home = Robolectric.buildActivity(SavingPlanHomePage.class).setup().get();
        settle(() -> false, 10);
        home.findViewById(R.id.add_button).performClick();
        // The add sheet offers plan kinds; picking the fixed-amount one opens its submit screen.
        clickText(sheet(home, "add-saving-plan-sheet"), "定额存钱");
        SubmitFixedAmountSavingPlanAct submit = startNext(SubmitFixedAmountSavingPlanAct.class);
        submit.findViewById(R.id.container_amount).performClick();
        View amount = sheet(submit, "input_money_init_amount");
        ((EditText) amount.findViewById(R.id.editText)).setText("100");
        amount.findViewById(R.id.btnSubmit).performClick();
        submit.findViewById(R.id.container_start).performClick();
        // The start date dialog is accepted at its default.
        positive();
        // Only the per-period 100 is entered; the 12 periods come from the screen, giving 100 × 12
        // = 1200.
        assertNotNull(textView(submit.getWindow().getDecorView(), "每期存 100.00，共 12 期，合计 1200.00"));
        submit.findViewById(R.id.btn_submit).performClick();
        settle(submit::isFinishing, 100);

        View list = home.getWindow().getDecorView();
        // The list row shows saved over target, ¥0.00 of 1200.00, until a deposit is made.
        settle(() -> textView(list, "¥0.00 / 1200.00") != null, 30);
        clickText(list, "定额存钱");
        SavingPlanDetailAct detail = startNext(SavingPlanDetailAct.class);
        View root = detail.getWindow().getDecorView();
        settle(() -> textView(root, "0/12") != null, 30);
        assertNotNull(textView(root, "¥0.00 / 1200.00"));

        // a deposit into the first period, as the rule gives it
        RecyclerView periods = detail.findViewById(R.id.rv);
        // The first period is at adapter position 2, after two rows that come before the periods.
        periods.findViewHolderForAdapterPosition(2).itemView.performClick();
        SavingPlanDepositAct deposit = startNext(SavingPlanDepositAct.class);
        // The deposit screen offers the period's amount of ¥100.00, and confirming it raises the
        // counter to 1/12 and the saved amount to 100.
        assertNotNull(textView(deposit.getWindow().getDecorView(), "¥100.00"));
        clickText(deposit.getWindow().getDecorView(), "确定");
        settle(deposit::isFinishing, 100);
        settle(() -> textView(root, "1/12") != null, 30);
        assertNotNull(textView(root, "¥100.00 / 1200.00"));

        // cancelled from its period: the saved amount goes back
        periods.findViewHolderForAdapterPosition(2).itemView.performClick();
        // Clicking a period that holds a deposit opens a list dialog whose first item cancels it;
        // after confirming, the counters go back to 0/12 and ¥0.00.
        shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(0);
        positive();
        settle(() -> textView(root, "0/12") != null, 30);
        assertNotNull(textView(root, "¥0.00 / 1200.00"));

        // the plan deleted from the detail's menu leaves the list
        detail.<Toolbar>findViewById(R.id.activity_toolbar_id).getMenu().performIdentifierAction(R.id.menu_plan_more, 0);
        shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(0);
        positive();
        settle(detail::isFinishing, 100);
        settle(() -> textView(list, "定额存钱") == null, 30);
        assertNull(textView(list, "定额存钱"));
    }

    private static void positive() {
        // Idling before the click makes sure the dialog is shown; idling after lets work posted by
        // its click handler run.
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View sheet(FragmentActivity activity, String tag) {
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment sheet = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        assertNotNull(tag, sheet);
        return sheet.getDialog().getWindow().getDecorView();
    }
}

/*
 * Drives repeat tasks through the UI from the repeat home screen's second page. The first test
 * builds a monthly spend on today's day, checks the preview, the row and the server-made bill,
 * then reopens the task from its row and deletes it. The second checks that a fee entered while
 * the type was a transfer is not taken off the amount after the type changes to spend. Sheets are
 * looked up by tag in the submit activity's own fragment manager after the main looper is idled.
 */
package com.brarara.qianji.repeat;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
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
import androidx.viewpager.widget.ViewPager;

import com.brarara.qianji.AppTest;
import com.brarara.qianji.R;
import com.brarara.qianji.repeat.repeattask.list.RepeatTaskListFragment;
import com.brarara.qianji.repeat.repeattask.submit.RepeatTaskSubmitAct;
import com.brarara.qianji.ui.settings.CommonFragActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Job 19: a monthly repeat task made in RepeatTaskSubmitAct, from the drawer's repeat screen,
 * previews its coming dates; the server keeps it and makes its bill of today, the task's row shows
 * its next date and its bill list (opened from the row) shows that bill; opened again, it is
 * deleted.
 */
@RunWith(RobolectricTestRunner.class)
public class RepeatTaskTest extends AppTest {

    @Test
    public void monthlyTaskListsComingDatesAndItsBills() {
        logInNewUser(false);
        openDrawer().findViewById(R.id.maindraw_repeat).performClick();
        RepeatHomeAct home = startNext(RepeatHomeAct.class);
        // The page at index 1 holds the button that opens RepeatTaskSubmitAct.
        home.<ViewPager>findViewById(R.id.viewpager).setCurrentItem(1);
        settle(() -> false, 5);
        home.findViewById(R.id.btn).performClick();
        RepeatTaskSubmitAct submit = startNext(RepeatTaskSubmitAct.class);

        submit.findViewById(R.id.add_book).performClick();
        settle(() -> false, 20);
        // The book sheet is needed before the type can be chosen, and choosing spend opens the
        // category sheet only after some work has run.
        clickText(sheet(submit, "repeat_task_book_choose_sheet"), "日常账本");
        submit.findViewById(R.id.add_bill_type).performClick();
        clickText(sheet(submit, "repeat_task_choose_type"), "支出");
        settle(() -> false, 20);
        clickText(sheet(submit, "repeat_task_category_choose_sheet"), "餐饮");
        submit.findViewById(R.id.add_bill_money).performClick();
        View money = sheet(submit, "repeat_task_input_money");
        ((EditText) money.findViewById(R.id.editText)).setText("1500");
        money.findViewById(R.id.btnSubmit).performClick();
        // every month on today's day, from today
        Calendar day = Calendar.getInstance();
        // Today's day is read before the picker opens, because the month grid and every expected
        // text depend on it.
        int dayOfMonth = day.get(Calendar.DAY_OF_MONTH);
        submit.findViewById(R.id.add_bill_repeat).performClick();
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        picker.findViewById(R.id.repeat_picker_type_month).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The month grid starts at day 1 in position 0, so day d is item d − 1; for the 15th, item
        // 14 is clicked.
        clickItem(picker.<RecyclerView>findViewById(R.id.repeat_picker_month), dayOfMonth - 1, false);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The start date dialog is accepted at its default, which the expected texts take to be
        // today.
        submit.findViewById(R.id.add_start_date).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        String today = format.format(day.getTime());
        // Moving the Calendar one month ahead gives the second date the preview should list; in
        // December the lenient Calendar rolls into January of the next year.
        day.set(Calendar.MONTH, day.get(Calendar.MONTH) + 1);
        String next = format.format(day.getTime());

        submit.findViewById(R.id.btn_preview).performClick();
        // The preview sheet is added later, so the wait goes on until its fragment exists before
        // sheet() asserts on it.
        settle(() -> submit.getSupportFragmentManager().findFragmentByTag("repeat_task_preview") != null, 12);
        View preview = sheet(submit, "repeat_task_preview");
        assertNotNull(textView(preview, today));
        assertNotNull(textView(preview, next));
        ((DialogFragment) submit.getSupportFragmentManager().findFragmentByTag("repeat_task_preview")).dismiss();

        submit.findViewById(R.id.btn_done).performClick();
        settle(submit::isFinishing, 100);
        View list = home.getWindow().getDecorView();
        // Once saved, the task's row shows the next date (today's bill already exists), the type
        // and category, and the monthly repeat text with the day.
        settle(() -> textView(list, "下次记账：" + next) != null, 20);
        assertNotNull(textView(list, "支出-餐饮"));
        assertNotNull(textView(list, "每月(" + dayOfMonth + ")"));

        home.findViewById(R.id.repeat_task_detail_container).performClick();
        View bills = startNext(CommonFragActivity.class).getWindow().getDecorView();
        // The bill list is filled from the server, so the wait goes on until today's bill appears;
        // the spend shows as -1500.00.
        settle(() -> textView(bills, "小钱 " + today) != null, 50);
        assertNotNull(textView(bills, "小钱 " + today));
        assertTrue(textView(bills, "-1500.00") != null);

        // opened again from its row and deleted from the menu: the list no longer has it
        home.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof RepeatTaskListFragment).findFirst().get()
                .requireView().<RecyclerView>findViewById(R.id.recyclerview).findViewHolderForAdapterPosition(0).itemView.performClick();
        RepeatTaskSubmitAct edit = startNext(RepeatTaskSubmitAct.class);
        assertNotNull(textView(edit.getWindow().getDecorView(), "每月(" + dayOfMonth + ")"));
        // The delete action runs through the toolbar menu; after confirming, the screen finishes
        // and the row must leave the home list.
        edit.<Toolbar>findViewById(R.id.activity_toolbar_id).getMenu().performIdentifierAction(R.id.action_delete, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle(edit::isFinishing, 100);
        settle(() -> textView(list, "支出-餐饮") == null, 20);
        assertNull(textView(list, "支出-餐饮"));
    }

    @Test
    public void feeSetWhileTransferLeavesSpendAmountWhole() {
        logInNewUser(false);
        openDrawer().findViewById(R.id.maindraw_repeat).performClick();
        RepeatHomeAct home = startNext(RepeatHomeAct.class);
        home.<ViewPager>findViewById(R.id.viewpager).setCurrentItem(1);
        settle(() -> false, 5);
        home.findViewById(R.id.btn).performClick();
        RepeatTaskSubmitAct submit = startNext(RepeatTaskSubmitAct.class);

        submit.findViewById(R.id.add_book).performClick();
        settle(() -> false, 20);
        clickText(sheet(submit, "repeat_task_book_choose_sheet"), "日常账本");
        // a transfer of 1500 with a fee of 10, then switched to a spend
        submit.findViewById(R.id.add_bill_type).performClick();
        clickText(sheet(submit, "repeat_task_choose_type"), "转账");
        submit.findViewById(R.id.add_bill_money).performClick();
        View money = sheet(submit, "repeat_task_input_money");
        ((EditText) money.findViewById(R.id.editText)).setText("1500");
        money.findViewById(R.id.btnSubmit).performClick();
        submit.findViewById(R.id.add_bill_fee).performClick();
        View fee = sheet(submit, "repeat_task_input_fee");
        ((EditText) fee.findViewById(R.id.editText)).setText("10");
        fee.findViewById(R.id.btnSubmit).performClick();
        submit.findViewById(R.id.add_bill_type).performClick();
        clickText(sheet(submit, "repeat_task_choose_type"), "支出");
        settle(() -> false, 20);
        clickText(sheet(submit, "repeat_task_category_choose_sheet"), "餐饮");
        // every day (the picker's default), from today
        submit.findViewById(R.id.add_bill_repeat).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        submit.findViewById(R.id.add_start_date).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        submit.findViewById(R.id.btn_preview).performClick();
        settle(() -> submit.getSupportFragmentManager().findFragmentByTag("repeat_task_preview") != null, 12);
        View preview = sheet(submit, "repeat_task_preview");
        // The preview must show the full 1500 and not 1500 − 10 = 1490, so a fee left from the
        // transfer type does not reduce the spend.
        assertNotNull(textView(preview, "-1500.00"));
        assertNull(textView(preview, "-1490.00"));
    }

    /**
     * Idles the looper so a sheet shown just before is committed, then returns its window's root
     * view; a missing tag fails with the tag as the message.
     */
    private static View sheet(FragmentActivity activity, String tag) {
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment sheet = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        assertNotNull(tag, sheet);
        return sheet.getDialog().getWindow().getDecorView();
    }
}

/*
 * Walks one bank card through its whole life on the card management screen. The card is added
 * through CardSubmitActivity, with its bank chosen in the bank picker. It is then listed, edited,
 * copied and deleted from a second management screen that loads from the server. Each card option
 * goes through option, which clicks the card's row and then the named entry of the sheet tagged
 * option-dialog. The steps share the one card, so their order matters: the edit renames the bank,
 * and every later lookup finds the row by the new name.
 */
package com.brarara.qianji.ui.card;

import static com.brarara.qianji.asset.AssetAccountsTest.fragment;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.brarara.qianji.AppTest;
import com.brarara.qianji.R;
import com.brarara.qianji.ui.card.manage.CardManageActivity;
import com.brarara.qianji.ui.card.picker.BankPickerDialog;
import com.gartedor.easyandroid.ui.pulltorefresh.PtrRecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Job 16: a bank card added from CardManageActivity, with its bank from the bank picker, is listed,
 * edited and deleted through its options.
 */
@RunWith(RobolectricTestRunner.class)
public class CardManageTest extends AppTest {

    @Test
    public void addEditAndDeleteACard() {
        logInNewUser(false);
        CardManageActivity manage = Robolectric.buildActivity(CardManageActivity.class).setup().get();
        // The condition never holds, so settle is used here only for its wait, letting the
        // screen's startup work run.
        settle(() -> false, 10);
        manage.findViewById(R.id.activitycardmanage_menu_add_btn).performClick();
        CardSubmitActivity submit = startNext(CardSubmitActivity.class);
        AppTest.<EditText>view(submit, R.id.submit_card_cardno).setText("6222020200112233445");
        submit.findViewById(R.id.submit_card_bank_picker).performClick();
        settle(() -> false, 5);
        Fragment banks = fragment(submit, BankPickerDialog.class);
        // The picker's banks are filled in after it opens, and the row must be shown before it can
        // be clicked.
        settle(() -> textView(banks.getView(), "招商银行") != null, 50);
        clickText(banks.getView(), "招商银行");
        AppTest.<EditText>view(submit, R.id.submit_card_desc).setText("小钱");
        submit.findViewById(R.id.user_submit).performClick();
        settle(submit::isFinishing, 100);
        assertTrue(submit.isFinishing());
        // Once the submit screen finishes, the first management screen must list the new card.
        settle(() -> textView(manage.findViewById(R.id.activitycardmanage_recyclerview), "招商银行") != null, 20);
        assertNotNull(textView(manage.findViewById(R.id.activitycardmanage_recyclerview), "招商银行"));

        // A fresh screen lists it from the server too; its options edit it, then delete it.
        CardManageActivity again = Robolectric.buildActivity(CardManageActivity.class).setup().get();
        // A freshly built screen starts without the first screen's list, so the card it shows has
        // come from the server.
        RecyclerView list = again.findViewById(R.id.activitycardmanage_recyclerview);
        settle(() -> textView(list, "招商银行") != null, 50);
        option(again, "招商银行", "编辑");
        CardSubmitActivity edit = startNext(CardSubmitActivity.class);
        // The bank name field is set directly, so the edit changes the name the list shows and the
        // name every later step looks up.
        AppTest.<EditText>view(edit, R.id.submit_card_bank_name).setText("交通银行");
        edit.findViewById(R.id.user_submit).performClick();
        settle(edit::isFinishing, 100);
        settle(() -> textView(list, "交通银行") != null, 20);
        assertNotNull(textView(list, "交通银行"));

        // 复制卡号 hands on the number alone.
        option(again, "交通银行", "复制卡号");
        // The number travels as EXTRA_TEXT of the Intent wrapped under EXTRA_INTENT of the started
        // one.
        Intent shared = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("6222020200112233445", shared.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT));

        option(again, "交通银行", "删除");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The row disappears locally first; the refresh below then checks that the server agrees.
        settle(() -> textView(list, "交通银行") == null, 50);
        assertNull(textView(list, "交通银行"));
        // Pulled down, the list comes from the server again: the card is gone there too.
        ((PtrRecyclerView) list).startRefresh();
        // Waits out the refresh with a condition that never holds, then checks that the reloaded
        // list has no such row.
        settle(() -> false, 20);
        assertNull(textView(list, "交通银行"));
    }

    /** Clicks the card's row and the option of its sheet. */
    private static void option(CardManageActivity manage, String bank, String option) {
        // The row click opens the sheet. Its options are then found by text within the fragment
        // tagged option-dialog.
        clickText(manage.findViewById(R.id.activitycardmanage_recyclerview), bank);
        settle(() -> false, 5);
        clickText(manage.getSupportFragmentManager().findFragmentByTag("option-dialog").getView(), option);
        settle(() -> false, 2);
    }
}

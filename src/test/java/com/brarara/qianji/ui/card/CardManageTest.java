package com.brarara.qianji.ui.card;

import static com.brarara.qianji.asset.AssetAccountsTest.clickRow;
import static com.brarara.qianji.asset.AssetAccountsTest.fragment;
import static com.brarara.qianji.asset.AssetAccountsTest.textShown;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.brarara.qianji.AppTest;
import com.brarara.qianji.R;
import com.brarara.qianji.ui.card.manage.CardManageActivity;
import com.brarara.qianji.ui.card.picker.BankPickerDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Job 16: a bank card added from CardManageActivity, with its bank from the bank picker, is listed,
 * and deleted through its options.
 */
@RunWith(RobolectricTestRunner.class)
public class CardManageTest extends AppTest {

    @Test
    public void addListAndDeleteACard() {
        logInNewUser(false);
        CardManageActivity manage = Robolectric.buildActivity(CardManageActivity.class).setup().get();
        settle(() -> false, 10);
        manage.findViewById(R.id.activitycardmanage_menu_add_btn).performClick();
        CardSubmitActivity submit = startNext(CardSubmitActivity.class);
        AppTest.<EditText>view(submit, R.id.submit_card_cardno).setText("6222020200112233445");
        submit.findViewById(R.id.submit_card_bank_picker).performClick();
        settle(() -> false, 5);
        Fragment banks = fragment(submit, BankPickerDialog.class);
        settle(() -> textShown(banks.getView(), "招商银行"), 50);
        clickRow(banks.getView(), "招商银行");
        AppTest.<EditText>view(submit, R.id.submit_card_desc).setText("小钱");
        submit.findViewById(R.id.user_submit).performClick();
        settle(submit::isFinishing, 100);
        assertTrue(submit.isFinishing());
        settle(() -> textShown(manage.findViewById(R.id.activitycardmanage_recyclerview), "招商银行"), 20);

        // A fresh screen lists it from the server too; its options delete it.
        CardManageActivity again = Robolectric.buildActivity(CardManageActivity.class).setup().get();
        settle(() -> textShown(again.findViewById(R.id.activitycardmanage_recyclerview), "招商银行"), 50);
        clickRow(again.findViewById(R.id.activitycardmanage_recyclerview), "招商银行");
        settle(() -> false, 5);
        Fragment options = again.getSupportFragmentManager().findFragmentByTag("option-dialog");
        clickRow(options.getView(), "删除");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle(() -> !textShown(again.findViewById(R.id.activitycardmanage_recyclerview), "招商银行"), 50);
        assertFalse(textShown(again.findViewById(R.id.activitycardmanage_recyclerview), "招商银行"));
        CardManageActivity last = Robolectric.buildActivity(CardManageActivity.class).setup().get();
        settle(() -> false, 20);
        assertFalse(textShown(last.findViewById(R.id.activitycardmanage_recyclerview), "招商银行"));
    }
}

package com.brarara.qianji.repeat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.google.android.material.textfield.TextInputLayout;

import com.brarara.qianji.AppTest;
import com.brarara.qianji.R;
import com.brarara.qianji.AppHelper;
import com.brarara.qianji.asset.AssetAccountsTest;
import com.brarara.qianji.bill.add.BookAssetCache;
import com.brarara.qianji.config.UserSwitch;
import com.brarara.qianji.ui.settings.CommonFragActivity;
import com.brarara.qianji.ui.view.choosedate.ChooseDateView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

/**
 * Job 20: an installment of 3000 with a fee of 100 over 12 periods, calculated and saved from the
 * repeat screen's installment tab, previews the amounts the app's calculator gives (the fee's
 * remainder in the first period), is kept on the server, which makes its first period's bill, and
 * its bill list shows that bill.
 */
@RunWith(RobolectricTestRunner.class)
public class InstallmentTest extends AppTest {

    @Test
    public void planOf3000Over12PeriodsShowsItsAmountsAndBills() {
        logInNewUser(false);
        AssetAccountsTest.fillAndSubmit(AssetAccountsTest.openSubmit(2, 22, "花呗"), "招行信用卡", "0");
        BookAssetCache.INSTANCE.clearAssetCache();
        AppHelper.recordTimeUser("last_refresh_asset_list");

        openDrawer().findViewById(R.id.maindraw_repeat).performClick();
        RepeatHomeAct home = startNext(RepeatHomeAct.class);
        settle(() -> false, 5);
        home.findViewById(R.id.plus).performClick();
        CommonFragActivity add = startNext(CommonFragActivity.class);
        Fragment edit = add.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        settle(() -> false, 5);
        View root = add.getWindow().getDecorView();

        root.<TextInputLayout>findViewById(R.id.installment_name_layout).getEditText().setText("手机");
        root.findViewById(R.id.installment_asset_wrap).performClick();
        settle(() -> false, 5);
        clickText(sheet(edit, "installment_choose_asset"), "招行信用卡");
        root.findViewById(R.id.installment_to_step2).performClick();
        settle(() -> false, 2);
        root.findViewById(R.id.installment_category_icon).performClick();
        settle(() -> false, 20);
        clickText(sheet(edit, "installment_book_sheet"), "日常账本");
        settle(() -> false, 20);
        clickText(sheet(edit, "installment_category_sheet"), "餐饮");
        root.findViewById(R.id.installment_to_step3).performClick();
        settle(() -> false, 2);
        root.findViewById(R.id.installment_money_total_wrap).performClick();
        input(edit, "installment_input_total_money", "3000");
        ((EditText) root.findViewById(R.id.installment_number_input)).setText("12");
        root.findViewById(R.id.installment_fee_total_wrap).performClick();
        input(edit, "installment_input_total_fee", "100");
        // 3000 splits evenly; the fee's remainder goes to the first period (the default rule)
        assertNotNull(textView(root, "每期 250.00"));
        assertNotNull(textView(root, "首期手续费 8.37，其余每期 8.33"));

        root.findViewById(R.id.income_preview_btn).performClick();
        View preview = sheet(edit, "installment-plan-bills");
        assertEquals("-258.37", amountOfPeriod(preview, "1"));
        assertEquals("-258.33", amountOfPeriod(preview, "2"));
        ((DialogFragment) edit.getChildFragmentManager().findFragmentByTag("installment-plan-bills")).dismiss();
        root.findViewById(R.id.save_btn).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle(add::isFinishing, 100);

        View list = home.getWindow().getDecorView();
        settle(() -> textView(list, "餐饮-手机") != null, 20);
        assertNotNull(textView(list, "1/12"));
        assertNotNull(textView(list, "招行信用卡"));
        clickText(list, "餐饮-手机");
        CommonFragActivity detail = startNext(CommonFragActivity.class);
        View bills = detail.getWindow().getDecorView();
        settle(() -> textView(bills, "-258.37") != null, 50);
        assertNotNull(textView(bills, "已还 1 期，剩余 11 期"));
        assertNotNull(textView(bills, "小钱 " + new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date()) + " 手机"));

        // deleted from its bill list's menu: gone from the list, its bill stays
        clickText(bills, "删除");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle(detail::isFinishing, 100);
        settle(() -> textView(list, "餐饮-手机") == null, 20);
        assertNull(textView(list, "餐饮-手机"));
    }

    @Test
    public void startDateDialogKeepsTheChosenTimeWhenBillTimeIsOn() {
        logInNewUser(false);
        UserSwitch.setUserSwitch("billtimeon", true);
        openDrawer().findViewById(R.id.maindraw_repeat).performClick();
        RepeatHomeAct home = startNext(RepeatHomeAct.class);
        settle(() -> false, 5);
        home.findViewById(R.id.plus).performClick();
        CommonFragActivity add = startNext(CommonFragActivity.class);
        settle(() -> false, 5);
        View root = add.getWindow().getDecorView();

        root.findViewById(R.id.installment_date_wrap).performClick();
        AlertDialog dialog = (AlertDialog) latestDialog();
        ChooseDateView date = (ChooseDateView) find(dialog.getWindow().getDecorView(), v -> v instanceof ChooseDateView);
        date.setDate(new GregorianCalendar(2020, Calendar.MAY, 10));
        date.findViewById(R.id.date_time_summary).performClick();
        TimePicker time = date.findViewById(R.id.date_time_picker);
        time.setHour(13);
        time.setMinute(47);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle(() -> false, 2);
        assertEquals("2020-05-10 13:47", ((TextView) root.findViewById(R.id.installment_start_date)).getText().toString());
    }

    /** The amount shown for the period with this number in the plan's preview. */
    private static String amountOfPeriod(View preview, String number) {
        View row = (View) find(preview, v -> v.getId() == R.id.installment_preview_item_index
                && ((TextView) v).getText().toString().equals(number)).getParent();
        return ((TextView) row.findViewById(R.id.item_csv_money)).getText().toString();
    }

    private static void input(Fragment fragment, String tag, String value) {
        View sheet = sheet(fragment, tag);
        ((EditText) sheet.findViewById(R.id.editText)).setText(value);
        sheet.findViewById(R.id.btnSubmit).performClick();
    }

    private static View sheet(Fragment fragment, String tag) {
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment sheet = (DialogFragment) fragment.getChildFragmentManager().findFragmentByTag(tag);
        assertNotNull(tag, sheet);
        return sheet.getDialog().getWindow().getDecorView();
    }
}

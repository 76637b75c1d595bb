package com.brarara.qianji.dataimport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.brarara.qianji.AppTest;
import com.brarara.qianji.R;
import com.brarara.qianji.asset.AssetAccountsTest;
import com.brarara.qianji.asset.model.AssetType;
import com.brarara.qianji.config.UserSwitch;
import com.brarara.qianji.data.bill.BillRepository;
import com.brarara.qianji.dataimport.home.ImportHomeAct;
import com.brarara.qianji.dataimport.importfile.ImportFileFragment;
import com.brarara.qianji.ui.main.MainActivity;
import com.brarara.qianji.ui.settings.CommonFragActivity;
import com.brarara.qianji.ui.settings.SettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.List;

/**
 * Job 22: a CSV of bills opened in the app from another app goes up to the stand-in server, is
 * read into an import pack, previewed and confirmed; its bills show in the month list, and the
 * pack, deleted from the import records of the settings' import page, takes them away again.
 */
@RunWith(RobolectricTestRunner.class)
public class ImportBillsTest extends AppTest {

    @Test
    public void csvImportedShowsInMonthListAndDeletingItsPackRemovesTheBills() throws Exception {
        String account = logInNewUser(false);
        Calendar now = Calendar.getInstance();
        String day = String.format("%d/%d/1", now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1);
        ImportHomeAct home = openFile("日期,类型,分类,金额,备注\n" + day + " 08:30,支出,餐饮,12.5,早饭\n"
                + day + " 21:00,支出,夜宵,30,\"烧烤,啤酒\"\n" + day + ",收入,工资,5000,三月工资\n");
        View preview = home.findViewById(R.id.import_recycler_view);
        settle(() -> home.findViewById(R.id.import_bottom_bar).getVisibility() == View.VISIBLE, 100);
        assertTrue(shows(preview, "共 3 条"));
        assertNotNull(textView(preview, "烧烤,啤酒"));
        // Nothing is added before the import is confirmed.
        assertEquals(List.of(), server.billRemarks(account));

        home.findViewById(R.id.import_btn_confirm).performClick();
        settle(() -> textView(latestDialog().getWindow().getDecorView(), "账单已导入") != null, 100);
        ((AlertDialog) latestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle(home::isFinishing, 10);
        assertTrue(home.isFinishing());
        CommonFragActivity guide = startNext(CommonFragActivity.class);
        assertEquals(3, server.billRemarks(account).size());

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View list = main.findViewById(R.id.main_recyclerview);
        settle(() -> textView(laidOut(list), "三月工资") != null, 100);
        for (String text : new String[]{"早饭", "烧烤,啤酒", "三月工资", "夜宵", "工资", "-12.50", "+5000.00"}) {
            assertNotNull(text, textView(list, text));
        }

        // The import records, from the guide's row: the pack, deleted.
        guide.findViewById(R.id.data_file_manage).performClick();
        CommonFragActivity records = startNext(CommonFragActivity.class);
        settle(() -> records.findViewById(R.id.pack_item_delete) != null, 100);
        assertNotNull(textView(records.findViewById(R.id.fragment_list), "3条"));
        records.findViewById(R.id.pack_item_delete).performClick();
        ((AlertDialog) latestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle(() -> records.findViewById(R.id.pack_item_delete) == null, 100);
        assertNull(records.findViewById(R.id.pack_item_delete));
        assertEquals(List.of(), server.billRemarks(account));
        assertEquals(0, new BillRepository().getDao().count());
        settle(() -> textView(laidOut(list), "三月工资") == null, 50);
        assertNull(textView(list, "早饭"));
    }

    @Test
    public void fileTheServerCannotReadShowsItsError() throws Exception {
        String account = logInNewUser(false);
        ImportHomeAct home = openFile("2024-03-05,支出,餐饮,12.5,早饭\n2024-03-06,转账,餐饮,十块,午饭\n");
        settle(() -> textView(home.findViewById(R.id.import_pg), "第2行无法识别") != null, 100);
        assertNotNull(textView(home.findViewById(R.id.import_pg), "第2行无法识别：2024-03-06,转账,餐饮,十块,午饭"));
        assertEquals(View.GONE, home.findViewById(R.id.import_bottom_bar).getVisibility());
        assertEquals(List.of(), server.billRemarks(account));
    }

    @Test
    public void anAccountChosenForAlipayIsNotUsedForWeChatWhichHasNone() throws Exception {
        logInNewUser(false);
        UserSwitch.setUserSwitch("asseton", true);
        AssetAccountsTest.fillAndSubmit(AssetAccountsTest.openSubmit(AssetType.Type_Money, AssetType.SType_Money_Alipay, "支付宝"), "花钱账户", "100");
        Application app = RuntimeEnvironment.getApplication();
        File file = new File(app.getCacheDir(), "bills.csv");
        Files.write(file.toPath(), "2024-03-05,支出,餐饮,12.5,早饭\n".getBytes(StandardCharsets.UTF_8));
        Intent open = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(file), "text/csv").setClass(app, ImportHomeAct.class);
        ImportHomeAct home = Robolectric.buildActivity(ImportHomeAct.class, open).setup().get();
        ((AlertDialog) latestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle(() -> home.findViewById(R.id.data_file_platform) != null, 10);

        // Alipay takes its one account; WeChat, chosen next, has none and hides the account row.
        View accountRow = home.findViewById(R.id.book_choose_layout);
        for (String platform : new String[]{"支付宝", "微信"}) {
            home.findViewById(R.id.data_file_platform).performClick();
            Dialog sheet = latestDialog();
            settle(() -> textView(sheet.getWindow().getDecorView(), platform) != null, 100);
            clickText(sheet.getWindow().getDecorView(), platform);
            settle(() -> platform.equals("微信") ? accountRow.getVisibility() == View.GONE : textView(accountRow, "花钱账户") != null, 50);
        }
        home.findViewById(R.id.btn_import).performClick();
        Dialog ask = latestDialog();
        assertNotNull(textView(ask.getWindow().getDecorView(), "还有账户未选择"));
        ((AlertDialog) ask).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle(() -> home.findViewById(R.id.import_pg) != null, 10);
        assertEquals(-1, AssetAccountsTest.fragment(home, ImportFileFragment.class).getArguments().getLong("extra_asset", -1));
    }

    /** The month list laid out tall enough for its header and all its rows. */
    private static View laidOut(View list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 5000);
        return list;
    }

    /**
     * The import page of the settings, then the file opened from another app: the manifest's filter
     * leads to ImportHomeAct, which asks to import it; the platform chosen, the import starts.
     */
    static ImportHomeAct openFile(String csv) throws Exception {
        openDrawer().findViewById(R.id.maindraw_settings).performClick();
        startNext(SettingsActivity.class).findViewById(R.id.settings_import_view).performClick();
        assertNotNull(startNext(CommonFragActivity.class).findViewById(R.id.data_file_manage));

        Application app = RuntimeEnvironment.getApplication();
        File file = new File(app.getCacheDir(), "bills.csv");
        Files.write(file.toPath(), csv.getBytes(StandardCharsets.UTF_8));
        Intent open = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(file), "text/csv");
        ResolveInfo handler = app.getPackageManager().resolveActivity(open, 0);
        assertEquals(ImportHomeAct.class.getName(), handler.activityInfo.name);
        ImportHomeAct home = Robolectric.buildActivity(ImportHomeAct.class, open.setClassName(app, handler.activityInfo.name)).setup().get();
        ((AlertDialog) latestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle(() -> home.findViewById(R.id.data_file_platform) != null, 10);

        home.findViewById(R.id.data_file_platform).performClick();
        Dialog sheet = latestDialog();
        settle(() -> textView(sheet.getWindow().getDecorView(), "CSV") != null, 100);
        clickText(sheet.getWindow().getDecorView(), "CSV");
        home.findViewById(R.id.btn_import).performClick();
        settle(() -> home.findViewById(R.id.import_pg) != null, 10);
        return home;
    }
}

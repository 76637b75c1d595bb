package com.brarara.qianji.export;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.OpenableColumns;
import android.view.View;
import android.widget.TextView;

import com.brarara.qianji.AppTest;
import com.brarara.qianji.R;
import com.brarara.qianji.data.model.Bill;
import com.brarara.qianji.ui.settings.CommonFragActivity;
import com.brarara.qianji.ui.settings.SettingsActivity;
import com.brarara.qianji.ui.user.vip.VipInfoActivity;

import androidx.fragment.app.DialogFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Job 23: bills exported from the settings' export page through export/fetchlist into a CSV file,
 * which the share sheet offers through the app's FileProvider; the date, type and account filters
 * are VIP's.
 */
@RunWith(RobolectricTestRunner.class)
public class ExportBillsTest extends AppTest {

    @Test
    public void lastMonthExportedHoldsExactlyItsBillsAndIsShared() throws Exception {
        logInNewUser(true);
        seedAroundLastMonth();
        CommonFragActivity page = openExport();
        page.findViewById(R.id.export_api_sub_date).performClick();
        View panel = latestDialog().getWindow().getDecorView();
        panel.findViewById(R.id.date_last).performClick();
        assertEquals("上月", AppTest.<TextView>view(page, R.id.export_api_sub_date_title).getText().toString());
        page.findViewById(R.id.export_api_sub_book).performClick();
        View books = latestDialog().getWindow().getDecorView();
        settle(() -> textView(books, "日常账本") != null, 100);
        clickText(books, "日常账本");

        List<String> rows = export(page);
        assertEquals(rows.toString(), 3, rows.size());
        assertEquals("\uFEFFID,时间,分类,类型,金额,账户1,账户2,备注,账单图片", rows.get(0));
        assertTrue(rows.get(1), rows.get(1).endsWith(",餐饮,支出,12.5,,,餐饮,"));
        assertTrue(rows.get(2), rows.get(2).endsWith(",工资,收入,5000.0,,,工资,"));

        // The share sheet gets the file through the FileProvider.
        ((View) page.findViewById(R.id.export_api_share_path).getParent()).performClick();
        Application app = RuntimeEnvironment.getApplication();
        Intent share = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        Uri uri = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.brarara.qianji.fileprovider", uri.getAuthority());
        File file = new File(AppTest.<TextView>view(page, R.id.export_api_share_path).getText().toString());
        try (Cursor shared = app.getContentResolver().query(uri, null, null, null, null)) {
            assertTrue(shared.moveToFirst());
            assertEquals(file.getName(), shared.getString(shared.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
            assertEquals(file.length(), shared.getLong(shared.getColumnIndex(OpenableColumns.SIZE)));
        }
    }

    @Test
    public void withoutVipTheFiltersOpenTheVipPageAndTheWholeBookIsExported() throws Exception {
        logInNewUser(false);
        seedAroundLastMonth();
        CommonFragActivity page = openExport();
        assertEquals(View.GONE, page.findViewById(R.id.export_api_sub_book).getVisibility());
        page.findViewById(R.id.export_api_sub_date).performClick();
        assertEquals(VipInfoActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        assertEquals(5, export(page).size());
    }

    @Test
    public void typeSheetOutlivesTheExportPageBeingRecreated() {
        logInNewUser(true);
        askForExport();
        ActivityController<CommonFragActivity> controller = Robolectric.buildActivity(CommonFragActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
        controller.get().findViewById(R.id.export_api_sub_type).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment sheet = (DialogFragment) controller.recreate().get().getSupportFragmentManager().findFragmentByTag("choose-type-sheet");
        assertTrue(sheet.getDialog().isShowing());
    }

    /** Bills at both ends of last month, and at the end of the month before and the start of this one. */
    private static void seedAroundLastMonth() {
        Calendar month = Calendar.getInstance();
        month.set(month.get(Calendar.YEAR), month.get(Calendar.MONTH), 1, 0, 0, 0);
        long thisMonth = month.getTimeInMillis() / 1000;
        month.add(Calendar.MONTH, -1);
        long lastMonth = month.getTimeInMillis() / 1000;
        addBill(0, "交通", 8, lastMonth - 1);
        addBill(1, "工资", 5000, lastMonth);
        addBill(0, "餐饮", 12.5, thisMonth - 1);
        addBill(0, "购物", 20, thisMonth);
        syncBills();
    }

    private static CommonFragActivity openExport() {
        askForExport();
        return startNext(CommonFragActivity.class);
    }

    /** Taps the export row of the settings opened from the drawer. */
    private static void askForExport() {
        openDrawer().findViewById(R.id.maindraw_settings).performClick();
        startNext(SettingsActivity.class).findViewById(R.id.settings_export_view).performClick();
    }

    /** Starts the export and returns the lines of the file it wrote. */
    private static List<String> export(CommonFragActivity page) throws Exception {
        page.findViewById(R.id.export_api_submit).performClick();
        settle(() -> page.findViewById(R.id.export_api_share_path) != null, 100);
        String path = AppTest.<TextView>view(page, R.id.export_api_share_path).getText().toString();
        assertTrue(path, path.endsWith(".csv"));
        String text = new String(java.nio.file.Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
        return Arrays.stream(text.split("\r\n")).collect(Collectors.toList());
    }
}

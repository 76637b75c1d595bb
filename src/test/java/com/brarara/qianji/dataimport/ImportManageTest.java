/*
 * Reuses ImportBillsTest.openFile to import two bills and confirm them. It then opens
 * ImportManageAct with an explicit component intent and deletes the one pack. Both the server's
 * remarks for the account and the local bill table must end empty.
 */
package com.brarara.qianji.dataimport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.brarara.qianji.AppTest;
import com.brarara.qianji.R;
import com.brarara.qianji.data.bill.BillRepository;
import com.brarara.qianji.dataimport.home.ImportHomeAct;
import com.brarara.qianji.dataimport.manage.ImportManageAct;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * The import records screen ImportManageAct, started by its component: it lists the pack of an
 * import the test made, with its bills' count, and deleting the pack undoes the import.
 */
@RunWith(RobolectricTestRunner.class)
public class ImportManageTest extends AppTest {

    @Test
    public void listsTheImportedPackAndDeletingItRemovesItsBills() throws Exception {
        String account = logInNewUser(false);
        ImportHomeAct home = ImportBillsTest.openFile("2024-03-05,支出,餐饮,12.5,早饭\n2024-03-06,收入,工资,5000,奖金\n");
        settle(() -> home.findViewById(R.id.import_bottom_bar).getVisibility() == View.VISIBLE, 100);
        home.findViewById(R.id.import_btn_confirm).performClick();
        // The wait is on the server holding both bills, not on a dialog, so the success dialog is
        // left as it is.
        settle(() -> server.billRemarks(account).size() == 2, 100);
        assertEquals(2, server.billRemarks(account).size());

        Intent intent = new Intent().setClassName(RuntimeEnvironment.getApplication(), ImportManageAct.class.getName());
        // A non-null resolve shows the activity is declared in the manifest and can be started by
        // its class name.
        assertNotNull(RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0));
        ImportManageAct manage = Robolectric.buildActivity(ImportManageAct.class, intent).setup().get();
        assertTrue(shows(manage.getWindow().getDecorView(), "导入管理"));
        settle(() -> manage.findViewById(R.id.pack_item_delete) != null, 100);
        // 2条 matches the two CSV rows imported above.
        assertNotNull(textView(manage.findViewById(R.id.fragment_list), "2条"));

        manage.findViewById(R.id.pack_item_delete).performClick();
        ((AlertDialog) latestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The delete button vanishes once no pack is left to list.
        settle(() -> manage.findViewById(R.id.pack_item_delete) == null, 100);
        assertNull(manage.findViewById(R.id.pack_item_delete));
        assertEquals(List.of(), server.billRemarks(account));
        // A count of zero shows the local copies went with the pack, not only the server's.
        assertEquals(0, new BillRepository().getDao().count());
    }
}

/*
 * Runs the asset group screen under Robolectric. A VIP user names a new group in a dialog and adds
 * a wallet to it through the group's chooser dialog. The result is checked on screen, in the local
 * account table and on a freshly built screen, while a user without VIP is sent to VipInfoActivity
 * instead.
 */
package com.brarara.qianji.assetgroup;

import static com.brarara.qianji.asset.AssetAccountsTest.submitAccount;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.brarara.qianji.AppTest;
import com.brarara.qianji.R;
import com.brarara.qianji.app.account.AccountManager;
import com.brarara.qianji.assetgroup.manage.AssetGroupManageAct;
import com.brarara.qianji.data.db.dbhelper.AssetAccountDbHelper;
import com.brarara.qianji.ui.user.vip.VipInfoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.robolectric.Shadows.shadowOf;

/**
 * Job 14: AssetGroupManageAct, started by its component, makes a group and puts an account in it;
 * without VIP it offers VIP instead.
 */
@RunWith(RobolectricTestRunner.class)
public class AssetGroupManageTest extends AppTest {

    @Test
    public void aGroupHoldsTheAccountAddedToIt() {
        // True here and false in the test below; the two outcomes differ only by that login.
        logInNewUser(true);
        submitAccount("现金", "钱包", "80");
        AssetGroupManageAct manage = Robolectric.buildActivity(AssetGroupManageAct.class).setup().get();
        settle(() -> false, 10);
        manage.findViewById(R.id.fabAdd).performClick();
        // The dialog the add button opened holds the name field, found as an EditText in its
        // window.
        View root = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ((EditText) find(root, v -> v instanceof EditText)).setText("日常");
        // The dialog's confirm button is found by the platform's OK text.
        textView(root, manage.getString(android.R.string.ok)).performClick();
        RecyclerView groups = manage.findViewById(R.id.recyclerView);
        settle(() -> textView(groups, "日常") != null, 50);

        // The group's add button, the account in the dialog's list, confirm.
        groups.getChildAt(0).findViewById(R.id.group_add_asset).performClick();
        // Wait until the chooser dialog lists 钱包 before tapping it.
        settle(() -> textView(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "钱包") != null, 20);
        AlertDialog choose = (AlertDialog) ShadowDialog.getLatestDialog();
        clickText(choose.getWindow().getDecorView(), "钱包");
        choose.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle(() -> false, 2);
        settle(() -> textView(groups, "钱包") != null, 50);
        assertNotNull(textView(groups, "钱包"));
        // Membership is stored on the account itself, so its groupId in the local table must be
        // set.
        String groupId = new AssetAccountDbHelper().findByName(AccountManager.getInstance().getLoginUserID(), "钱包").groupId;
        assertNotNull(groupId);

        // A fresh screen, from the server, holds it too.
        AssetGroupManageAct again = Robolectric.buildActivity(AssetGroupManageAct.class).setup().get();
        settle(() -> textView(again.findViewById(R.id.recyclerView), "钱包") != null, 50);
        assertNotNull(textView(again.findViewById(R.id.recyclerView), "日常"));
    }

    @Test
    public void withoutVipMakingAGroupOffersVip() {
        logInNewUser(false);
        AssetGroupManageAct manage = Robolectric.buildActivity(AssetGroupManageAct.class).setup().get();
        settle(() -> false, 10);
        manage.findViewById(R.id.fabAdd).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle(() -> false, 2);
        assertEquals(VipInfoActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }
}

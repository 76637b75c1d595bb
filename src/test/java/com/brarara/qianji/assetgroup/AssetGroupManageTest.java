package com.brarara.qianji.assetgroup;

import static com.brarara.qianji.asset.AssetAccountsTest.find;
import static com.brarara.qianji.asset.AssetAccountsTest.submitAccount;
import static com.brarara.qianji.asset.AssetAccountsTest.textShown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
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
        logInNewUser(true);
        submitAccount("现金", "钱包", "80");
        AssetGroupManageAct manage = Robolectric.buildActivity(AssetGroupManageAct.class).setup().get();
        settle(() -> false, 10);
        manage.findViewById(R.id.fabAdd).performClick();
        View root = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ((EditText) findType(root, EditText.class)).setText("日常");
        find(root, manage.getString(android.R.string.ok)).performClick();
        RecyclerView groups = manage.findViewById(R.id.recyclerView);
        settle(() -> textShown(groups, "日常"), 50);

        // The group's add button, the account in the dialog's list, confirm.
        find(groups, "日常");
        groups.getChildAt(0).findViewById(R.id.group_add_asset).performClick();
        settle(() -> textShown(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "钱包"), 20);
        AlertDialog choose = (AlertDialog) ShadowDialog.getLatestDialog();
        View row = find(choose.getWindow().getDecorView(), "钱包");
        while (!(row.getParent() instanceof RecyclerView)) row = (View) row.getParent();
        row.performClick();
        choose.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle(() -> false, 2);
        settle(() -> textShown(groups, "钱包"), 50);
        assertTrue(textShown(groups, "钱包"));
        String groupId = new AssetAccountDbHelper().findByName(AccountManager.getInstance().getLoginUserID(), "钱包").groupId;
        assertNotNull(groupId);

        // A fresh screen, from the server, holds it too.
        AssetGroupManageAct again = Robolectric.buildActivity(AssetGroupManageAct.class).setup().get();
        settle(() -> textShown(again.findViewById(R.id.recyclerView), "钱包"), 50);
        assertTrue(textShown(again.findViewById(R.id.recyclerView), "日常"));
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

    public static View findType(View root, Class<?> type) {
        if (type.isInstance(root)) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = findType(((ViewGroup) root).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }
}

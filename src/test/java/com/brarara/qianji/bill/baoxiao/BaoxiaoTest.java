/*
 * Exercises the drawer's reimbursement screen, BxManageActivity, whose two tabs list pending and
 * reimbursed bills loaded from the server. The first test marks one of two new bills as
 * reimbursable, moves it to reimbursed, checks the server-backed local flag, then undoes that and
 * pulls the pending tab to find it back. The second checks that an amount typed for a bill that is
 * then deselected is not applied to the next selected bill. The helpers find a tab's list by its
 * fragment argument, tick a row's check box and read a stored bill by remark.
 */
package com.brarara.qianji.bill.baoxiao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.brarara.qianji.AppTest;
import com.brarara.qianji.R;
import com.brarara.qianji.app.account.AccountManager;
import com.brarara.qianji.bill.add.AddBillActivity;
import com.brarara.qianji.data.bill.BillRepository;
import com.brarara.qianji.data.model.Bill;

import com.gartedor.easyandroid.ui.pulltorefresh.PtrRecyclerView;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Job 7: a bill marked "报销" on the add screen waits in the drawer's reimbursement screen, moves
 * to the reimbursed tab when marked reimbursed, and back when that is undone, on the stand-in
 * server's bills.
 */
@RunWith(RobolectricTestRunner.class)
public class BaoxiaoTest extends AppTest {

    @Test
    public void reimbursableBillMovesToReimbursedWhenMarkedAndBackWhenUndone() {
        logInNewUser(false);
        AddBillActivity add = openAdd(openMain());
        enter(add, "餐饮", "120", "出差午餐");
        // The chip marks the lunch as reimbursable.
        add.findViewById(R.id.baoxiao_chip).performClick();
        add.findViewById(R.id.continueView).performClick();
        // The chip stays on after continueView, so tapping it again leaves the dinner as a plain
        // bill that never appears in the pending list.
        add.findViewById(R.id.baoxiao_chip).performClick();
        enter(add, "餐饮", "30", "晚饭");
        add.findViewById(R.id.saveView).performClick();
        String uid = AccountManager.getInstance().getLoginUserID();
        settle(() -> new BillRepository().getUnsyncBillCount(uid) == 0, 50);
        // The lists come from the server.
        new BillRepository().getDao().deleteAll();

        openDrawer().findViewById(R.id.maindraw_baoxiao).performClick();
        BxManageActivity manage = startNext(BxManageActivity.class);
        PtrRecyclerView pending = list(manage, 0);
        settle(() -> textView(pending, "出差午餐") != null, 50);
        // Only the marked lunch is pending, and nothing is in the reimbursed tab yet.
        assertFalse(textView(pending, "晚饭") != null || textView(list(manage, 1), "出差午餐") != null);
        check(pending, "出差午餐");
        // The button label carries the selected total, 120.00. It sits on the tab's page, two
        // parents above the list.
        clickText((View) pending.getParent().getParent(), "报销(120.00元)");
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        settle(() -> textView(pending, "出差午餐") == null, 50);
        // Once the only pending bill is gone, the tab shows its empty message.
        assertTrue(textView(pending, "没有待报销的账单") != null);
        assertTrue(stored("出差午餐").hasBaoXiaoed());

        AppTest.<ViewPager>view(manage, R.id.viewpager).setCurrentItem(1);
        // The reimbursed tab, loaded empty with the screen, is pulled to refresh.
        PtrRecyclerView done = list(manage, 1);
        done.startRefresh();
        settle(() -> textView(done, "出差午餐") != null, 50);
        check(done, "出差午餐");
        // On the reimbursed tab, the button undoes the reimbursement for the selected total.
        clickText((View) done.getParent().getParent(), "撤销报销(120.00元)");
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        settle(() -> textView(done, "出差午餐") == null, 50);
        assertTrue(textView(done, "出差午餐") == null);
        assertFalse(stored("出差午餐").hasBaoXiaoed());
        // Pulled again, the pending list has it back from the server.
        AppTest.<ViewPager>view(manage, R.id.viewpager).setCurrentItem(0);
        pending.startRefresh();
        settle(() -> textView(pending, "出差午餐") != null, 50);
        assertTrue(textView(pending, "出差午餐") != null);
    }

    @Test
    public void anAmountEditedForADeselectedBillIsNotReimbursedForTheNextOne() {
        String account = logInNewUser(false);
        AddBillActivity add = openAdd(openMain());
        enter(add, "餐饮", "120", "出差午餐");
        add.findViewById(R.id.baoxiao_chip).performClick();
        // The chip is not tapped again this time, so the dinner stays reimbursable as well.
        add.findViewById(R.id.continueView).performClick();
        enter(add, "餐饮", "30", "晚饭");
        add.findViewById(R.id.saveView).performClick();
        String uid = AccountManager.getInstance().getLoginUserID();
        settle(() -> new BillRepository().getUnsyncBillCount(uid) == 0, 50);

        openDrawer().findViewById(R.id.maindraw_baoxiao).performClick();
        BxManageActivity manage = startNext(BxManageActivity.class);
        PtrRecyclerView pending = list(manage, 0);
        settle(() -> textView(pending, "出差午餐") != null && textView(pending, "晚饭") != null, 50);
        View page = (View) pending.getParent().getParent();
        // 100 typed for the lunch, which is then deselected; the dinner alone is reimbursed its own 30.
        check(pending, "出差午餐");
        // Opens the dialog for typing the reimbursed amount of the current selection.
        page.findViewById(R.id.edit_baoxiao_money).performClick();
        Dialog input = latestDialog();
        ((EditText) input.findViewById(R.id.editText)).setText("100");
        input.findViewById(R.id.btnSubmit).performClick();
        // The typed amount replaces the lunch's 120 in the button label.
        assertNotNull(textView(page, "报销(100.00元)"));
        check(pending, "出差午餐");
        check(pending, "晚饭");
        // After the lunch is deselected and the dinner selected, the label falls back to the
        // dinner's own 30.
        assertNotNull(textView(page, "报销(30.00元)"));
        clickText(page, "报销(30.00元)");
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        settle(() -> textView(pending, "晚饭") == null, 50);
        JsonObject extra = JsonParser.parseString(server.bill(account, "晚饭")).getAsJsonObject().getAsJsonObject("extra");
        assertEquals(1, extra.get("baoxiaoed").getAsInt());
        // The dinner must be marked reimbursed without carrying any non-negative baoxiaov amount,
        // so the 100 typed for the lunch did not reach it.
        assertFalse(extra.has("baoxiaov") && extra.get("baoxiaov").getAsDouble() >= 0);
    }

    /** The bill stored on this device with the remark. */
    private static Bill stored(String remark) {
        // Throws NoSuchElementException if no stored bill has this remark.
        return new BillRepository().getDao().loadAll().stream().filter(b -> remark.equals(b.getRemark())).findFirst().get();
    }

    /** The bill list of the tab. */
    private static PtrRecyclerView list(BxManageActivity manage, int tab) {
        // Waits until at least tab + 1 fragments exist, so a tab still being created can be found.
        settle(() -> manage.getSupportFragmentManager().getFragments().size() > tab, 20);
        for (Fragment page : manage.getSupportFragmentManager().getFragments()) {
            // Tabs are told apart by their page_pos argument, not by their order in the fragment
            // manager.
            if (page instanceof BaoXiaoListFragment && page.getArguments().getInt("page_pos") == tab) {
                return page.getView().findViewById(R.id.ptr_recyclerview);
            }
        }
        // Reached only when no list fragment carries that position.
        throw new AssertionError("no tab " + tab);
    }

    /** Ticks the check box of the list's row that shows the text. */
    private static void check(RecyclerView list, String text) {
        // Only rows currently attached are searched, and the first row showing the text is ticked.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (textView(row, text) != null) {
                row.findViewById(R.id.bill_item_multi_choose).performClick();
                return;
            }
        }
        throw new AssertionError("no row " + text);
    }
}

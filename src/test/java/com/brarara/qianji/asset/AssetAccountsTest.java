/*
 * Drives asset accounts through the screens a user touches: the asset page of MainActivity, its
 * add menu and type sheet, SubmitAssetActivity, AssetDetailAct and the transfer tab of
 * AddBillActivity. Static helpers open and fill these screens. Results are checked both in the
 * local store through AssetAccountManager and in the account JSON the test server returns. Each
 * test first logs in a new user, so lookups by account name see only that user's accounts. The
 * tests wait with settle for results that appear after the click that starts them.
 */
package com.brarara.qianji.asset;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import android.content.Intent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.brarara.qianji.AppTest;
import com.brarara.qianji.R;
import com.brarara.qianji.app.account.AccountManager;
import com.brarara.qianji.asset.account.mvp.AssetListFragment;
import com.brarara.qianji.asset.detail.AssetDetailAct;
import com.brarara.qianji.asset.model.AssetType;
import com.brarara.qianji.asset.submit.mvp.SubmitAssetActivity;
import com.brarara.qianji.bill.add.AddBillActivity;
import com.brarara.qianji.config.UserSwitch;
import com.brarara.qianji.data.bill.BillRepository;
import com.brarara.qianji.data.model.Bill;
import com.brarara.qianji.data.model.AssetAccount;
import com.brarara.qianji.db.dao.AssetAccountManager;
import com.brarara.qianji.helper.MemoryCache;
import com.brarara.qianji.ui.main.MainActivity;
import com.brarara.qianji.ui.settings.CommonFragActivity;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

import app.file.share.FileUtils;
import app.file.share.StorageDirs;

/**
 * Job 12: asset accounts added from the asset page of the main screen, and a transfer between them
 * booked from one account's detail; the balances move on the phone and on the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class AssetAccountsTest extends AppTest {


    @Test
    public void twoAccountsAndATransferBetweenThem() {
        logInNewUser(false);
        MainActivity main = openAssetPage();
        // An always-false condition gives settle no early exit, so the page gets its full ten
        // rounds before use.
        settle(() -> false, 10);
        AssetListFragment page = fragment(main, AssetListFragment.class);

        // Two accounts are added: a wallet of 500 cash and a WeChat account named 零钱 holding 20.
        fillAndSubmit(addFromPage(page, "现金"), "钱包", "500");
        fillAndSubmit(addFromPage(page, "微信钱包"), "零钱", "20");
        // Waiting for the second row covers the first, which is then only checked to be present.
        settle(() -> textView(page.getView(), "零钱") != null, 50);
        assertNotNull(textView(page.getView(), "钱包"));
        AssetAccount wallet = account("钱包");
        assertEquals(500, wallet.getMoney(), 0.001);

        // WeChat's detail, its add button, the transfer tab (into WeChat): 100 from the wallet.
        clickText(page.getView(), "零钱");
        // Tapping the 零钱 row opens its detail screen.
        AssetDetailAct detail = startNext(AssetDetailAct.class);
        settle(() -> false, 10);
        detail.findViewById(R.id.add).performClick();
        AddBillActivity add = startNext(AddBillActivity.class);
        settle(() -> false, 5);
        AppTest.<TabLayout>view(add, R.id.tablayout).getTabAt(2).select();
        settle(() -> false, 5);
        // The source account is picked from the sheet. The destination is already 零钱 because the
        // add screen was opened from its detail.
        choose(add, R.id.transfer_from_layout, "钱包");
        assertEquals("零钱", AppTest.<TextView>view(add, R.id.transfer_to_name).getText().toString());
        // Pressing 1, 0, 0 on the keypad enters 100, and the last key saves.
        for (int key : new int[]{R.id.oneView, R.id.zeroView, R.id.zeroView, R.id.saveView}) {
            add.findViewById(key).performClick();
        }
        settle(add::isFinishing, 50);
        // If the screen stayed open, the latest toast becomes the failure message. String.valueOf
        // turns a missing toast into "null".
        assertTrue(String.valueOf(ShadowToast.getTextOfLatestToast()), add.isFinishing());
        // The server balance can lag the local save, so this waits up to 100 rounds for the wallet
        // to reach 400 there.
        settle(() -> money(server.asset(wallet.getId())) == 400, 100);

        // The wallet has 500 − 100 = 400 and 零钱 has 20 + 100 = 120, both locally and on the
        // server.
        assertEquals(400, account("钱包").getMoney(), 0.001);
        assertEquals(120, account("零钱").getMoney(), 0.001);
        assertEquals(400, money(server.asset(wallet.getId())), 0.001);
        assertEquals(120, money(server.asset(account("零钱").getId())), 0.001);

        // The long-press sheet's sort item starts sorting: the list no longer pulls to refresh.
        accountOption(page, "零钱", R.string.asset_menu_sort);
        assertFalse(page.getView().findViewById(R.id.swipeRefreshLayout).isEnabled());
    }

    /**
     * Parses an account's server JSON with Gson and returns its balance.
     */
    private static double money(String assetJson) {
        return new Gson().fromJson(assetJson, AssetAccount.class).getMoney();
    }

    /** Opens the account sheet with the button (of the activity or its fragments) and picks the account by name. */
    public static void choose(FragmentActivity activity, int button, String name) {
        // The button may sit in a fragment, because the activity's findViewById searches the whole
        // window. The sheet, however, must be in the activity's own fragment manager under its
        // tag.
        activity.findViewById(button).performClick();
        settle(() -> false, 3);
        Fragment sheet = activity.getSupportFragmentManager().findFragmentByTag("choose_asset_sheet");
        // After the named row appears, ten more rounds pass before it is clicked.
        settle(() -> textView(sheet.getView(), name) != null, 50);
        settle(() -> false, 10);
        clickText(sheet.getView(), name);
        settle(() -> false, 3);
    }

    @Test
    public void aChangedBalanceIsBookedAndAHiddenAccountIsListedApart() {
        logInNewUser(false);
        // The account exists before the page opens, so the page's first load lists it.
        submitAccount("现金", "钱包", "500");
        MainActivity main = openAssetPage();
        AssetListFragment page = fragment(main, AssetListFragment.class);
        settle(() -> textView(page.getView(), "钱包") != null, 50);

        // Edit to 450, keeping the difference: a spend of 50 on the wallet.
        accountOption(page, "钱包", R.string.action_edit_short);
        SubmitAssetActivity edit = startNext(SubmitAssetActivity.class);
        // Lowering 500 to 450 makes the submit screen ask what to do with the difference.
        AppTest.<TextInputLayout>view(edit, R.id.submit_asset_money).getEditText().setText("450");
        edit.findViewById(R.id.submit_asset_btn).performClick();
        // This option books the 50 difference as a bill, checked below as a single spend of 50 on
        // the wallet.
        ShadowDialog.getLatestDialog().findViewById(R.id.diff_dialog_new_value_click).performClick();
        settle(edit::isFinishing, 100);
        AssetAccount wallet = account("钱包");
        assertEquals(450, wallet.getMoney(), 0.001);
        assertEquals(450, money(server.asset(wallet.getId())), 0.001);
        List<Bill> bills = new BillRepository().listByAssetId(AccountManager.getInstance().getLoginUserID(), wallet.getId());
        assertEquals(1, bills.size());
        assertEquals(Bill.SPEND, bills.get(0).getType());
        assertEquals(50, bills.get(0).getMoney(), 0.001);

        // Hidden: off the asset page, on the page of hidden accounts that its add menu opens.
        accountOption(page, "钱包", R.string.action_hide);
        // Hiding the account removes its row from the asset page.
        settle(() -> textView(page.getView(), "钱包") == null, 50);
        assertNull(textView(page.getView(), "钱包"));
        // The add button opens the floating menu, whose secret item opens the page of hidden
        // accounts.
        page.getView().findViewById(R.id.asset_add).performClick();
        page.getView().findViewById(R.id.floating_menu_secret).performClick();
        CommonFragActivity hidden = startNext(CommonFragActivity.class);
        settle(() -> textView(hidden.findViewById(R.id.recyclerview), "钱包") != null, 50);
        assertNotNull(textView(hidden.findViewById(R.id.recyclerview), "钱包"));
    }

    /** Long-presses the account's row on the asset page and picks the option. */
    private static void accountOption(AssetListFragment page, String name, int option) {
        // The name must be shown on the page. The loop climbs from its text view to the direct
        // child of the RecyclerView, which is the row that takes the long press.
        View row = textView(page.getView(), name);
        while (!(row.getParent() instanceof RecyclerView)) row = (View) row.getParent();
        row.performLongClick();
        settle(() -> false, 5);
        // Unlike the account picker, this options sheet is in the page's child fragment manager.
        Fragment options = page.getChildFragmentManager().findFragmentByTag("asset_option_sheet");
        String label = page.getString(option);
        // Finds the label by its text, then climbs to the nearest clickable ancestor, which is the
        // view that takes the click.
        View item = find(options.getView(), v -> v instanceof TextView && label.contentEquals(((TextView) v).getText()));
        while (!item.isClickable()) item = (View) item.getParent();
        item.performClick();
        settle(() -> false, 5);
    }

    @Test
    public void aBrokenTypeCacheIsLoadedFromTheServer() {
        logInNewUser(false);
        // Clearing the memory cache and writing a truncated JSON array to the asset-type file
        // leaves a type cache that cannot be parsed. The test passes if the 现金 type is still
        // offered and an account can be added.
        MemoryCache.Companion.remove("cached_asset_type");
        FileUtils.saveString("[{\"type\":", new File(StorageDirs.getInternalStorePath(), "asset_types.qj"));
        AssetListFragment page = fragment(openAssetPage(), AssetListFragment.class);
        settle(() -> false, 10);
        fillAndSubmit(addFromPage(page, "现金"), "钱包", "500");
    }

    @Test
    public void anAccountWithoutNameIsRefused() {
        logInNewUser(false);
        SubmitAssetActivity submit = openSubmit(1, 11, "现金");
        // A name made only of spaces must count as missing.
        AppTest.<TextInputLayout>view(submit, R.id.submit_asset_name).getEditText().setText("  ");
        AppTest.<TextInputLayout>view(submit, R.id.submit_asset_money).getEditText().setText("10");
        submit.findViewById(R.id.submit_asset_btn).performClick();
        settle(() -> false, 10);
        // The name is refused: the required-name toast shows, the screen stays open, and the user
        // has no accounts.
        assertEquals(submit.getString(R.string.asset_name_required), ShadowToast.getTextOfLatestToast());
        assertFalse(submit.isFinishing());
        assertTrue(new AssetAccountManager().listForPreview(AccountManager.getInstance().getLoginUserID()).isEmpty());
    }

    @Test
    public void aCreditLimitClearedInEditIsSaved() {
        logInNewUser(false);
        SubmitAssetActivity add = openSubmit(AssetType.Type_Credit, AssetType.SType_HuaBei, "花呗");
        // The limit is typed before fillAndSubmit, which fills only the name and balance.
        AppTest.<TextInputLayout>view(add, R.id.submit_asset_credit_limit).getEditText().setText("5000");
        fillAndSubmit(add, "花呗", "0");
        assertEquals(5000, account("花呗").getCreditInfo().getLimit(), 0.001);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SubmitAssetActivity.class);
        // The edit screen gets the stored account in the edit_asset extra.
        SubmitAssetActivity edit = Robolectric.buildActivity(SubmitAssetActivity.class, intent.putExtra("edit_asset", account("花呗"))).setup().get();
        // Emptying the limit must save 0 both locally and on the server instead of keeping 5000.
        AppTest.<TextInputLayout>view(edit, R.id.submit_asset_credit_limit).getEditText().setText("");
        edit.findViewById(R.id.submit_asset_btn).performClick();
        settle(edit::isFinishing, 100);
        assertEquals(0, account("花呗").getCreditInfo().getLimit(), 0.001);
        assertEquals(0, new Gson().fromJson(server.asset(account("花呗").getId()), AssetAccount.class).getCreditInfo().getLimit(), 0.001);
    }

    @Test
    public void theMainScreenGuideTurnsAssetsOn() {
        logInNewUser(false);
        openMain();
        // The guide dialog appears only after the main screen opens, so it is polled for up to 20
        // rounds.
        settle(() -> latestDialog() != null, 20);
        latestDialog().findViewById(R.id.btn_open).performClick();
        CommonFragActivity switches = startNext(CommonFragActivity.class);
        // Checking the switch must turn assets on at once, with no save step.
        AppTest.<CompoundButton>view(switches, R.id.settings_asset_onoff_switcher).setChecked(true);
        assertTrue(UserSwitch.isAssetOpened());
    }

    /** SubmitAssetActivity for a new account of the type, as the type sheet starts it. */
    public static SubmitAssetActivity openSubmit(int type, int stype, String typeName) {
        // The type and subtype numbers and the name go into an AssetType, passed in the asset_type
        // extra.
        AssetType assetType = new AssetType(type, stype);
        assetType.name = typeName;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SubmitAssetActivity.class);
        return Robolectric.buildActivity(SubmitAssetActivity.class, intent.putExtra("asset_type", assetType)).setup().get();
    }

    /** Adds an account of the money type (cash) through SubmitAssetActivity. */
    public static void submitAccount(String typeName, String name, String money) {
        fillAndSubmit(openSubmit(1, 11, typeName), name, money);
    }

    public static void fillAndSubmit(SubmitAssetActivity submit, String name, String money) {
        // Only the name and balance are filled, and other fields keep what the screen set.
        AppTest.<TextInputLayout>view(submit, R.id.submit_asset_name).getEditText().setText(name);
        AppTest.<TextInputLayout>view(submit, R.id.submit_asset_money).getEditText().setText(money);
        submit.findViewById(R.id.submit_asset_btn).performClick();
        // Waits up to 100 rounds for the screen to finish after a save. The latest toast is the
        // failure message.
        settle(submit::isFinishing, 100);
        assertTrue(String.valueOf(ShadowToast.getTextOfLatestToast()), submit.isFinishing());
    }

    /** The main screen with assets on, on its asset page. */
    public static MainActivity openAssetPage() {
        // The asset switch must be on before MainActivity is built.
        UserSwitch.setUserSwitch("asseton", true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.onOpenAsset(true);
        return main;
    }

    /** The asset page's add menu and type sheet: the submit screen for a new account of the type. */
    public static SubmitAssetActivity addFromPage(AssetListFragment page, String type) {
        // The first click opens the floating menu and the second its add item, which shows the
        // type sheet in the page's child fragment manager.
        page.getView().findViewById(R.id.asset_add).performClick();
        page.getView().findViewById(R.id.floating_menu_add).performClick();
        settle(() -> false, 5);
        View types = page.getChildFragmentManager().findFragmentByTag("asset_type_sheet").getView();
        RecyclerView list = types.findViewById(R.id.fragment_recyclerview);
        // The type list fills in after the sheet opens, so this waits for at least one item.
        settle(() -> list.getAdapter().getItemCount() > 0, 50);
        // Types low in the list (debts) show once it is scrolled down.
        if (textView(types, type) == null) list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        settle(() -> textView(types, type) != null, 10);
        clickText(types, type);
        return startNext(SubmitAssetActivity.class);
    }

    public static AssetAccount account(String name) {
        // Looks the account up by name among the logged-in user's accounts only.
        return new AssetAccountManager().findByName(AccountManager.getInstance().getLoginUserID(), name);
    }

    @SuppressWarnings("unchecked")
    public static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type) {
        // Only the activity's top-level fragments are searched, not child fragments, and the first
        // of the type is returned.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return (T) f;
        }
        // If no fragment of the type is found, the test fails with the type's simple name.
        throw new AssertionError("no " + type.getSimpleName());
    }

}

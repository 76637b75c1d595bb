/*
 * Drives the app's screens under Robolectric to check borrowing and repaying a debt. Each test
 * logs in a new user, adds a wallet of 1000 and a 500 loan into it from the asset page, then opens
 * LoanPayAct or SubmitAssetActivity on that debt. Results are read back from the local database
 * through debt() and account(), and in two tests also from the server object of AppTest as JSON.
 * The helpers at the end fill the pay screen and look up the debt, so every test expects the user
 * to hold one account of that stype.
 */
package com.brarara.qianji.asset.loanpay;

import static com.brarara.qianji.asset.AssetAccountsTest.account;
import static com.brarara.qianji.asset.AssetAccountsTest.choose;
import static com.brarara.qianji.asset.AssetAccountsTest.addFromPage;
import static com.brarara.qianji.asset.AssetAccountsTest.fillAndSubmit;
import static com.brarara.qianji.asset.AssetAccountsTest.fragment;
import static com.brarara.qianji.asset.AssetAccountsTest.openAssetPage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;


import com.brarara.qianji.AppTest;
import com.brarara.qianji.R;
import com.brarara.qianji.app.account.AccountManager;
import com.brarara.qianji.asset.account.mvp.AssetListFragment;
import com.brarara.qianji.asset.detail.AssetDetailAct;
import com.brarara.qianji.asset.submit.mvp.SubmitAssetActivity;
import com.brarara.qianji.data.bill.BillRepository;
import com.brarara.qianji.data.model.Bill;
import com.brarara.qianji.data.model.AssetAccount;
import com.brarara.qianji.db.AppDatabase;
import com.brarara.qianji.db.dao.AssetAccountManager;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Job 13: a debt taken into an account from the asset page, then part of it repaid through
 * LoanPayAct from the debt's detail: what is owed and the paying account go down, on the phone and
 * on the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class LoanPayTest extends AppTest {

    @Test
    public void repayingADebtLowersWhatIsOwed() {
        logInNewUser(false);
        AssetListFragment page = fragment(openAssetPage(), AssetListFragment.class);
        // The condition is never true, so the page gets its full settle count to load before its
        // add button is used.
        settle(() -> false, 10);
        fillAndSubmit(addFromPage(page, "现金"), "钱包", "1000");

        // Borrowed 500 from 老王 into the wallet.
        SubmitAssetActivity submit = addFromPage(page, "借入");
        // The loan form is the one opened: its start-date label reads 借款日期.
        assertEquals("借款日期", AppTest.<TextView>view(submit, R.id.loan_lbl_start_date).getText().toString());
        AppTest.<TextInputLayout>view(submit, R.id.loan_name_layout).getEditText().setText("老王");
        AppTest.<TextInputLayout>view(submit, R.id.loan_money_layout).getEditText().setText("500");
        choose(submit, R.id.loan_btn_account_chooser, "钱包");
        submit.findViewById(R.id.loan_submit_fab).performClick();
        settle(submit::isFinishing, 100);
        assertTrue(submit.isFinishing());
        // The wallet balance is awaited on its own rather than assumed at the moment the form
        // finishes.
        settle(() -> account("钱包").getMoney() == 1500, 50);
        // Borrowing is kept as a negative balance on the debt account, so 500 owed reads -500,
        // while the wallet rises from 1000 to 1500.
        assertEquals(-500, debt().getMoney(), 0.001);
        assertEquals(1500, account("钱包").getMoney(), 0.001);

        // The page's debts, 老王's detail, its repay button: 200 from the wallet.
        page.getView().findViewById(R.id.preview_debt_layout).performClick();
        // Two AssetDetailAct screens open in turn: first the list of debts, then the detail of the
        // one tapped.
        AssetDetailAct debts = startNext(AssetDetailAct.class);
        // Wait until a row showing 老王 exists before tapping it.
        settle(() -> textView(debts.getWindow().getDecorView(), "老王") != null, 50);
        clickText(debts.getWindow().getDecorView(), "老王");
        AssetDetailAct detail = startNext(AssetDetailAct.class);
        settle(() -> false, 10);
        // On a debt's detail the special button reads 还款, and it leads to LoanPayAct.
        assertEquals("还款", AppTest.<TextView>view(detail, R.id.btn_add_special).getText().toString());
        detail.findViewById(R.id.btn_add_special).performClick();
        LoanPayAct pay = startNext(LoanPayAct.class);
        submitFromWallet(pay, "200");
        settle(pay::isFinishing, 100);
        assertTrue(pay.isFinishing());

        // Repaying 200 of 500 moves the debt from -500 to -300 and the wallet from 1500 to 1300,
        // and totalpay records the 200 paid.
        assertEquals(-300, debt().getMoney(), 0.001);
        assertEquals(1300, account("钱包").getMoney(), 0.001);
        assertEquals(200, debt().getLoanInfo().getTotalpay(), 0.001);
        // The server's copy is parsed into the same model, so the same two figures can be checked
        // there.
        AssetAccount onServer = new Gson().fromJson(server.asset(debt().getId()), AssetAccount.class);
        assertEquals(-300, onServer.getMoney(), 0.001);
        assertEquals(200, onServer.getLoanInfo().getTotalpay(), 0.001);
    }

    @Test
    public void aClearedAmountRepaysNothing() {
        AssetListFragment page = borrow500IntoAWalletOf1000();
        // Opened straight on the debt with false, as against true where the next test borrows
        // more.
        LoanPayAct.start(page.getContext(), debt(), false);
        LoanPayAct pay = startNext(LoanPayAct.class);
        // With an empty amount the screen must stay open, and neither balance may move from -500
        // and 1500.
        submitFromWallet(pay, "");
        // Only 20 rounds, since the finish awaited here is expected never to come.
        settle(pay::isFinishing, 20);

        assertFalse(pay.isFinishing());
        assertEquals(-500, debt().getMoney(), 0.001);
        assertEquals(1500, account("钱包").getMoney(), 0.001);
    }

    @Test
    public void editingAnAddedDebtMovesItByTheDifference() {
        AssetListFragment page = borrow500IntoAWalletOf1000();
        // 100 more borrowed into the wallet, then that bill edited to 300.
        LoanPayAct.start(page.getContext(), debt(), true);
        LoanPayAct add = startNext(LoanPayAct.class);
        submitFromWallet(add, "100");
        settle(add::isFinishing, 100);
        // The 500 plus the 100 borrowed: -600 owed, with the wallet at 1600.
        assertEquals(-600, debt().getMoney(), 0.001);

        Bill added = null;
        // Scans the debt's bills for the one just added; the first borrowing of 500 has a
        // different amount and is passed over, and added stays null if nothing matches.
        for (Bill bill : new BillRepository().listByAssetId(AccountManager.getInstance().getLoginUserID(), debt().getId())) {
            if (bill.isZhaiwuDebt() && bill.getMoney() == 100) added = bill;
        }
        // Started with a bill instead of an account, the pay screen edits that bill.
        LoanPayAct.start(page.getContext(), added);
        LoanPayAct edit = startNext(LoanPayAct.class);
        // Wait until the screen shows the bill's account before the amount is changed.
        settle(() -> AppTest.<TextView>view(edit, R.id.add_bill_selected_asset).length() > 0, 50);
        EditText amount = AppTest.<TextInputLayout>view(edit, R.id.asset_amount_layout).getEditText();
        amount.requestFocus();
        amount.setText("300");
        edit.findViewById(R.id.asset_submit).performClick();
        settle(edit::isFinishing, 100);
        assertTrue(edit.isFinishing());

        // What the database holds, not the objects the screen changed in memory.
        AppDatabase.getDaoSession().clear();
        // Moving the bill from 100 to 300 adds only the 200 difference: -600 becomes -800 and the
        // wallet's 1600 becomes 1800, not a second full 300.
        assertEquals(-800, debt().getMoney(), 0.001);
        assertEquals(1800, account("钱包").getMoney(), 0.001);
    }

    /** A new user's asset page with a wallet of 1000 and 500 borrowed from 老王 into it. */
    private static AssetListFragment borrow500IntoAWalletOf1000() {
        logInNewUser(false);
        AssetListFragment page = fragment(openAssetPage(), AssetListFragment.class);
        settle(() -> false, 10);
        fillAndSubmit(addFromPage(page, "现金"), "钱包", "1000");
        SubmitAssetActivity submit = addFromPage(page, "借入");
        AppTest.<TextInputLayout>view(submit, R.id.loan_name_layout).getEditText().setText("老王");
        AppTest.<TextInputLayout>view(submit, R.id.loan_money_layout).getEditText().setText("500");
        choose(submit, R.id.loan_btn_account_chooser, "钱包");
        submit.findViewById(R.id.loan_submit_fab).performClick();
        settle(submit::isFinishing, 100);
        // The form finishing is not enough, so callers go on only once the wallet holds 1000 +
        // 500.
        settle(() -> account("钱包").getMoney() == 1500, 50);
        return page;
    }

    @Test
    public void anEndDateClearedInEditIsSaved() {
        borrow500IntoAWalletOf1000();

        // The debt, due 2030-01-01, edited with its end date cleared.
        AssetAccount owed = debt();
        // An end date is put on the object read back, so the edit screen opens with one to clear.
        owed.getLoanInfo().setEnddate("2030-01-01");
        // The edit screen gets the account through its edit_asset extra instead of from the asset
        // page.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SubmitAssetActivity.class).putExtra("edit_asset", owed);
        SubmitAssetActivity edit = Robolectric.buildActivity(SubmitAssetActivity.class, intent).setup().get();
        edit.findViewById(R.id.loan_date_end_clear).performClick();
        edit.findViewById(R.id.loan_submit_fab).performClick();
        settle(edit::isFinishing, 100);
        assertTrue(edit.isFinishing());
        // Both the server's copy and the one stored on the phone must now hold no end date.
        assertNull(new Gson().fromJson(server.asset(owed.getId()), AssetAccount.class).getLoanInfo().getEnddate());
        assertNull(debt().getLoanInfo().getEnddate());
    }

    /** Enters the amount on the pay screen, from the wallet, and submits it. */
    private static void submitFromWallet(LoanPayAct pay, String amount) {
        EditText amountView = AppTest.<TextInputLayout>view(pay, R.id.asset_amount_layout).getEditText();
        amountView.requestFocus();
        amountView.setText(amount);
        // The amount is moved to or from 钱包, picked in the screen's account chooser.
        choose(pay, 2131296904, "钱包");
        pay.findViewById(R.id.asset_submit).performClick();
    }

    /**
     * The first account of stype 51 for the logged-in user, which the tests treat as the debt; a
     * user without one fails the test here at get(0).
     */
    private static AssetAccount debt() {
        return new AssetAccountManager().findBySType(AccountManager.getInstance().getLoginUserID(), 51).get(0);
    }
}

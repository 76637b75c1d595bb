/*
 * Collects the import settings and hands them to the hosting activity through ChooseListener. The
 * settings are a book, a source platform and, for isWeiXin or isAlipay platforms when assets are
 * enabled, an asset account. Choosing a platform starts an account lookup on a background thread.
 * A handler carries the result back and fills the account row. The import button checks that a
 * platform is set and asks once for confirmation when an account is expected but none is chosen.
 * It then submits.
 */
package com.brarara.qianji.dataimport.home;

import android.app.Dialog;
import android.content.Context;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import app.base.core.thread.ThreadUtils;
import app.base.core.thread.WeakHandler;
import app.device.vendor.DateUtils;
import app.device.vendor.FunctionUtils;
import app.device.vendor.ToastUtils;
import app.ui.dialog.CollectionUtils;
import app.ui.dialog.DialogHelper;

import com.brarara.qianji.R;
import com.brarara.qianji.app.account.AccountManager;
import com.brarara.qianji.book.choose.BookChooseDialog;
import com.brarara.qianji.book.manager.BookManager;
import com.brarara.qianji.channel.model.PayChannel;
import com.brarara.qianji.config.UserSwitch;
import com.brarara.qianji.data.model.AssetAccount;
import com.brarara.qianji.data.model.Book;
import com.brarara.qianji.db.dao.AssetAccountManager;
import com.brarara.qianji.ui.fragment.BaseFragment;
import com.brarara.qianji.ui.sheet.ActionSheet;

import java.util.ArrayList;
import java.util.List;

public class ImportChooseFragment extends BaseFragment {

    /**
     * Implemented by the host activity; onAttach casts the context to this type.
     */
    public interface ChooseListener {
        void onChoosed(Book book, PayChannel platform, AssetAccount account);
    }

    /**
     * Stays null if the attaching context does not implement ChooseListener.
     */
    private ChooseListener chooseListener;

    private Book book;
    private AssetAccount account;
    private PayChannel platform;
    private PlatformChooseSheet platformSheet;

    /**
     * An account is wanted only when the asset switch is on and the platform is WeiXin or Alipay.
     * With no platform chosen this returns false.
     */
    private boolean needsAccount() {
        if (!UserSwitch.isAssetOpened()) return false;
        return this.platform != null && (this.platform.isWeiXin() || this.platform.isAlipay());
    }

    private void chooseBook() {
        // For isVipNever users, initViews fixes the book to the current book, so choosing is
        // skipped.
        if (AccountManager.getInstance().isVipNever()) return;

        BookChooseDialog bookChooseDialog = new BookChooseDialog(false, -1, false, chosen -> {
            ImportChooseFragment.this.book = chosen;
            ((TextView) fview(R.id.quick_book)).setText(chosen.getName());
        });
        bookChooseDialog.show(this.getChildFragmentManager(), "book_choose_sheet");
    }

    private AccountHandler accountHandler = new AccountHandler(this);
    /**
     * Delivers the account list produced by loadAccounts to showAccounts through the handler's
     * message queue.
     */
    private static class AccountHandler extends WeakHandler<ImportChooseFragment>{

        AccountHandler(ImportChooseFragment ref) {
            super(ref);
        }

        @Override
        protected void onMessage(Message msg) {
            getRef().showAccounts((List<AssetAccount>) msg.obj);
        }
    }

    /**
     * When no account is needed, clears the account and hides the row. Otherwise Alipay maps to
     * sType 13 and WeiXin to 14, and accounts of that sType for the logged-in user are queried off
     * the UI thread.
     */
    private void loadAccounts() {
        if (!needsAccount()) {
            account = null;
            fview(R.id.book_choose_layout).setVisibility(View.GONE);
            return;
        }

        int sType = -1;
        if (platform.isAlipay()) {
            sType = 13;
        } else {
            if (platform.isWeiXin()) sType = 14;
        }

        // Copied to an effectively final local so the background lambda can capture it.
        final int finalSType = sType;
        ThreadUtils.runInBackground(() -> {
            AssetAccountManager accountManager = new AssetAccountManager();
            List<AssetAccount> list = accountManager.findBySType(AccountManager.getInstance().getLoginUserID(), finalSType);
            Message message = accountHandler.obtainMessage();
            message.obj = list;
            message.sendToTarget();
        });

    }

    /**
     * Set once the user accepts the no-account warning, so later taps on import skip that dialog.
     */
    private boolean accountConfirmed = false;

    private void submitChoice() {
        // A book is required here; the import button has already checked the platform.
        if (this.book == null) {
            ToastUtils.getInstance().showShort(R.string.choose_book);
            return;
        }

        // The account may be null when the user confirmed importing without one.
        chooseListener.onChoosed(this.book, this.platform, this.account);

    }

    @Override
    public void initViews() {
        bindClick(R.id.data_file_platform, view -> {
            // The sheet is created once and reused, so a platform list it has already loaded is
            // kept when it reopens.
            if (ImportChooseFragment.this.platformSheet == null) {
                ImportChooseFragment.this.platformSheet = new PlatformChooseSheet(FunctionUtils.getString(R.string.platform_shortly), platform -> {
                    ImportChooseFragment.this.platformSheet.dismiss();
                    ImportChooseFragment.this.platform = platform;
                    ((TextView) ImportChooseFragment.this.fview(R.id.importplatform)).setText(platform.getName());
                    ImportChooseFragment.this.loadAccounts();
                });
            }
            ImportChooseFragment.this.platformSheet.show(ImportChooseFragment.this.getChildFragmentManager(), "choose_platform_sheet");
        });

        // isVipNever users get the current book preset and the book row hidden, so they never pick
        // a book themselves.
        if (AccountManager.getInstance().isVipNever()) {
            this.book = BookManager.getInstance().getCurrentBook();
        }
        bindClick(R.id.import_book_layout, view -> ImportChooseFragment.this.chooseBook()).setVisibility(AccountManager.getInstance().isVipNever() ? View.GONE : View.VISIBLE);

        bindClick(R.id.btn_import, view -> {
            if (ImportChooseFragment.this.platform == null) {
                ToastUtils.getInstance().showShort(R.string.select_import_platform);
                return;
            }

            //未选择资产账户时先让用户确认
            boolean needAccount = needsAccount();
            // Submits directly when no account is needed, one is chosen, or the warning was
            // already accepted. Otherwise it shows the warning, whose positive button records
            // acceptance and then submits.
            if (!needAccount || ImportChooseFragment.this.account != null || ImportChooseFragment.this.accountConfirmed) {
                ImportChooseFragment.this.submitChoice();
            } else {
                Dialog dialog = DialogHelper.INSTANCE.buildSimpleAlertDialog(ImportChooseFragment.this.getContext(), ImportChooseFragment.this.getString(R.string.choose_asset), ImportChooseFragment.this.getString(R.string.import_account_not_chosen_tip), (dialogInterface, i) -> {
                    accountConfirmed = true;
                    ImportChooseFragment.this.submitChoice();
                });
                ImportChooseFragment.this.showDialog(dialog);
            }

        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        try {
            // A context that is not a ChooseListener leaves the listener unset and only prints the
            // cast failure.
            this.chooseListener = (ChooseListener) context;
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears any previous account first. An empty list hides the row, a single account is selected
     * automatically, and several accounts make the row open an action sheet.
     */
    private void showAccounts(final List<AssetAccount> list) {
        this.account = null;
        ((TextView) fview(R.id.quick_assets)).setText("");
        View layout = fview(R.id.book_choose_layout);
        // Removes a click listener left over from an earlier platform's multi-account list.
        layout.setOnClickListener(null);
        if (CollectionUtils.isEmpty(list)) {
            layout.setVisibility(View.GONE);
        } else {
            layout.setVisibility(View.VISIBLE);

            if (list.size() == 1) {
                showAccount(list.get(0));
            } else {
                layout.setOnClickListener(view -> {
                    List<String> titles = new ArrayList<>();
                    ArrayList<String> iconList = new ArrayList<>();
                    ArrayList<String> descList = new ArrayList<>();

                    String prefix = getString(R.string.account_create_prefix);
                    for (AssetAccount account : list) {
                        titles.add(account.getName());
                        iconList.add(account.getIcon());
                        // getCreatetime is multiplied by 1000 before formatting, treating it as
                        // seconds.
                        descList.add(prefix + DateUtils.formatDate(account.getCreatetime() * 1000L));
                    }

                    ActionSheet actionSheet = new ActionSheet(titles, null, null, getString(R.string.choose_asset), (sheet, v, option, position) -> {
                        sheet.dismiss();
                        // position indexes the same list the titles were built from, so it maps
                        // straight back to the tapped account.
                        showAccount(list.get(position));
                    }, null);
                    actionSheet.setIconUrls(iconList);
                    actionSheet.setOptionDescStrs(descList);
                    actionSheet.show(getFragmentManager(), "choose-bind-account-sheet");
                });

            }

        }
    }

    /**
     * A null account hides the row and clears the selection; otherwise the row shows the account's
     * name.
     */
    private void showAccount(AssetAccount account) {
        if (account == null) {
            fview(R.id.book_choose_layout).setVisibility(View.GONE);
            this.account = null;
        } else {
            this.account = account;
            fview(R.id.book_choose_layout).setVisibility(View.VISIBLE);
            ((TextView) fview(R.id.quick_assets)).setText(account.getName());
        }
    }

    @Override
    public int getLayout() {
        return R.layout.fragment_import_choose;
    }
}

/*
 * Runs the import flow for a file shared to the app through a VIEW intent. After confirming login,
 * it asks the user to proceed, checks read-storage permission and shows the choose fragment. It
 * receives book, platform and account through onChoosed, copies the file to a temp path and checks
 * its size. It then starts ImportFileFragment with those values as arguments. That fragment
 * reports back through Callback: success broadcasts a refresh and shows a final dialog, while
 * failure or cancel closes the activity.
 */
package com.brarara.qianji.dataimport.home;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentTransaction;

import app.device.vendor.FunctionUtils;
import app.log.Logger;
import app.device.vendor.ToastUtils;
import app.file.share.FileShareHelper;
import app.file.share.StorageDirs;
import app.ui.dialog.DialogHelper;
import app.ui.dialog.FileSizeUtils;
import com.brarara.qianji.ui.fragment.BaseFragment;

import com.brarara.qianji.R;
import com.brarara.qianji.app.account.AccountManager;
import com.brarara.qianji.broadcast.BroadcastSender;
import com.brarara.qianji.channel.model.PayChannel;
import com.brarara.qianji.config.RemoteConfig;
import com.brarara.qianji.data.model.AssetAccount;
import com.brarara.qianji.data.model.Book;
import com.brarara.qianji.dataimport.importfile.ImportFileFragment;
import com.brarara.qianji.ui.settings.CommonFragActivity;

import java.io.File;

public class ImportHomeAct extends CommonFragActivity implements ImportChooseFragment.ChooseListener, ImportFileFragment.Callback {

    /**
     * Uri of the shared file, kept from handleIntent until startImport copies it.
     */
    private Uri fileUri;

    private BaseFragment chooseFragment;
    private BaseFragment importFragment;

    private Book book;
    private AssetAccount account;
    private PayChannel platform;

    /**
     * Any action other than VIEW closes the activity. onNewIntent also calls this, so a new share
     * restarts the prompt.
     */
    private void handleIntent(Intent intent) {
        if (!Intent.ACTION_VIEW.equals(intent.getAction())) {
            ToastUtils.getInstance().showShort(R.string.error);
            finish();
            return;
        }

        //拿到另存路径，copy一份
        fileUri = intent.getData();

        // The positive button continues to the permission check and the negative button closes the
        // activity. Touches outside the dialog cannot dismiss it.
        Dialog dialog = DialogHelper.INSTANCE.buildSimpleAlertDialog(this, getString(R.string.data_file_saved_tip), getString(R.string.goto_import), (dialogInterface, i) -> ImportHomeAct.this.checkStoragePermission(), (dialogInterface, i) -> finish());
        dialog.setCanceledOnTouchOutside(false);
        showDialog(dialog);
    }

    private void startImport() {
        // The copy goes into the temp directory, named by the current time in milliseconds with a
        // .csv suffix.
        File file = new File(StorageDirs.getTempDir(), System.currentTimeMillis() + ".csv");

        if (!FileShareHelper.INSTANCE.copyFile(this, fileUri, file)) {
            ToastUtils.getInstance().showLong(R.string.import_error_cannot_read_the_file);
            return;
        }
        // A copy larger than the remote limit stops the flow here with a dialog showing its size.
        if (RemoteConfig.getMaxImportFileSize() < file.length()) {
            Dialog dialog = DialogHelper.INSTANCE.buildSimpleAlertDialog(this, getString(R.string.import_bills_exceed_limit), String.format(getString(R.string.import_bills_exceed_limit_2), FileSizeUtils.getFileSizeString(file.length())), null);
            showDialog(dialog);
            return;
        }

        Bundle bundle = new Bundle();
        // onChoosed sets book and platform before calling here. The asset extra is left out when
        // no account was chosen.
        bundle.putLong("extra_book", book.getBookId());
        bundle.putInt("extra_platform", platform.getId());
        if (account != null) {
            bundle.putLong("extra_asset", account.getId());
        }
        bundle.putString("extra_file_path", file.getAbsolutePath());
        importFragment = new ImportFileFragment();
        importFragment.setArguments(bundle);

        showFragment(importFragment);
    }

    private void checkStoragePermission() {
        // 4113 is the request code that onRequestPermissionsResult matches.
        if (FunctionUtils.shouldRequestPermission(this)) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 4113);
        } else {
            showChooseFragment();
        }
    }

    private void updateTitle() {
        // Relies on showFragment having already set fragment to the new one.
        if (this.fragment instanceof ImportFileFragment) {
            setTitle(R.string.import_file_title);
        } else {
            setTitle(R.string.data_import);
        }
        invalidateOptionsMenu();
    }

    private void showChooseFragment() {
        chooseFragment = new ImportChooseFragment();
        showFragment(chooseFragment);
    }

    private void showSuccessDialog() {
        // Confirming opens the import-ways screen and closes this activity; outside touches are
        // ignored.
        Dialog dlg = DialogHelper.INSTANCE.buildSimpleConfirmDialog(this, getString(R.string.import_ok), getString(R.string.import_ok_tip), (dialogInterface, i) -> {
            CommonFragActivity.start(thisActivity(), R.string.data_import_ways);
            finish();
        });
        dlg.setCanceledOnTouchOutside(false);
        dlg.show();
    }

    @Override
    public void onBackPressed() {
        // The file fragment gets the first chance to handle back; the activity handles it only
        // when the fragment returns false.
        if (this.fragment instanceof ImportFileFragment && ((ImportFileFragment) fragment).onBackPressed())
            return;
        super.onBackPressed();
    }

    @Override
    public void onCancel() {
        onFailed();
    }

    @Override
    public void onChoosed(Book book, PayChannel platform, AssetAccount account) {
        // A null platform is ignored; the choose fragment rejects that case before calling.
        if (platform == null) return;

        this.platform = platform;
        this.book = book;
        this.account = account;
        startImport();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Logged-out users are sent away before the intent is looked at.
        if (!AccountManager.getInstance().isLogin()) {
            ToastUtils.getInstance().showShort(R.string.login_required);
            finish();
            return;
        }

        if (Logger.isDebug()) {
            Logger.debug("Import", "收到分享文件是 " + getIntent());
        }

        handleIntent(getIntent());

        // Tapping the toolbar scrolls the import list to the top, but only while the file fragment
        // is showing.
        toolbar.setOnClickListener(view -> {
            if (fragment instanceof ImportFileFragment)
                ((ImportFileFragment) fragment).scrollToTop();
        });
    }

    @Override
    public void onFailed() {
        finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results for other request codes are ignored.
        if (requestCode != 4113)
            return;

        // An empty result, which Android returns when the request is interrupted, counts as denied
        // and closes the activity.
        if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            String msg = getString(R.string.str_not_granted_permission, "");
            ToastUtils.getInstance().showShort(msg);
            finish();
            return;
        }

        showChooseFragment();
    }

    @Override
    public void onSuccess() {
        // Other screens are told to reload bills before the success dialog appears.
        BroadcastSender.sendEmptyAction("com.free2017.broadcast.bill.main.refreshall");
        showSuccessDialog();
    }

    private void showFragment(BaseFragment fragment) {
        if (fragment == null) return;

        this.fragment = fragment;
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // The fragment is added rather than replaced, so the choose fragment stays in the
        // container underneath the file fragment.
        transaction.add(R.id.fragment_container, fragment);
        transaction.setCustomAnimations(R.anim.order_form_enter, R.anim.order_form_exit);
        // commitAllowingStateLoss lets this run after state is saved, for example from the
        // permission callback. The cost is that the change can be lost if state is later restored.
        transaction.commitAllowingStateLoss();

        updateTitle();
    }
}

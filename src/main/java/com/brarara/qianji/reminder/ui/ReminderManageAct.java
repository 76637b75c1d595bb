/*
 * Hosts the reminder fragments in one container and gates them on the WRITE_CALENDAR permission.
 * Without the permission it shows the permission fragment, whose request callback runs
 * PermissionChecker; the result either closes the screen or swaps in the reminder list.
 * currentFragment tracks what is showing, so lifecycle and menu callbacks can branch on its type.
 * Back presses pop back stack entries before leaving.
 */
package com.brarara.qianji.reminder.ui;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentTransaction;
import androidx.core.content.ContextCompat;
import android.view.MenuItem;

import com.brarara.qianji.R;
import com.brarara.qianji.app.permission.PermissionChecker;
import com.brarara.qianji.app.permission.PermissionItem;
import com.brarara.qianji.data.prefs.AppSettings;
import com.brarara.qianji.reminder.model.Reminder;
import com.brarara.qianji.ui.base.BaseActivity;
import com.brarara.qianji.ui.fragment.BaseFragment;

public class ReminderManageAct extends BaseActivity implements AddReminderFragment.OnAddReminderListener,
        ReminderListFragment.OnReminderListListener, ReminderPermissionFragment.PermissionRequestListener {

    private BaseFragment currentFragment;

    private PermissionChecker permissionManager;

    /**
     * currentFragment is updated right after commit, so later instanceof checks see the new
     * fragment. The title follows its type.
     */
    private void showFragment(BaseFragment fragment, boolean addToBackStack) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        if (currentFragment != null) {
            transaction.hide(currentFragment);
        }

        transaction.replace(R.id.fragment_container, fragment);
        if (addToBackStack) {
            transaction.addToBackStack(null);
        }

        transaction.commit();
        currentFragment = fragment;

        setTitle(fragment instanceof AddReminderFragment ? R.string.title_add_reminder : R.string.title_reminder);
    }

    private boolean hasCalendarPermission() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_CALENDAR) ==
                PackageManager.PERMISSION_GRANTED;
    }

    @Override
    protected void onResumed() {
        super.onResumed();

        // Re-checks on every resume, so a permission revoked in settings brings the request page
        // back. The type check keeps a second permission fragment from replacing the first.
        if (!hasCalendarPermission() && !(currentFragment instanceof ReminderPermissionFragment)) {
            showFragment(new ReminderPermissionFragment(), false);
        }
    }

    @Override
    public int getLayout() {
        return R.layout.act_reminder_manage;
    }

    @Override
    public void onAddReminderSuccess(Reminder reminder) {
        // Returns from the add page to the list; with an empty back stack nothing happens.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStack();
        }
    }

    @Override
    public void onBackPressed() {
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle(R.string.title_reminder);

        permissionManager = new PermissionChecker(this);
        // init must run here before onRequestPermission can call checkAllPermissions.
        permissionManager.init(new PermissionItem(Manifest.permission.WRITE_CALENDAR, true));

        // Unless the flag is already true and the permission is held, the permission page is shown
        // and the flag is saved as true, so later visits with the permission open the list
        // directly.
        boolean showTips = AppSettings.getInstance().readBoolean("pref_reminder_tips_show");

        if (showTips && hasCalendarPermission()) {
            showFragment(new ReminderListFragment(), false);
        } else {
            showFragment(new ReminderPermissionFragment(), false);
            AppSettings.getInstance().save("pref_reminder_tips_show", true);
        }
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {

        if (currentFragment != null && currentFragment instanceof ReminderListFragment) {
            ((ReminderListFragment) currentFragment).onMenuItemClicked(item);
        }

        return true;
    }

    @Override
    public void onRequestPermission() {
        permissionManager.checkAllPermissions();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Denial closes the screen. On grant, the list replaces the permission page unless the
        // list is already showing.
        if (!hasCalendarPermission()) {
            finish();
        } else {

            if (!(currentFragment instanceof ReminderListFragment)) {
                showFragment(new ReminderListFragment(), false);
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onShowAddPage() {
        setTitle(R.string.title_add_reminder);
        // The add page has no menu; onShowReminderPage inflates it again when the list returns.
        clearMenu();
    }

    @Override
    public void onShowReminderPage() {
        setTitle(R.string.title_reminder);
        inflateMenu(R.menu.menu_reminder_manage);
    }
}

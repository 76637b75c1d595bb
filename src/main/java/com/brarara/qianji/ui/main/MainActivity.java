/*
 * Runs the app's main screen: a slide menu layout whose first child is the inflated drawer layout
 * and whose second is a pager with the bill list and, when the asset feature is on, an asset list.
 * onCreate either goes straight to setup or first refreshes a missing login token behind a
 * blocking dialog; setup builds the menu and pager, registers a broadcast receiver, sets pageReady
 * and starts a throttled config fetch whose reply can offer an app update. The pageReady flag is
 * shared by page-change handling and the delayed asset guide, and both ignore events until setup
 * has finished.
 */
package com.brarara.qianji.ui.main;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import app.base.receiver.BaseActionReceiver;
import app.device.vendor.DimenUtils;
import app.device.vendor.FunctionUtils;
import app.log.Logger;
import app.net.RequestListener;
import lib.base.core.prefs.PrefUtils;
import app.base.core.thread.ThreadUtils;
import app.base.core.thread.WeakHandler;
import app.ui.activity.ToolbarActivity;
import app.ui.dialog.CollectionUtils;
import app.ui.dialog.DialogHelper;
import lib.base.core.ui.activity.statusbar.StatusBarUtils;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.brarara.arc.http.response.ValueResponse;
import com.brarara.qianji.AppHelper;
import com.brarara.qianji.R;
import com.brarara.qianji.account.api.AccountApi;
import com.brarara.qianji.analytics.FlurryAnalytics;
import com.brarara.qianji.api.system.ConfigResult;
import com.brarara.qianji.api.system.SystemApi;
import com.brarara.qianji.app.ConfigPrefs;
import com.brarara.qianji.app.account.AccountManager;
import com.brarara.qianji.app.theme.AppConfig;
import com.brarara.qianji.bill.add.AddBillActivity;
import com.brarara.qianji.bill.add.category.CateInitPresenterImpl;
import com.brarara.qianji.bill.mainlist.MainBillFragment;
import com.brarara.qianji.book.manager.BookManager;
import com.brarara.qianji.broadcast.BroadcastSender;
import com.brarara.qianji.config.RemoteConfig;
import com.brarara.qianji.config.UserSwitch;
import com.brarara.qianji.data.bill.BookCache;
import com.brarara.qianji.data.model.Book;
import com.brarara.qianji.data.model.User;
import com.brarara.qianji.helper.ClickFeedback;
import com.brarara.qianji.launch.LaunchSource;
import com.brarara.qianji.theme.ThemeHelper;
import com.brarara.qianji.ui.base.BaseActivity2;
import com.brarara.qianji.ui.changelog.ChangeLogHelper;
import com.brarara.qianji.ui.maindrawer.MainDrawerLayout;
import com.brarara.qianji.ui.permit.PermitManager;
import com.brarara.qianji.ui.settings.CommonFragActivity;
import com.gartedor.free2017.update.UpdateInfo;
import com.gartedor.free2017.view.slidemenu.QSlidingPaneLayout;
import com.gartedor.free2017.view.slidemenu.SlideMenuLayout;

import java.util.List;

public class MainActivity extends BaseActivity2 implements MainBillFragment.OnNavigationListener {
    /**
     * Read by the pager adapter as the width fraction of page 1, so the asset page fills the whole
     * pager width.
     */
    public static final float MAX_ASSET_PAGER_WIDTH = 1.0f;
    /**
     * Message code the handler routes to showAssetGuide.
     */
    private static final int ACTION_SHOW_ASSET_GUIDE = 273;
    /**
     * Preference flag that showAssetGuide writes before showing the guide, so showGuideIfNeeded
     * schedules it again only while the flag is still false.
     */
    private static final String PREF_ASSET_GUIDE_SHOWN = "show_asset_guide";
    /**
     * False until registerReceivers has built the views and registered the receiver; page
     * selections and the delayed guide are ignored before then.
     */
    private boolean pageReady = false;
    /**
     * Delivers the delayed ACTION_SHOW_ASSET_GUIDE message back to this activity.
     */
    private ActivityHandler handler = new ActivityHandler(this);
    MainPagerAdapter pagerAdapter;
    private SlideMenuLayout slideMenuLayout;
    private ViewPager viewPager;
    private MainDrawerLayout drawerLayout;
    /**
     * Cached bill-list fragment; ensureMainFragment replaces it whenever it is null or not
     * attached.
     */
    private MainBillFragment mainListFragment;

    /**
     * Full setup path despite its name: builds menu and pager, listens for four actions, marks the
     * page ready, fetches config and fixes the status bar. onCreate calls it directly when a token
     * exists, and the token refresh calls it after a successful reply.
     */
    private void registerReceivers() {
        initViews3();
        this.addTask(new BaseActionReceiver() {
            @Override
            public void handleAction(Intent intent) {
                switch (intent.getAction()) {
                    // Turning the asset feature on changes the pager's page count, which is fixed
                    // when the adapter is built, so the activity is recreated, but only for a
                    // logged-in user.
                    case "com.free2017.broadcast.userconfig.asseton":
                        if (AccountManager.getInstance().isLogin()) {
                            recreate();
                        }
                        return;
                    case "com.free2017.broadcast.money_color_switch":
                        recreate();
                        break;
                    case "com.free2017.broadcast.account.loginchanged":
                        recreate();
                        break;
                    // A book switch reloads categories for the newly current book, then closes the
                    // menu after 400 ms instead of at once.
                    case "com.free2017.broadcastbook.switch":
                        CateInitPresenterImpl cateInit = new CateInitPresenterImpl(null);
                        cateInit.startRefresh(BookManager.getInstance().getCurrentBookId(), false);
                        // noinspection Convert2Lambda
                        slideMenuLayout.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                closeMenu();
                            }
                        }, 400);
                        return;
                }
            }
        }, "com.free2017.broadcast.userconfig.asseton", "com.free2017.broadcast.account.loginchanged", "com.free2017.broadcastbook.switch", "com.free2017.broadcast.money_color_switch");
        // Set only after the views and receiver exist, so onPageSelected and showAssetGuide can
        // rely on them.
        this.pageReady = true;
        updateConfig();
        if (ThemeHelper.INSTANCE.isUsingWhiteTheme(this)) {
            // Posted to the pager's message queue so it runs after the current setup work; 0 is
            // the value updateStatusBar passes when hide is true.
            this.viewPager.post(() -> StatusBarUtils.setStatusBarMode(thisActivity(), 0));
        }
    }

    private void showGuideIfNeeded() {
        // All three must hold: logged in, guide not yet shown, asset feature still off; the guide
        // then appears one second later through the handler.
        if (AccountManager.getInstance().isLogin() && !PrefUtils.getBoolean(PREF_ASSET_GUIDE_SHOWN, false) && !UserSwitch.isAssetOpened()) {
            this.handler.sendEmptyMessageDelayed(ACTION_SHOW_ASSET_GUIDE, 1000);
        }

        // Runs whether or not the guide was scheduled.
        checkVersionUpgrade();
    }

    @Override
    @Deprecated
    public int getLayout() {
        // Unused; the content view is built in code by createContentView.
        return 0;
    }

    @Override
    public void setContentView(int layoutResID) {
        // The requested layout id is ignored and the code-built slide menu hierarchy is set
        // instead.
        super.setContentView(this.createContentView());
    }

    private View createContentView() {
        this.slideMenuLayout = new SlideMenuLayout(this);
        this.slideMenuLayout.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
        // Inflated into the slide menu first, so this layout is its first child and the pager
        // added below is its second.
        LayoutInflater.from(this).inflate(R.layout.activity_main2, this.slideMenuLayout);
        this.viewPager = new ViewPager(this);
        // FragmentPagerAdapter builds its fragment tags from the container's id, so the pager
        // needs a fixed id for fragments kept in the manager to be found again.
        this.viewPager.setId(R.id.viewpager);
        this.slideMenuLayout.addView(this.viewPager, new ViewGroup.LayoutParams(-1, -1));
        return this.slideMenuLayout;
    }

    private void refreshLoginToken() {
        // Shown before the request and cleared only on success or by the error path, so the user
        // waits on it while the token is refreshed.
        showDialog(DialogHelper.INSTANCE.buildSimpleProgressDialog(this, R.string.loading_please_wait, false));

        RequestListener<ValueResponse<String>> tokenListener = new RequestListener<ValueResponse<String>>() {
            @Override
            public void onError(int errcode, String msg) {
                super.onError(errcode, msg);
                clearDialog();

                // Retry calls refreshLoginToken again and shows a new progress dialog; the other
                // button finishes the activity.
                Dialog dialog = DialogHelper.INSTANCE.buildSimpleAlertDialog(thisActivity(), getString(R.string.app_yun_tip), getString(R.string.token_refresh_error_msg), new Dialog.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        refreshLoginToken();
                    }
                }, new Dialog.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });
                // Neither back nor an outside touch dismisses it, so the user must choose retry or
                // quit.
                dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(false);

                showDialog(dialog);
            }

            @Override
            public void onExecuteRequest(ValueResponse<String> data) {
                super.onExecuteRequest(data);
                if (data.isSuccess()) {
                    // The new token is stored only when the reply reports success.
                    AccountManager.getInstance().updateToken(data.getData());
                }
            }

            @Override
            public void onFinish(ValueResponse<String> valueResponse) {
                super.onFinish(valueResponse);
                // Setup continues only on a successful reply; the rest of the screen is not built
                // before then.
                if (valueResponse.isSuccess()) {
                    clearDialog();
                    registerReceivers();
                }
            }
        };
        runRequest(new AccountApi().refreshToken(AccountManager.getInstance().getLoginUserID(), tokenListener));
    }

    /**
     * The menu is set up before the pager; both rely on the views made by createContentView.
     */
    private void initViews3() {
        this.initSlideMenu();
        this.initPager();
    }

    private boolean isMenuOpen() {
        return this.slideMenuLayout.isOpen();
    }

    private void openMenu() {
        this.slideMenuLayout.openPane();
    }

    private void initSlideMenu() {
        // Found in the layout inflated into the slide menu; read before the null check on
        // slideMenuLayout.
        this.drawerLayout = findViewById(R.id.drawerLayout);
        if (this.slideMenuLayout == null) return;
        this.slideMenuLayout.setParallaxDistance(DimenUtils.dpToPx(100.0f));
        // Overhang is 30% of the screen width, e.g. a 1080 px wide screen gives 324 px.
        this.slideMenuLayout.setOverhangSize((int) ((double) DimenUtils.getScreenWidth(this) * 0.3));
        this.slideMenuLayout.addOnSlideMenuListener(new QSlidingPaneLayout.SimplePanelSlideListener() {
            @Override
            public void onPanelClosed(View panel) {
                super.onPanelClosed(panel);
                updateStatusBar(false);
            }

            @Override
            public void onPanelSlide(View panel, float slideOffset) {
                super.onPanelSlide(panel, slideOffset);
                if (drawerLayout != null) {
                    drawerLayout.onDrawerOpened();
                }
                // Scales the drawer content linearly from 0.8 when closed to about 1.0 when fully
                // open, e.g. offset 0.5 gives 0.9.
                float offset = 0.8f + (0.19999999f * slideOffset);
                drawerLayout.setContentScale(offset);
                ensureMainFragment();
                // Forwards the slide progress to the bill list as if page 0 were scrolling.
                mainListFragment.onPageScrolled(0, slideOffset);
                // Only a fully open menu changes the status bar here; closing is handled by
                // onPanelClosed.
                if (slideOffset == 1.0f) {
                    updateStatusBar(true);
                }
            }
        });
        // Lets the drawer close the pane through this callback.
        this.drawerLayout.setDrawCallback(view -> MainActivity.this.slideMenuLayout.closePane());
    }

    private void initPager() {
        // Two pages when the asset feature is on, otherwise only the bill list; the count stays
        // fixed until the activity is recreated.
        this.pagerAdapter = new MainPagerAdapter(this.getSupportFragmentManager(), UserSwitch.isAssetOpened() ? 2 : 1);
        this.viewPager.setAdapter(this.pagerAdapter);
        this.viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Drops selections made before setup has finished.
                if (!pageReady) return;
                super.onPageSelected(position);
                ensureMainFragment();
                // The slide menu works only on the bill page; selecting page 1 hides the status
                // bar.
                slideMenuLayout.setSupportSlideMenu(position == 0);
                updateStatusBar(position == 1);
            }
        });
    }

    private boolean isTokenMissing() {
        // True only for a logged-in user whose stored token is empty, the case that needs
        // refreshLoginToken.
        return AccountManager.getInstance().isLogin() && TextUtils.isEmpty(AccountManager.getInstance().getUserToken());
    }

    private void showAssetGuide() {
        // The guide arrives a second late through the handler, so the activity may be gone or not
        // yet set up by then.
        if (!this.pageReady || isDestroyed()) return;
        // Marked as shown before the dialog appears, so it is not scheduled again even if the user
        // dismisses it.
        PrefUtils.putValue(PREF_ASSET_GUIDE_SHOWN, Boolean.valueOf(true));
        View dialog = LayoutInflater.from(this).inflate(R.layout.dialog_tip_guide_asset, null);
        final Dialog dialog2 = DialogHelper.INSTANCE.buildBaseDialog(this).setView(dialog).create();
        dialog2.setCanceledOnTouchOutside(true);
        dialog.findViewById(R.id.btn_open).setOnClickListener(v -> {
            dialog2.dismiss();
            // "Open" dismisses the guide and opens the settings screen for money accounts.
            CommonFragActivity.start(thisActivity(), R.string.set_money_account_txt);
        });
        dialog.findViewById(R.id.btn_ignore).setOnClickListener(v -> dialog2.dismiss());
        dialog2.show();
    }

    private void updateConfig() {
        // Throttled to once per 43200000 ms, i.e. 12 hours, measured from the last successful
        // fetch.
        if (!AppHelper.timeoutUser("app_config_update_time", 43200000L)) {
            Logger.d(ToolbarActivity.TAG2, "不需要更新配置");
            return;
        }
        RequestListener<ValueResponse<ConfigResult>> configListener = new RequestListener<ValueResponse<ConfigResult>>() {
            @Override
            public void onExecuteRequest(ValueResponse<ConfigResult> data) {
                super.onExecuteRequest(data);
                ConfigResult configResult = data.getData();
                if (data.isSuccess() && configResult != null) {
                    // The time is recorded only on success, so a failed fetch is retried on the
                    // next call.
                    AppHelper.recordTimeUser("app_config_update_time");

                    ConfigPrefs.saveSysConfigs(configResult.getConfigJson());
                    ConfigPrefs.saveUserConfigs(configResult.getUserConfig());
                    User userInfo = configResult.getUserInfo();
                    if (userInfo != null) {
                        AccountManager.getInstance().updateUserInfo(userInfo);
                    }

                    // Cleared only after a successful config reply, so a failed first fetch leaves
                    // the user still counted as a new install.
                    AppConfig.markNotNewInstallUser();

                    List<Book> bookList = configResult.getBookList();
                    // The local book cache is overwritten only when the reply carries at least one
                    // book.
                    if (CollectionUtils.notEmpty(bookList)) {
                        new BookCache().saveAll(AccountManager.getInstance().getLoginUserID(), bookList, -1);
                    }
                }
            }

            @Override
            public void onFinish(ValueResponse<ConfigResult> valueResponse) {
                super.onFinish(valueResponse);
                // Called for a successful reply, whose data may be null, and reads the update
                // info from the response data.
                ConfigResult result = valueResponse.getData();
                // A null reply or null update info leads showUpdateDialog to its no-update branch.
                showUpdateDialog(result == null ? null : result.getUpdateInfo());
            }
        };

        // Read before the request is sent, and the new install is logged right after sending,
        // whatever the reply.
        boolean newUser = AppConfig.isNewInstallUser();
        boolean testVer = ThemeHelper.INSTANCE.useVipTheme();
        boolean showUpgrade = PrefUtils.getBoolean("open_upgrade_alert", false);
        SystemApi configApi = new SystemApi();
        int configVersion = RemoteConfig.getConfigVersion();
        runRequest(configApi.initConfig(configVersion, newUser, testVer, showUpgrade, configListener));
        if (newUser) {
            FlurryAnalytics.logNewInstall();
        }
    }

    private boolean checkVersionUpgrade() {
        // Clears the upgrade flag at once, so the cleanup below runs on only the first call after
        // an upgrade.
        if (AppConfig.isNewVersionUpgrade()) {
            AppConfig.markNotNewVersionUpgrade();
            clearImageCacheIfNeeded();
            return true;
        }
        return false;
    }

    private void clearImageCacheIfNeeded() {
        // Applies only to version names starting with "3.1.2", and a preference key makes the
        // cleanup run once.
        if (FunctionUtils.getVersionName(this).startsWith("3.1.2")) {
            String key = "clear_image_cache_3_1_2";
            if (!PrefUtils.getBoolean(key, false)) {
                // Glide's disk cache must be cleared off the main thread, so the flag write and
                // the clear run in the background.
                ThreadUtils.runOnBackground(new Runnable() {
                    @Override
                    public void run() {
                        PrefUtils.putValue(key, Boolean.valueOf(true));
                        long st = System.currentTimeMillis();
                        Glide.get(thisActivity()).clearDiskCache();
                        Logger.d("TEST", "==========清理Glide图片缓存，耗时 " + (System.currentTimeMillis() - st));
                    }
                });
            }
        }
    }

    private void closeMenu() {
        this.slideMenuLayout.closePane();
    }

    private void ensureMainFragment() {
        // The adapter's cached instance may not be the attached one, e.g. when the fragment
        // manager restored an earlier fragment and the adapter made a new, unattached one.
        if (this.mainListFragment == null || !this.mainListFragment.isAdded()) {
            this.mainListFragment = (MainBillFragment) this.pagerAdapter.getItem(0);
            if (!this.mainListFragment.isAdded()) {
                List<Fragment> fragments = this.getSupportFragmentManager().getFragments();
                // Falls back to the first attached MainBillFragment; if none is found the
                // unattached adapter instance stays cached.
                for (Fragment fragment : fragments) {
                    if (fragment instanceof MainBillFragment) {
                        this.mainListFragment = (MainBillFragment) fragment;
                        break;
                    }
                }
            }
        }
    }

    @Override
    protected void onFirstResume() {
        super.onFirstResume();
        // Quick-open starts adding a bill, except when the app was opened from a widget or static
        // shortcut.
        if (!AppConfig.isOpenAppFromOtherPath() && UserSwitch.isQuickOpen()) {
            AddBillActivity.start(this, 0, false);
        }

        if (this.drawerLayout != null) {
            // Delayed 500 ms after the first resume; asset loading is triggered only for a
            // logged-in user.
            this.drawerLayout.postDelayed(() -> {
                drawerLayout.onDrawerOpened();
                if (AccountManager.getInstance().isLogin()) {
                    BroadcastSender.sendEmptyAction("com.free2017.broadcast.asset.start_init");
                }
                ClickFeedback.INSTANCE.init();
            }, 500);
        }

        showGuideIfNeeded();
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open menu, then on a non-bill page lets that page's fragment handle
        // it or returns to page 0, and only on page 0 with the menu closed leaves the activity.
        if (this.isMenuOpen()) {
            this.closeMenu();
            return;
        }
        if (this.viewPager.getCurrentItem() != 0) {
            boolean gobackHandle = this.pagerAdapter.getItem(this.viewPager.getCurrentItem()).onBackPressed();
            if (!gobackHandle) {
                this.viewPager.setCurrentItem(0, true);
            }
            return;
        }

        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Records a widget or shortcut launch so onFirstResume skips quick-open; onDestroy clears
        // it again.
        if (LaunchSource.isFromWidget(getIntent()) || LaunchSource.isFromStaticShortCut(getIntent())) {
            AppConfig.setOpenAppFromOtherPath(true);
        }

        // With a missing token, setup waits for the refresh and the change-log sheet is not shown
        // on this launch.
        if (isTokenMissing()) {
            refreshLoginToken();
        } else {
            registerReceivers();

            DialogFragment sheet = ChangeLogHelper.INSTANCE.buildSheet();
            if (sheet != null) {
                sheet.show(this.getSupportFragmentManager(), "new_version_sheet");
            }
        }
    }

    @Override
    protected void onDestroy() {
        AppConfig.setOpenAppFromOtherPath(false);
        PermitManager.getInstance().reset();

        super.onDestroy();
    }

    @Override
    public void onOpenAsset(boolean open) {
        // Page 1 is the asset list and page 0 the bill list.
        this.viewPager.setCurrentItem(open ? 1 : 0, true);
    }

    @Override
    public void onOpenDrawer() {
        this.openMenu();
    }

    private void updateStatusBar(boolean hide) {
        // Dark themes keep their status bar untouched.
        if (ThemeHelper.INSTANCE.isUsingDarkTheme(this)) {
            return;
        }
        if (ThemeHelper.INSTANCE.isUsingWhiteTheme(this)) {
            // With the white theme the mode changes only while the bill list header is showing.
            if (this.mainListFragment != null && this.mainListFragment.isHeaderShowing()) {
                StatusBarUtils.setStatusBarMode(this, hide ? 0 : 1);
            }
            return;
        }
        StatusBarUtils.setStatusBarMode(this, hide ? 0 : 1);
    }

    private void showUpdateDialog(UpdateInfo updateInfo) {
        // Continues only when the reply holds info for a version newer than the installed version
        // code.
        if (updateInfo != null && updateInfo.hasNewVersion(FunctionUtils.getVersionCode(this))) {
            if (Logger.isEnabled()) {
                Logger.i(ToolbarActivity.TAG2, "新版本更新 " + new Gson().toJson(updateInfo));
            }

            // Ignoring is stored per version code, so a later release still prompts.
            boolean hasIgnored = PrefUtils.getBoolean("app_version_ignore_" + updateInfo.getNewVersionCode(), false);
            if (hasIgnored) {
                Logger.i(ToolbarActivity.TAG2, "已经忽略版本更新，return " + updateInfo.getNewVersionCode());
                return;
            }

            List<String> list = updateInfo.getChanges();
            // The changes are copied into an array because the dialog's item list takes a String
            // array.
            String[] items = new String[list.size()];
            int index = 0;
            for (String item : list) {
                items[index] = item;
                index++;
            }

            showDialog(DialogHelper.INSTANCE.buildBaseDialog(MainActivity.this)
                    .setTitle(R.string.update_changes)
                    .setItems(items, null)
                    .setNegativeButton(R.string.btn_ignore, (dialog, which) -> {
                        PrefUtils.putValue("app_version_ignore_" + updateInfo.getNewVersionCode(), Boolean.valueOf(true));
                        dialog.dismiss();
                    })
                    .setPositiveButton(R.string.btn_update, (dialog, which) -> {
                        dialog.dismiss();

                        try {
                            String marketUrl = updateInfo.getMarketUrl();
                            // Falls back to the store's details page for this package when the
                            // build is store-only or the given URL is not valid.
                            if (FunctionUtils.isMarketOnly() || !FunctionUtils.isValidUrl(marketUrl)) {
                                Uri uri = Uri.parse("market://details?id=" + MainActivity.this.getPackageName());
                                Intent intent = new Intent("android.intent.action.VIEW", uri);
                                intent.addFlags(268435456);
                                MainActivity.this.startActivity(intent);
                            } else {
                                Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(marketUrl));
                                intent.addFlags(268435456);
                                MainActivity.this.startActivity(intent);
                            }
                        } catch (Throwable t) {
                            t.printStackTrace();
                        }
                    })
                    .create());
        } else {
            Logger.w(ToolbarActivity.TAG2, "无新版本更新，return " + (updateInfo == null ? "" : new Gson().toJson(updateInfo)) + "  localVersion=" + FunctionUtils.getVersionCode(this));
        }
    }

    /**
     * Routes the delayed guide message back to the activity it was created with.
     */
    private static class ActivityHandler extends WeakHandler<MainActivity> {
        ActivityHandler(MainActivity ref) {
            super(ref);
        }

        @Override
        public void onMessage(Message message) {
            if (message.what == ACTION_SHOW_ASSET_GUIDE) {
                this.getRef().showAssetGuide();
            }
        }
    }
}

/*
 * Application subclass that prepares process-wide state at startup before any screen runs.
 * onCreate registers the application with AppContextHolder, optionally installs StrictMode, then
 * initData sets up PrefUtils and runs the one-time preference migrations, after which the
 * database, network layer, permissions and UI kit are initialised in turn. The order matters:
 * ConfigPrefs reads the package name from AppContextHolder and writes through PrefUtils, so both
 * must be ready before the migrations. Login changes clear the book and asset caches, and API
 * errors are recorded with the current user id.
 */
package com.brarara.qianji.app;

import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.StrictMode;

import app.base.context.AppContextHolder;
import lib.base.core.prefs.PrefUtils;
import app.log.Logger;
import app.base.core.thread.ThreadUtils;
import app.kit.common.ui.UiKit;
import app.volley.VolleyManager;

import com.brarara.arc.http.ApiResponseListener;
import com.brarara.qianji.analytics.FlurryAnalytics;
import com.brarara.qianji.app.account.AccountManager;
import com.brarara.qianji.app.account.LoginChangeListener;
import com.brarara.qianji.bill.add.BookAssetCache;
import com.brarara.qianji.data.model.ErrorLog;
import com.brarara.qianji.db.AppDatabase;
import com.brarara.qianji.helper.ErrorLogRecorder;
import com.brarara.qianji.helper.MemoryCache;
import com.brarara.qianji.theme.ThemeHelper;
import com.brarara.qianji.ui.permit.PermitManager;

public class CoreApp extends MultiDexApplication {

    private static final String TAG = CoreApp.class.getSimpleName();

    private void initData() {
        // PrefUtils receives a callback that returns the logged-in user's id (empty when logged
        // out); it must be initialised before the migrations below, which all write through
        // PrefUtils.
        PrefUtils.init(this, () -> AccountManager.getInstance().getLoginUserID());

        long start = System.currentTimeMillis();
        ConfigPrefs.migrateSysPrefs(this);
        Logger.log(TAG, "迁移 SysSP 耗时 " + (System.currentTimeMillis() - start));

        // Calling getInstance alone builds the account singleton and restores any saved session
        // before isLogin is checked.
        AccountManager.getInstance();
        // User preferences are migrated only for the account logged in at startup; other accounts
        // are migrated by uid whenever this runs with them logged in.
        if (AccountManager.getInstance().isLogin()) {
            String uid = AccountManager.getInstance().getLoginUserID();
            start = System.currentTimeMillis();
            ConfigPrefs.migrateUserPrefs(this, uid);
            Logger.log(TAG, "迁移 UserSP 耗时 " + (System.currentTimeMillis() - start));
        }
        start = System.currentTimeMillis();
        ConfigPrefs.migrateAppConfigPrefs(this);
        Logger.log(TAG, "迁移 Api Config 耗时 " + (System.currentTimeMillis() - start));

        // Cached books and assets belong to one account, so both caches are dropped on every login
        // or logout.
        AccountManager.getInstance().addCallbacks(new LoginChangeListener() {
            @Override
            public void onLoginChange(boolean isLogin) {
                BookAssetCache.INSTANCE.clearAssetCache();
                BookAssetCache.INSTANCE.clearBookCache();
            }
        });
    }

    private void initNetworkKit() {
        VolleyManager.init(this, Logger.isDebug());
        Logger.log(TAG, "VolleyKit Version: " + VolleyManager.getVersionCode() + "[" + VolleyManager.getVersionName() + "]");
        // Each API error reported by ApiResponseListener is recorded with the current user id,
        // which is empty if nobody is logged in.
        ApiResponseListener.setErrorCallback((code, url, msg) ->
                ErrorLogRecorder.record(new ErrorLog(AccountManager.getInstance().getLoginUserID(), code, url, msg)));
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex.install runs right after the base context is attached so classes in secondary
        // dex files can load before onCreate.
        MultiDex.install(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Logger.log(TAG, "============CoreApp 配置切换 " + newConfig.uiMode);
        // A configuration change such as switching night mode (uiMode) re-resolves the theme.
        ThemeHelper.INSTANCE.resetTheme();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        long start = System.currentTimeMillis();
        // Must come first: ConfigPrefs.getPrefs and other startup code read the application from
        // AppContextHolder.
        AppContextHolder.setApplication(this);
        Logger.setDebug(false);
        if (Logger.isDebug()) {
            // The thread policy logs every detectable violation; the VM policy adds
            // cleartext-network checks from API 23 (M) and content-URI-without-permission checks
            // from API 26 (O), where those detectors exist.
            StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().detectAll().penaltyLog().build());
            StrictMode.VmPolicy.Builder vmPolicyBuilder = new StrictMode.VmPolicy.Builder()
                    .detectActivityLeaks()
                    .detectFileUriExposure()
                    .detectLeakedClosableObjects()
                    .detectLeakedRegistrationObjects()
                    .detectLeakedSqlLiteObjects()
                    .penaltyLog();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                vmPolicyBuilder.detectCleartextNetwork();
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                vmPolicyBuilder.detectContentUriWithoutPermission();
            }
            StrictMode.setVmPolicy(vmPolicyBuilder.build());
        }
        initData();
        // Analytics setup runs on a background task so it does not add to main-thread startup
        // time.
        ThreadUtils.runTask(new Runnable() {
            @Override
            public void run() {
                FlurryAnalytics.init(CoreApp.this);
            }
        });
        try {
            // A database initialisation failure is printed and swallowed, so startup continues
            // without stopping the app.
            AppDatabase.init(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        initNetworkKit();
        PermitManager.getInstance().init();
        UiKit.INSTANCE.init(this);
        Logger.log(TAG, "CoreApp 初始化耗时 " + (System.currentTimeMillis() - start));
    }

    @Override
    public void onTerminate() {
        // Android calls onTerminate only in emulated process environments, not on production
        // devices, so this thread shutdown and cache release cannot be relied on to run.
        ThreadUtils.shutdown();
        MemoryCache.Companion.release();
        super.onTerminate();
    }
}

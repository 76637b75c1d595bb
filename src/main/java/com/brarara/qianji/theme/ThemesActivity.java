/*
 * Lists every configured theme and applies the chosen one to this screen without recreating it.
 * onCreate builds a ThemeAdapter over the configs in their map order, passing the night-mode and
 * VIP state read at creation. A listener sends both a tapped theme and the auto-dark toggle
 * through applyThemeChoice. That method switches the cached theme, sets the new style on the
 * activity, and repaints the status bar, toolbar, root background, list rows and navigation bar
 * from its attributes. The changing-theme flag is raised in onCreate and dropped in onDestroy.
 */
package com.brarara.qianji.theme;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.activity.ToolbarActivity;
import lib.base.core.ui.activity.statusbar.StatusBarUtils;
import app.ui.dialog.ViewAnimUtils;
import app.ui.dialog.ViewUtils;

import com.brarara.qianji.app.account.AccountManager;
import com.brarara.qianji.app.theme.ThemeColors;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import androidx.appcompat.R;

public final class ThemesActivity extends ToolbarActivity {
    private ThemeAdapter adapter;
    private RecyclerView themeRecyclerView;

    private final void applyThemeChoice(ThemeConfig themeConfig, boolean persist) {
        // The boolean result is not checked, so the repaint below runs with this config's style
        // whether or not ThemeHelper changed its cache.
        ThemeHelper.INSTANCE.switchTheme(themeConfig, persist);
        setTheme(themeConfig.getThemeId());
        // Colors are read after setTheme, so attribute lookups through this activity see the new
        // style.
        int themeColor = ThemeColors.getThemeColor(this, R.attr.colorPrimary);
        setStatusBarColor2(themeColor);
        this.toolbar.setBackgroundColor(themeColor);
        // White themes get status bar mode 0 with colorOnPrimary toolbar icons; all others get
        // mode 1 with colorOnSecondary icons.
        if (ThemeHelper.INSTANCE.isUsingWhiteTheme(this)) {
            StatusBarUtils.setStatusBarMode(this, 0);
            ViewUtils.changeToolbarIconColor(this.toolbar, ThemeColors.getColorOnPrimary(this));
        } else {
            StatusBarUtils.setStatusBarMode(this, 1);
            ViewUtils.changeToolbarIconColor(this.toolbar, ThemeColors.getColorOnSecondary(this));
        }
        this.toolbar.setTitleTextColor(ThemeColors.getColorOnPrimary(this));
        fview(com.brarara.qianji.R.id.activity_root_view).setBackgroundColor(ThemeColors.getThemeColor(thisActivity(), android.R.attr.colorBackground));
        ThemeAdapter themeAdapter = this.adapter;
        // Rebinds every row so the list reflects the newly applied theme.
        themeAdapter.notifyDataSetChanged();
        Window window = getWindow();
        window.setNavigationBarColor(ThemeColors.getThemeColor(this, android.R.attr.navigationBarColor));
        // The navigation bar divider color can only be set from API 28 (P), hence the version
        // check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            Window window2 = getWindow();
            window2.setNavigationBarDividerColor(ThemeColors.getThemeColor(this, android.R.attr.navigationBarDividerColor));
        }
    }

    @Override
    public void beforeSetContentView() {
        super.beforeSetContentView();
        // Runs before the layout is inflated, so the screen opens in the style resolved by
        // ThemeHelper.
        ThemeHelper.INSTANCE.applyTheme(this);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setTitle(com.brarara.qianji.R.string.theme_title);
        View fview = fview(com.brarara.qianji.R.id.theme_recyclerview);
        this.themeRecyclerView = (RecyclerView) fview;
        RecyclerView recyclerView = this.themeRecyclerView;
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        Collection<ThemeConfig> values = ThemeHelper.INSTANCE.getConfigs().values();
        List<ThemeConfig> themeList = new ArrayList<>(values);
        // Night mode and VIP status are read once here and are not refreshed while the screen
        // stays open.
        boolean isInSystemNightMode = ThemeHelper.INSTANCE.isInSystemNightMode(this);
        AccountManager accountManager = AccountManager.getInstance();
        boolean isVip = accountManager.isVip();
        ThemeAdapter.OnThemeChangeListener listener = new ThemeAdapter.OnThemeChangeListener() {
            @Override
            public void onAutoSwitched(boolean autoDark) {
                // Not persisted, so the saved theme key survives turning auto-dark on.
                applyThemeChoice(ThemeHelper.INSTANCE.markAutoDarkTheme(autoDark, ThemesActivity.this), false);
            }

            @Override
            public void onThemeSelected(ThemeConfig themeConfig) {
                // A tapped theme is persisted as the saved key.
                applyThemeChoice(themeConfig, true);
            }
        };
        this.adapter = new ThemeAdapter(themeList, isInSystemNightMode, isVip, listener);
        RecyclerView recyclerView2 = this.themeRecyclerView;
        recyclerView2.addItemDecoration(ViewAnimUtils.newSpaceDecoration());
        RecyclerView recyclerView3 = this.themeRecyclerView;
        ThemeAdapter themeAdapter = this.adapter;
        recyclerView3.setAdapter(themeAdapter);
        // Raised only after the list and adapter are set up.
        ThemeHelper.INSTANCE.setChangingTheme(true);
    }

    @Override
    protected void onDestroy() {
        // The theme screen is left: the lock is asked again from the next resume on.
        ThemeHelper.INSTANCE.setChangingTheme(false);
        super.onDestroy();
    }

    @Override
    public int getLayout() {
        return com.brarara.qianji.R.layout.act_themes;
    }
}

/*
 * Screen base that drives a fixed setup order from onCreate: parseInitData, beforeSetContentView,
 * the layout from getLayout, the toolbar, initListeners, then initData. When parseInitData returns
 * false a toast is shown and the activity finishes before any content view is set, so none of the
 * later hooks run. The toolbar and app bar are looked up by fixed view ids; without a toolbar the
 * toolbar methods do nothing, except that setTitle with text falls back to the activity title. The
 * toolbar's menu comes from the first positive value of three overridable hooks and is rebuilt on
 * invalidateOptionsMenu.
 */
package app.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.appbar.AppBarLayout;

import app.base.ids.StringIds;
import app.base.ids.ViewIds;

public abstract class ToolbarActivity extends BaseActivity implements Toolbar.OnMenuItemClickListener {

    protected static final String TAG2 = ToolbarActivity.class.getSimpleName();

    protected Toolbar toolbar;
    /**
     * The same toolbar, under the name some screens read.
     */
    protected Toolbar mToolbar;
    protected AppBarLayout appBarLayout;
    /**
     * Kept per instance, so a recreated activity runs onFirstResume again.
     */
    private boolean firstResumeDone = false;

    /**
     * Inflates the menu when getMenuRes gives a resource, otherwise empties it, so a screen that
     * drops its menu keeps no stale items.
     */
    private void refreshOptionsMenu() {
        int d = getMenuRes();
        if (d > 0) {
            inflateMenu(d);
        } else {
            clearMenu();
        }
    }

    public Toolbar getmToolbar() {
        return toolbar;
    }

    public View getToolbarView() {
        return toolbar;
    }

    protected void clearMenu() {
        if (toolbar != null) {
            toolbar.getMenu().clear();
        }
    }

    protected void hideMenu() {
        clearMenu();
    }

    protected void refreshMenu(int menuid) {
        inflateMenu(menuid);
    }

    protected void setupMenu(int menuid) {
        inflateMenu(menuid);
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        return false;
    }

    @Override
    public void invalidateOptionsMenu() {
        super.invalidateOptionsMenu();
        // Rebuilds the toolbar menu after the platform call, since the menu here is inflated
        // straight into the toolbar.
        refreshOptionsMenu();
    }

    protected void initToolbar() {
        appBarLayout = fview(ViewIds.activity_appbar_layout_id);
        toolbar = fview(ViewIds.activity_toolbar_id);
        mToolbar = toolbar;
        // Hidden but still set up below, so menu and title calls keep working on it.
        if (toolbar != null && !showToolbar()) {
            toolbar.setVisibility(View.GONE);
        }
        setupToolbar();
        onInitToolbar();
        if (toolbar != null) {
            // Only the theme hook is skipped without a toolbar; onInitToolbar runs either way.
            applyToolbarTheme();
        }
        if (isAutoTitle()) {
            initTitle();
        }
    }

    /**
     * Runs after the toolbar is set up, for screens that recolour it.
     */
    protected void applyToolbarTheme() {
    }

    /**
     * Screens that set their title themselves return false.
     */
    protected boolean isAutoTitle() {
        return true;
    }

    /**
     * Sets the title from getTitleText when it gives one.
     */
    protected void initTitle() {
        String title = getTitleText();
        if (title != null) {
            setTitle(title);
        }
    }

    protected String getTitleText() {
        return null;
    }

    /**
     * Runs once the layout and toolbar are in place, for screens that attach their listeners.
     */
    protected void initListeners() {
    }

    /**
     * Runs last in onCreate, for screens that start loading there.
     */
    protected void initData() {
    }

    /**
     * Screens without a toolbar return false; the layout's toolbar is then hidden.
     */
    protected boolean showToolbar() {
        return true;
    }

    /**
     * Runs once the toolbar is set up, for screens that restyle it.
     */
    protected void onInitToolbar() {
    }

    protected void setupToolbar() {
        if (toolbar == null) {
            return;
        }
        beforeToolbarSetup();
        refreshOptionsMenu();
        toolbar.setOnMenuItemClickListener(this);
        // The navigation icon acts as the back key.
        toolbar.setNavigationOnClickListener(v -> onBackPressed());
    }

    protected void beforeToolbarSetup() {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!parseInitData()) {
            Toast.makeText(thisActivity(), StringIds.error_invalid_params, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        beforeSetContentView();
        setContentView(getLayout());
        initToolbar();
        initListeners();
        initData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The first resume goes to onFirstResume only; every later one goes to onResumed.
        if (!firstResumeDone) {
            firstResumeDone = true;
            onFirstResume();
        } else {
            onResumed();
        }
    }

    protected void onResumed() {
    }

    protected void onFirstResume() {
    }

    public void changeThemeColor(int color) {
        if (toolbar != null) {
            toolbar.setBackgroundColor(color);
            // A white toolbar drops its shadow and, from M on, asks for dark status bar icons;
            // this method only adds that flag, never removes it. The status bar takes the colour
            // on every call, toolbar or not.
            if (color == Color.WHITE && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                toolbar.setElevation(0f);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    View decor = getWindow().getDecorView();
                    decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                }
            }
        }
        setStatusBarColor2(color);
    }

    // Menu resource for the toolbar; values <= 0 mean no menu
    protected int getMenuRes() {
        // Example: getMenuId at -1 and getMenuLayout giving a positive resource returns that
        // resource without asking getToolbarMenu; all three at their -1 defaults give -1, which
        // clears the menu.
        int menu = getMenuId();
        if (menu <= 0) {
            menu = getMenuLayout();
        }
        if (menu <= 0) {
            menu = getToolbarMenu();
        }
        return menu;
    }

    // The same menu hook under the names some screens override
    protected int getMenuId() {
        return -1;
    }

    protected int getMenuLayout() {
        return -1;
    }

    protected int getToolbarMenu() {
        return -1;
    }

    protected void inflateMenu(int menuid) {
        if (toolbar != null) {
            // Cleared first so inflating again does not add the items twice.
            toolbar.getMenu().clear();
            toolbar.inflateMenu(menuid);
        }
    }

    public void setSubtitle(int resId) {
        if (toolbar != null) {
            toolbar.setSubtitle(resId);
        }
    }

    public void setSubtitle(String subtitle) {
        if (toolbar != null) {
            toolbar.setSubtitle(subtitle);
        }
    }

    @Override
    public void setTitle(int resId) {
        // Unlike the text form below, nothing is set when there is no toolbar.
        if (toolbar != null) {
            toolbar.setTitle(resId);
        }
    }

    @Override
    public void setTitle(CharSequence title) {
        if (toolbar != null) {
            toolbar.setTitle(title);
        } else {
            super.setTitle(title);
        }
    }

    public void beforeSetContentView() {

    }

    /**
     * Returning false makes onCreate show the invalid-params toast and finish.
     */
    public boolean parseInitData() {
        return true;
    }

    public abstract int getLayout();
}

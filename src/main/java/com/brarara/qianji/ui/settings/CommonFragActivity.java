/*
 * Opens a page that holds one fragment. start() packs a title string id and an optional argument
 * Bundle into the intent. onCreate sets that title and asks SettingsPageFactory for the page.
 * addFragment puts the page into the container and records it both as fragment, which receives
 * back presses, and as currentFragment, which receives toolbar taps.
 */
package com.brarara.qianji.ui.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.brarara.qianji.R;
import com.brarara.qianji.ui.base.BaseActivity2;

/**
 * A page that hosts one fragment under a toolbar. start() picks the fragment by its title string id
 * (SettingsPageFactory) and passes the arguments on; subclasses add their own with addFragment.
 */
public class CommonFragActivity extends BaseActivity2 {

    private static final String EXTRA_TITLE_ID = "extra_title_id";
    private static final String EXTRA_ARGS = "extra_args";

    protected Fragment fragment;
    /**
     * The page on show, for hosts that switch pages themselves (they set it when they do).
     */
    protected Fragment currentFragment;
    /**
     * The toolbar, for hosts that react to a tap on the title.
     */
    protected View titleBar;

    public static void start(Context context, int titleId) {
        start(context, titleId, null);
    }

    /**
     * Args are added only when not null, so getBundleExtra returns null in onCreate when none were
     * given.
     */
    public static void start(Context context, int titleId, Bundle args) {
        Intent intent = new Intent(context, CommonFragActivity.class);
        intent.putExtra(EXTRA_TITLE_ID, titleId);
        if (args != null) {
            intent.putExtra(EXTRA_ARGS, args);
        }
        // Starting an activity from a context that is not an Activity needs
        // FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    public int getLayout() {
        return R.layout.act_common_frag_container;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int titleId = getIntent().getIntExtra(EXTRA_TITLE_ID, 0);
        // A missing title id reads as 0 and leaves both the title and the container empty, as it
        // does when the factory returns null.
        if (titleId != 0) {
            setTitle(titleId);
            Fragment page = SettingsPageFactory.createPage(titleId, getIntent().getBundleExtra(EXTRA_ARGS));
            if (page != null) {
                addFragment(page);
            }
        }
    }

    @Override
    protected void initToolbar() {
        super.initToolbar();
        titleBar = toolbar;
        // Taps go to currentFragment only if it implements ToolbarClickListener; otherwise they
        // are ignored.
        titleBar.setOnClickListener(v -> {
            if (currentFragment instanceof ToolbarClickListener) ((ToolbarClickListener) currentFragment).onToolbarClicked(v);
        });
    }

    protected void addFragment(Fragment page) {
        this.fragment = page;
        this.currentFragment = page;
        // replace swaps out any earlier page, and commitAllowingStateLoss lets the commit go
        // through even after the state has been saved.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, page).commitAllowingStateLoss();
    }

    /**
     * A hosted BaseFragment may take the back press first.
     */
    @Override
    public void onBackPressed() {
        if (fragment instanceof app.ui.fragment.BaseFragment && ((app.ui.fragment.BaseFragment) fragment).onBackPressed()) {
            return;
        }
        super.onBackPressed();
    }
}

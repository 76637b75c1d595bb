/*
 * Hosts the settings screen by titling the activity and adding a SettingsFragment in onCreate; a
 * click on the toolbar scrolls the hosted fragment back to the top, but only when that fragment is
 * a SettingsFragment.
 */
package com.brarara.qianji.ui.settings;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.brarara.qianji.R;

public class SettingsActivity extends CommonFragActivity {

    @Override
    protected void initToolbar() {
        super.initToolbar();
        toolbar.setOnClickListener(view -> {
            Fragment fragment = SettingsActivity.this.fragment;
            if (fragment instanceof SettingsFragment) {
                ((SettingsFragment) fragment).scrollToTop();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.settings);
        addFragment(new SettingsFragment());
    }

}

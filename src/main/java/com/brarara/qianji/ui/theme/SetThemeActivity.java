/*
 * Hosts a single ThemeFragment in the layout's fragment_content container and acts as its
 * OnImageChosenListener. The launching intent's extras become the fragment's arguments, so a
 * caller can pass EXTRA_CHOOSE_IMAGE to put it in choose mode, where a picked image's URL comes
 * back through onChoosed as this activity's result.
 */
package com.brarara.qianji.ui.theme;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import com.brarara.qianji.ui.fragment.BaseFragment;
import app.device.vendor.DimenUtils;
import app.ui.dialog.ViewAnimUtils;

import com.brarara.qianji.R;
import com.brarara.qianji.ui.base.BaseActivity2;

public class SetThemeActivity extends BaseActivity2 implements ThemeFragment.OnImageChosenListener {

    /**
     * Boolean extra key read by ThemeFragment.parseArguments; when true the fragment returns an
     * image to the caller instead of changing the header.
     */
    public static String EXTRA_CHOOSE_IMAGE = "choose_image";
    private BaseFragment fragment;

    @Override
    public void beforeSetContentView() {
        super.beforeSetContentView();
        DimenUtils.applyScreenConfig(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forward results to the hosted fragment
        if (fragment != null)
            fragment.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onChoosed(String url) {
        // Callers read the chosen image from the "url" extra of a RESULT_OK result; the activity
        // closes right after.
        Intent data = new Intent();
        data.putExtra("url", url);
        setResult(Activity.RESULT_OK, data);
        finish();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // A recreated activity keeps the fragment restored with it.
        if (bundle != null) {
            // After recreation the fragment manager has already re-added the fragment, so it is
            // looked up here and only created below when none exists, which keeps a second copy
            // out of the container.
            fragment = (BaseFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_content);
        }
        if (fragment == null) {
            fragment = new ThemeFragment();
            fragment.setArguments(getIntent().getExtras());
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.fragment_content, fragment);
            transaction.commitAllowingStateLoss();
        }
        ViewAnimUtils.setupTransparentToolbar(this.toolbar);
    }

    @Override
    public int getLayout() {
        return R.layout.activity_layout;
    }

}

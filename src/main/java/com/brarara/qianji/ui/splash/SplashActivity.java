/*
 * Decides at launch whether to open the main screen directly or to show the feature intro fragment
 * first, and goes to main once that fragment reports it is finished. The screen is full-screen,
 * has no toolbar and ignores back.
 */
package com.brarara.qianji.ui.splash;

import android.content.Intent;
import android.os.Bundle;

import com.brarara.qianji.R;
import com.brarara.qianji.app.config.FeatureConfig;
import com.brarara.qianji.data.prefs.AppSettings;
import com.brarara.qianji.ui.base.BaseActivity2;
import com.brarara.qianji.ui.main.MainActivity;
import com.brarara.qianji.ui.splash.feature.FeatureFragment;
import app.device.vendor.DimenUtils;

public class SplashActivity extends BaseActivity2 implements FeatureFragment.OnFinishListener {

    private void goToMain() {
        startActivity(new Intent(SplashActivity.this, MainActivity.class));
        // finish removes the splash from the back stack, so pressing back on main does not return
        // here.
        finish();
    }

    @Override
    public void beforeSetContentView() {
        super.beforeSetContentView();
        DimenUtils.showAsFullScreen(this);
    }

    @Override
    protected boolean showToolbar() {
        return false;
    }

    @Override
    public int getLayout() {
        return R.layout.act_splash;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The feature intro is shown only when the stored flag is not 1
        int first = AppSettings.getInstance().readInt(FeatureConfig.getFeaturePrefKey(), 1);
        if (first == 1) {
            goToMain();
        } else {
            FeatureFragment fragment = new FeatureFragment();
            // commitAllowingStateLoss lets the replace go through even after the activity state
            // has been saved.
            getSupportFragmentManager().beginTransaction().replace(R.id.root_layout, fragment).commitAllowingStateLoss();
        }
    }

    @Override
    public void onFinished() {
        goToMain();
    }

    @Override
    public void onBackPressed() {
        // Back is ignored on the splash screen
    }

}

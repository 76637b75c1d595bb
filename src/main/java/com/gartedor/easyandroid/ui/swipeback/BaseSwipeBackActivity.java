/*
 * Lets the user dismiss the screen by swiping. When enabled, onCreate sets up a SwipeBackHelper
 * with this activity as its panel listener. When the panel fully opens, the activity finishes with
 * a short slide-out-right animation. Subclasses can turn this off through isSwipeBackEnabled or
 * change the exit in exitWithSlideOut.
 */
package com.gartedor.easyandroid.ui.swipeback;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.slidingpanelayout.widget.SlidingPaneLayout;

import com.gartedor.easyandroid.R;

import nc.SwipeBackHelper;

public class BaseSwipeBackActivity extends AppCompatActivity implements SlidingPaneLayout.PanelSlideListener {
    /**
     * Stays null when swipe-back is disabled.
     */
    private SwipeBackHelper swipeBackHelper;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        if (isSwipeBackEnabled()) {
            initSwipeBack();
        }
    }

    @Override
    public void onPanelClosed(View view) {
    }

    @Override
    public void onPanelOpened(View view) {
        // Only the fully opened state ends the screen; partial slides and closing do nothing.
        exitWithSlideOut();
    }

    @Override
    public void onPanelSlide(View view, float slideOffset) {
    }

    protected void initSwipeBack() {
        SwipeBackHelper swipeBackHelper = new SwipeBackHelper();
        this.swipeBackHelper = swipeBackHelper;
        swipeBackHelper.onActivityCreate(this, this);
    }

    protected void exitWithSlideOut() {
        finish();
        // The 0 enter animation means the screen underneath appears without its own transition.
        // The call comes after finish so it applies to this exit.
        overridePendingTransition(0, R.anim.swipeback_slide_out_right_short);
    }

    protected boolean isSwipeBackEnabled() {
        return true;
    }
}

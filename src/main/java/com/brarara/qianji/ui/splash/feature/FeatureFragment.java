/*
 * Shows the first-run feature page. Tapping start saves 1 under FeatureConfig's pref key and then
 * calls onFinished on the host activity, which is picked up in onAttach.
 */
package com.brarara.qianji.ui.splash.feature;

import android.content.Context;

import com.brarara.qianji.R;
import com.brarara.qianji.app.config.FeatureConfig;
import com.brarara.qianji.data.prefs.AppSettings;
import com.brarara.qianji.ui.fragment.BaseFragment;

/**
 * First-run feature page over the splash screen; its start button marks the pages seen and hands
 * back to the host, which must implement OnFinishListener.
 */
public class FeatureFragment extends BaseFragment {

    private OnFinishListener finishListener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement OnFinishListener leaves the listener null, and the button
        // then only saves the flag.
        if (context instanceof OnFinishListener) {
            finishListener = (OnFinishListener) context;
        }
    }

    @Override
    public int getLayout() {
        return R.layout.fragment_feature;
    }

    @Override
    public void initViews() {
        fviewWithClick(R.id.feature_start, v -> {
            // Saved before the host moves on, so the pages are not shown on the next launch.
            AppSettings.getInstance().save(FeatureConfig.getFeaturePrefKey(), 1);
            if (finishListener != null) {
                finishListener.onFinished();
            }
        });
    }

    public interface OnFinishListener {
        void onFinished();
    }
}

/*
 * Hosts the bill statistics screen. It copies the launching intent's extras into one
 * BillStatisticsFragment placed in R.id.content and forwards activity results to that fragment.
 * When the screen was launched from a static shortcut, it opens MainActivity after the back press.
 * The fragment is created once; after recreation the existing one is looked up instead of adding
 * another.
 */
package com.brarara.qianji.statistics.bill.ui;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import com.brarara.qianji.R;
import com.brarara.qianji.analytics.FlurryAnalytics;
import com.brarara.qianji.app.theme.AppConfig;
import com.brarara.qianji.launch.LaunchSource;
import com.brarara.qianji.ui.base.BaseActivity;
import com.brarara.qianji.ui.main.MainActivity;

/**
 * 统计的Activity
 */
public class StatisticsActivity extends BaseActivity {

    /**
     * A negative value for either argument leaves that key out. A month of 0 is still sent, but a
     * year of 0 is not.
     */
    public static void start(Context context, int filterYear, int filterMonth) {
        Intent intent = new Intent(context, StatisticsActivity.class);
        if (filterYear > 0) intent.putExtra("year", filterYear);
        if (filterMonth >= 0) intent.putExtra("month", filterMonth);
        context.startActivity(intent);
    }

    private Bundle extras;
    private boolean fromShortCut = false;

    private BillStatisticsFragment statisticsFragment;

    @Override
    public boolean parseInitData() {
        Intent intent = getIntent();
        if (intent != null) {
            // Kept until showStatisticsFragment runs; when it is null, the fragment is created
            // without arguments.
            extras = intent.getExtras();
        }
        return super.parseInitData();
    }

    @Override
    public int getLayout() {
        return R.layout.activity_statistics;
    }

    private void showStatisticsFragment() {
        if (statisticsFragment == null) {
            statisticsFragment = new BillStatisticsFragment();
            if (extras != null) statisticsFragment.setArguments(extras);
        }

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.content, statisticsFragment);
        // Allowing state loss means this commit does not throw if the activity state has already
        // been saved, though the add may then be lost.
        transaction.commitAllowingStateLoss();
    }

    public void gotoMainActivity() {
        // Only a shortcut launch returns to MainActivity. CLEAR_TOP brings an existing
        // MainActivity in the task forward and finishes the activities above it.
        if (fromShortCut) {
            Intent intent = new Intent(this, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
    }

    @Override
    public void onBackPressed() {
        // The default back handling runs first, so this screen is already finishing when
        // MainActivity is started.
        super.onBackPressed();
        gotoMainActivity();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results go to the fragment through handleFilterResult and are skipped while no fragment
        // is held.
        if (statisticsFragment != null) statisticsFragment.handleFilterResult(requestCode, resultCode, data);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        fromShortCut = LaunchSource.isFromStaticShortCut(getIntent());
        if (fromShortCut) {
            AppConfig.setOpenAppFromOtherPath(true);
            FlurryAnalytics.logShortCuts(3);
        }

        // On recreation the FragmentManager has already restored the fragment, so it is fetched
        // from R.id.content; adding unconditionally would stack a second copy.
        if (savedInstanceState != null) {
            statisticsFragment = (BillStatisticsFragment) getSupportFragmentManager().findFragmentById(R.id.content);
        }
        if (statisticsFragment == null) showStatisticsFragment();
    }

}

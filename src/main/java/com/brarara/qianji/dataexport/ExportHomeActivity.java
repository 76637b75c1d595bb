/*
 * Screen that hosts a single bill-export fragment in the shared container layout and forwards
 * permission results to it.
 */
package com.brarara.qianji.dataexport;

import android.os.Bundle;
import androidx.annotation.NonNull;

import com.brarara.qianji.R;
import com.brarara.qianji.ui.base.BaseActivity;
import com.brarara.qianji.export.ExportBillFragment;

public class ExportHomeActivity extends BaseActivity {

    private ExportBillFragment exportFragment;

    @Override
    public int getLayout() {
        return R.layout.act_common_frag_container;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle(R.string.title_export_bill);

        exportFragment = new ExportBillFragment();
        // commitAllowingStateLoss lets the transaction run even after state was saved, at the cost
        // of possibly losing it on restore.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, exportFragment).commitAllowingStateLoss();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Permission results arrive at the activity, so they are passed on for the fragment to
        // handle too.
        if (exportFragment != null) {
            exportFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}

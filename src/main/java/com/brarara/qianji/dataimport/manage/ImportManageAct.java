/*
 * Activity that swaps fragments in one container and sets a matching title; it opens on the import
 * pack list and registers as the listener for pack choices.
 */
package com.brarara.qianji.dataimport.manage;

import android.os.Bundle;

import com.brarara.qianji.R;
import com.brarara.qianji.data.model.ImportPack;
import com.brarara.qianji.ui.base.BaseActivity;
import com.brarara.qianji.ui.fragment.BaseFragment;

public class ImportManageAct extends BaseActivity implements ImportPackListFragment.OnPackChoosedListener {

    private BaseFragment currentFragment;

    /**
     * Stores the fragment before the checks below pick the title; a fragment of any other type
     * leaves the title unchanged.
     */
    private void showFragment(BaseFragment fragment) {
        this.currentFragment = fragment;
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).commitAllowingStateLoss();

        if (this.currentFragment instanceof ImportPackListFragment) {
            setTitle(R.string.title_manage_import);
        } else if (this.currentFragment instanceof ImportBillListFragment) {
            setTitle(R.string.title_import_bill_list);
        }
    }

    private void showDefaultFragment() {
        showFragment(new ImportPackListFragment());
    }

    @Override
    public int getLayout() {
        return R.layout.act_common_frag_container;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs on every creation, so a fresh pack list replaces whatever fragment was restored.
        showDefaultFragment();
    }

    @Override
    public void onPackChoosed(ImportPack pack) {
    }

}

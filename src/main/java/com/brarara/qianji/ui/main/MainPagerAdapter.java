/*
 * Supplies the pages of the main screen's pager: the bill list at position 0 and the asset list at
 * position 1, with the page count fixed at construction. getItem creates each fragment once and
 * caches it, so the activity can fetch the same instance again. Both destroyItem overrides do
 * nothing, so the base class never removes a page.
 */
package com.brarara.qianji.ui.main;

import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import app.ui.fragment.BaseFragment;

import com.brarara.qianji.asset.account.mvp.AssetListFragment;
import com.brarara.qianji.bill.mainlist.MainBillFragment;

class MainPagerAdapter extends FragmentPagerAdapter {

    /**
     * One slot per page, allocated on the first getItem call at the size getCount returns.
     */
    protected BaseFragment[] fragments;

    private int pageCount = 1;

    public static final String TAG = "l";

    MainPagerAdapter(FragmentManager fm, int count) {
        super(fm);
        this.pageCount = count;
    }

    private BaseFragment createFragment(int position) {
        // Any position other than 1 gets a new bill-list fragment.
        if (position == 1) {
            return new AssetListFragment();
        }
        return new MainBillFragment();
    }

    @Override
    public int getCount() {
        return this.pageCount;
    }

    @Override
    public float getPageWidth(int position) {
        // Page 1 takes the activity's asset width; other pages use the default width.
        return position == 1 ? MainActivity.MAX_ASSET_PAGER_WIDTH : super.getPageWidth(position);
    }

    @Override
    public final BaseFragment getItem(int position) {
        if (this.fragments == null) {
            this.fragments = new BaseFragment[this.getCount()];
        }
        if (this.fragments[position] != null) {
            return this.fragments[position];
        }
        this.fragments[position] = this.createFragment(position);
        return this.fragments[position];
    }

    // pages are kept alive, so nothing is destroyed here
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {

    }

    /**
     * This View overload likewise leaves every page in place.
     */
    @Override
    public void destroyItem(View container, int position, Object object) {

    }
}

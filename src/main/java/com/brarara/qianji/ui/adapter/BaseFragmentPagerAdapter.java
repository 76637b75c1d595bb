/*
 * Backs a ViewPager with one fragment per data entry: the page count is the list size, and getItem
 * builds each page's fragment once through the subclass's createFragment and keeps it for reuse.
 * Both destroyItem overrides are empty, so this adapter never detaches or removes pages that
 * scroll away.
 */
package com.brarara.qianji.ui.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.brarara.qianji.ui.fragment.BaseFragment;

import java.util.List;

public abstract class BaseFragmentPagerAdapter<T> extends FragmentPagerAdapter {

    public static final String TAG = "b";

    protected List<T> data;
    /**
     * The same list as data, under the name some adapters read.
     */
    protected List<T> items;
    protected BaseFragment[] fragments;

    public BaseFragmentPagerAdapter(FragmentManager fm, List<T> data) {
        super(fm);

        this.data = data;
        this.items = data;
    }


    @Override
    public void destroyItem(View container, int position, Object object) {
    }


    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
    }


    @Override
    public int getCount() {
        return data.size();
    }


    public abstract BaseFragment createFragment(int position);

    public T getData(int postion) {
        return this.data.get(postion);
    }


    // fragments are created lazily and cached per position
    @Override
    public final BaseFragment getItem(int position) {
        if (fragments == null) {
            // Sized from getCount on the first call and reused afterwards; for example, a list of
            // 3 gives slots 0 to 2.
            fragments = new BaseFragment[getCount()];
        }

        if (fragments[position] != null) {
            return fragments[position];
        }

        // createFragment runs at most once per position, because every later call returns the
        // cached instance.
        fragments[position] = createFragment(position);
        return fragments[position];
    }

}

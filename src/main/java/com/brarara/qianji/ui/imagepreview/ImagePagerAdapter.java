/*
 * Pager adapter that gives each Image in the list its own ImagePreviewFragment page. The base
 * class holds the list in data, and createFragment builds the page for a position.
 */
package com.brarara.qianji.ui.imagepreview;

import androidx.fragment.app.FragmentManager;

import com.brarara.qianji.ui.fragment.BaseFragment;

import com.brarara.qianji.data.model.Image;
import com.brarara.qianji.ui.adapter.BaseFragmentPagerAdapter;

import java.util.ArrayList;

public class ImagePagerAdapter extends BaseFragmentPagerAdapter<Image> {

    ImagePagerAdapter(FragmentManager fm, ArrayList<Image> arrayList) {
        super(fm, arrayList);
    }

    @Override
    public BaseFragment createFragment(int position) {
        return ImagePreviewFragment.newInstance(this.data.get(position));
    }
}

/*
 * Bottom sheet that shows one VipGift: its description, a swipeable pager of its image URLs with a
 * position counter, and an OK button that dismisses it. The layout comes from getLayoutResId and
 * views are wired in initViews. A lazily created id-to-view map caches lookups and is cleared in
 * onDestroyView so cached views do not outlive the sheet's view hierarchy.
 */
package com.brarara.qianji.ui.user.vip.gift;

import android.view.View;
import android.widget.TextView;

import androidx.viewpager2.widget.ViewPager2;

import app.ui.dialog.CollectionUtils;

import com.brarara.qianji.R;
import com.brarara.qianji.data.model.VipGift;
import com.gartedor.free2017.view.sheet.BaseSheetFragment;

import java.util.HashMap;
import java.util.List;

public final class GiftDetailDialog extends BaseSheetFragment {

    /**
     * Set once in the constructor and read by initViews and by the page callback.
     */
    private final VipGift gift;

    public GiftDetailDialog(VipGift vipGift) {
        this.gift = vipGift;
    }

    @Override
    public void _$_clearFindViewByIdCache() {
        if (this.viewCache19 != null) {
            this.viewCache19.clear();
        }
    }

    @Override
    public View _$_findCachedViewById(int i) {
        if (this.viewCache19 == null) {
            this.viewCache19 = new HashMap();
        }
        // Cache miss: look the id up in the current root view and store whatever was found.
        View view = (View) this.viewCache19.get(Integer.valueOf(i));
        if (view == null) {
            View view2 = getView();
            if (view2 == null) {
                // With no view hierarchy there is nothing to search, so null is returned and
                // nothing is cached.
                return null;
            }
            view = view2.findViewById(i);
            this.viewCache19.put(Integer.valueOf(i), view);
        }
        return view;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.dialog_gift_detail;
    }

    @Override
    protected void initViews() {
        super.initViews();
        ((TextView) fview(R.id.gift_desc)).setText(this.gift.giftDesc);
        ViewPager2 viewPager2 = fview(R.id.gift_images);
        List<String> list = this.gift.images;
        viewPager2.setAdapter(new GiftImageAdapter(list));
        findViewWithClick(R.id.ok, new View.OnClickListener() {
            public final void onClick(View view) {
                dismiss();
            }
        });
        TextView countView = fview(R.id.gift_images_count);
        // An empty image list hides the counter and registers no page callback.
        if (CollectionUtils.isEmpty(this.gift.images)) {
            countView.setVisibility(View.GONE);
        } else {
            countView.setVisibility(View.VISIBLE);
            viewPager2.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
                @Override
                public void onPageSelected(int position) {
                    super.onPageSelected(position);
                    // The counter is 1-based: position 0 of 3 images shows 1/3, position 2 shows
                    // 3/3.
                    countView.setText((position + 1) + "/" + GiftDetailDialog.this.gift.images.size());
                }
            });
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops cached views, since they belong to the hierarchy being destroyed.
        _$_clearFindViewByIdCache();
    }

    private HashMap viewCache19;
}

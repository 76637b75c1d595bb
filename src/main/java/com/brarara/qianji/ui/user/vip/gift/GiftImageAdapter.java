/*
 * Feeds a ViewPager2 or RecyclerView one page per image URL string. Each page inflates
 * listitem_gift_image, and GiftImageHolder.bind receives the string at that page's position.
 */
package com.brarara.qianji.ui.user.vip.gift;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.ui.dialog.ViewAnimUtils;

import com.brarara.qianji.R;

import java.util.List;

public final class GiftImageAdapter extends RecyclerView.Adapter<GiftImageHolder> {

    private final List<String> images;

    public GiftImageAdapter(List<String> images) {
        this.images = images;
    }

    public final List<String> getImages() {
        return this.images;
    }

    @Override
    public int getItemCount() {
        // size() is called directly on the list, so the adapter cannot be used with a null list.
        return this.images.size();
    }

    @Override
    public void onBindViewHolder(GiftImageHolder giftImageHolder, int i) {
        giftImageHolder.bind(this.images.get(i));
    }

    @Override
    public GiftImageHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // The view type argument is ignored; every page uses the same layout.
        View inflateForHolder = ViewAnimUtils.inflateForHolder(viewGroup, R.layout.listitem_gift_image);
        return new GiftImageHolder(inflateForHolder);
    }
}

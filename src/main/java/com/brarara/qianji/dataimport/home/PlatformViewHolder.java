/*
 * Holds one platform row. The icon and name views are found once in the constructor, and bind
 * loads the platform icon with Glide and sets the name.
 */
package com.brarara.qianji.dataimport.home;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.device.vendor.DimenUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.brarara.qianji.R;
import com.brarara.qianji.channel.model.PayChannel;
import com.brarara.qianji.glide.RoundedCornersTransformation;
import com.gartedor.easyandroid.ui.pulltorefresh.BaseViewHolder;

public final class PlatformViewHolder extends BaseViewHolder {

    private ImageView icon;
    private TextView nameView;

    public final void bind(PayChannel platform) {
        View itemView = this.itemView;
        // The icon is cached on disk in all forms and drawn with corners rounded by 6dp converted
        // to pixels.
        RequestBuilder request = ((RequestBuilder) ((RequestBuilder) Glide.with(itemView.getContext()).load(platform.getIcon()).diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL)).transform(new RoundedCornersTransformation(DimenUtils.dp2px(6.0F))));
        ImageView iconView = this.icon;
        request.into(iconView);
        TextView textView = this.nameView;
        textView.setText(platform.getName());
    }

    public PlatformViewHolder(View view) {
        super(view);
        // Views are looked up once here, so bind, which runs on every reuse, needs no lookups.
        this.icon = (ImageView) this.fview(R.id.icon);
        this.nameView = (TextView) this.fview(R.id.name);
    }
}

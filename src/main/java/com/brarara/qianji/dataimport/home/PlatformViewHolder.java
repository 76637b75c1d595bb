package com.brarara.qianji.dataimport.home;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.device.vendor.DimenUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.j;
import com.brarara.qianji.R;
import com.brarara.qianji.channel.model.PayChannel;
import com.brarara.qianji.glide.RoundedCornersTransformation;
import com.gartedor.easyandroid.ui.pulltorefresh.BaseViewHolder;

public final class PlatformViewHolder extends BaseViewHolder {

    private ImageView icon;
    private TextView nameView;

    public final void bind(PayChannel platform) {
        View itemView = this.itemView;
        j request = ((j) ((j) Glide.d(itemView.getContext()).a(platform.getIcon()).a(com.bumptech.glide.load.o.j.a)).a(new RoundedCornersTransformation(DimenUtils.dp2px(6.0F))));
        ImageView iconView = this.icon;
        request.a(iconView);
        TextView textView = this.nameView;
        textView.setText(platform.getName());
    }

    public PlatformViewHolder(View view) {
        super(view);
        this.icon = (ImageView) this.fview(R.id.icon);
        this.nameView = (TextView) this.fview(R.id.name);
    }
}

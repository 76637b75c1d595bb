/*
 * Row holding the VIP service policy link; text_policy gets the shared PolicyClickListener when
 * the holder is built.
 */
package com.brarara.qianji.ui.user.vip.adapter;

import android.view.View;

import com.brarara.qianji.R;
import com.gartedor.easyandroid.ui.pulltorefresh.BaseViewHolder;

/**
 * VIP 会员 服务协议 Holder
 */
public final class VipPolicyHolder extends BaseViewHolder {

    public VipPolicyHolder(View itemView) {
        super(itemView);

        fview(R.id.text_policy, PolicyClickListener.INSTANCE);
    }
}

/*
 * Guide row where a tap anywhere opens VIP info, while the close view hides the guide; both
 * listeners are shared singletons set once at construction.
 */
package com.brarara.qianji.ui.bill.adapter.holder;

import android.view.View;

import com.brarara.qianji.R;
import com.gartedor.easyandroid.ui.pulltorefresh.BaseViewHolder;

public final class VipGuideViewHolder extends BaseViewHolder {

    public VipGuideViewHolder(View itemView) {
        super(itemView);
        itemView.setOnClickListener(VipInfoClickListener.INSTANCE);
        this.fview(R.id.main_vip_guide_close, VipGuideHideListener.INSTANCE);
    }

}

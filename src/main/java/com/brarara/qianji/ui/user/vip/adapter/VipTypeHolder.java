/*
 * Draws one VIP plan card with name, description, price and an extra label, each marked selected
 * or not to match the adapter's choice.
 */
package com.brarara.qianji.ui.user.vip.adapter;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import app.ui.dialog.ViewAnimUtils;

import com.brarara.qianji.R;
import com.brarara.qianji.data.model.VipType;
import com.gartedor.easyandroid.ui.pulltorefresh.BaseViewHolder;

/**
 * VIP 会员 类型View
 */
public final class VipTypeHolder extends BaseViewHolder {

    public VipTypeHolder(View itemView) {
        super(itemView);
    }

    private final TextView nameView = (TextView) fview(R.id.text_name);
    private final TextView descView = (TextView) fview(R.id.text_desc);
    private final TextView extraView = (TextView) fview(R.id.text_extra);
    private final TextView moneyView = (TextView) fview(R.id.text_money);

    public final void bind(VipType type, boolean selected) {
        // The selected flag is set on the row and on name, price and extra so their state-based
        // styles follow the choice.
        itemView.setSelected(selected);
        TextView textView = nameView;
        textView.setText(type.getName());
        TextView view = nameView;
        view.setSelected(selected);
        // Description, price and extra are each null-checked, so a null from fview just skips that
        // view.
        if (descView != null) {
            if (!TextUtils.isEmpty(type.getDesc())) {
                TextView textView2 = descView;
                textView2.setVisibility(View.VISIBLE);
            } else {
                TextView textView3 = descView;
                // INVISIBLE keeps the description's space when it is empty, unlike GONE.
                textView3.setVisibility(View.INVISIBLE);
            }
            TextView textView4 = descView;
            textView4.setText(type.getDesc());
        }

        if (moneyView != null) {
            // The price is formatted by ViewAnimUtils.formatNumber with arguments 1 and false.
            moneyView.setText(ViewAnimUtils.formatNumber(type.getMoney(), 1, false));
            moneyView.setSelected(selected);
        }
        if (extraView != null) {
            extraView.setSelected(selected);
        }
    }
}

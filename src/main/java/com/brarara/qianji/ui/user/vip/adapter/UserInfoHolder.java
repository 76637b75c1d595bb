/*
 * Shows the logged-in user's avatar, name and VIP state in the header row. bind loads the avatar
 * with Glide and sets the name, then calls bindVipStatus. bindVipStatus picks one of three states
 * from AccountManager: active VIP, expired VIP, or not a VIP. Both methods return without touching
 * the views when no user is logged in, so the row keeps whatever it showed before.
 */
package com.brarara.qianji.ui.user.vip.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.brarara.qianji.R;
import com.brarara.qianji.app.account.AccountManager;
import com.brarara.qianji.data.model.User;
import com.gartedor.easyandroid.ui.pulltorefresh.BaseViewHolder;

import app.device.vendor.DateUtils;
import app.device.vendor.FunctionUtils;

import java.util.Arrays;

/**
 * VIP 用户信息
 */
public final class UserInfoHolder extends BaseViewHolder {

    public UserInfoHolder(View itemView) {
        super(itemView);
    }

    /**
     * Field initializers run after super(itemView), so fview can already look up children of the
     * row.
     */
    private ImageView avatarView = fview(R.id.image_avatar);
    private TextView nameView = fview(R.id.text_user_name);
    private TextView statusView = fview(R.id.text_status);
    private TextView expireView = fview(R.id.text_expire);

    private final void bindVipStatus() {
        User user = AccountManager.getInstance().getLoginUser();
        if (user == null) return;
        // Active VIP shows the plan name and makes the expiry line visible; the other two branches
        // hide it with GONE.
        if (AccountManager.getInstance().isVip()) {
            TextView textView = statusView;
            textView.setText(User.getVipName(user.getVipType()));

            TextView view = expireView;
            view.setVisibility(View.VISIBLE);

            // A super VIP gets the lifelong text instead of an end date.
            if (AccountManager.getInstance().isSuperVIP()) {
                TextView view2 = expireView;
                view2.setText(itemView.getContext().getString(R.string.vip_lifelong));
            } else {
                TextView textView2 = expireView;
                View view3 = itemView;
                String string = view3.getContext().getString(R.string.vip_expire_date);
                Object[] objArr = new Object[1];
                // The end time is in seconds and is multiplied by 1000 for formatDate, e.g.
                // 1,700,000,000 becomes 1,700,000,000,000.
                objArr[0] = DateUtils.formatDate(user.getVipEndInSec() * 1000);
                String format = String.format(string, Arrays.copyOf(objArr, objArr.length));
                textView2.setText(format);
            }
        } else if (AccountManager.getInstance().isVipExpired()) {
            statusView.setText(R.string.vip_has_expired);
            TextView view = expireView;
            view.setVisibility(View.GONE);
        } else {
            TextView textView3 = statusView;
            textView3.setText(FunctionUtils.getString(R.string.vip_banner_buy_text));

            TextView view = expireView;
            view.setVisibility(View.GONE);
        }
    }

    public final void bind() {
        User user = AccountManager.getInstance().getLoginUser();
        if (user == null) return;

        // DiskCacheStrategy.ALL keeps both the original and the transformed avatar in Glide's disk
        // cache.
        Glide.with(itemView.getContext())
                .load(user.getAvatar())
                .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL)
                .centerCrop()
                .into(avatarView);
        nameView.setText(user.getName());

        bindVipStatus();
    }
}

/*
 * Lays out the VIP home list in a fixed order: user info, VIP type tabs, policy link, a section
 * title, one row per vipConfig.vipItems entry, and a 1dp line at the end. getOtherItemViewType
 * maps each position to a layout id, and onCreateOtherViewHolder turns that id into a holder.
 * onBindOtherViewHolder fills the header, tabs and item rows from vipConfig. The adapter keeps the
 * header and tabs holders it created so callers can read the header height and the chosen VIP
 * type.
 */
package com.brarara.qianji.ui.user.vip.adapter;

import android.view.View;
import android.view.ViewGroup;

import app.ui.dialog.ViewAnimUtils;

import com.brarara.qianji.R;
import com.brarara.qianji.data.model.VipConfig;
import com.brarara.qianji.data.model.VipItem;
import com.brarara.qianji.data.model.VipType;
import com.gartedor.easyandroid.ui.pulltorefresh.BaseRecyclerAdapter;
import com.gartedor.easyandroid.ui.pulltorefresh.BaseViewHolder;

import java.util.List;

// VIP主页Adapter
public final class VipPageAdapter extends BaseRecyclerAdapter<BaseViewHolder> {

    public VipPageAdapter(VipConfig config) {
        this.vipConfig = config;
    }

    private final VipConfig vipConfig;

    /**
     * 用户信息
     */
    private UserInfoHolder headerHolder;

    /**
     * The last position is the footer line, e.g. with 3 items the count is 8 and position 7 is the
     * footer.
     */
    private final boolean isFooterPosition(int pos) {
        return pos == getDataCount() - 1;
    }

    @Override
    public int getOtherItemViewType(int pos) {
        // The footer test runs before the switch; with an empty item list the footer sits at
        // position 4, which the default case would otherwise make an item row.
        if (isFooterPosition(pos)) return R.layout.adapter_item_line_1dp;
        switch (pos) {
            case 0: return R.layout.item_vip_user;
            case 1: return R.layout.item_vip_types_tabs;
            case 2: return R.layout.item_vip_policy;
            case 3: return R.layout.item_vip_text_title;
            default: return R.layout.item_vip_text;
        }
    }

    /**
     * Number of fixed rows above the items; item rows start at this position.
     */
    private final int hasHeaderView() {
        return 4;
    }

    @Override
    public int getDataCount() {
        // Four fixed rows, then the items, then one footer.
        return hasHeaderView() + vipConfig.vipItems.size() + 1;
    }

    @Override
    public BaseViewHolder onCreateOtherViewHolder(ViewGroup parent, int viewType) {
        View view = ViewAnimUtils.inflateForHolder(parent, viewType);
        BaseViewHolder baseViewHolder = null;
        switch (viewType) {
            case R.layout.item_vip_types_tabs: {
                // The field holds the most recently created tabs holder, which getSelectedType
                // reads.
                typesHolder = new VipTypeHolder2(view);
                baseViewHolder = typesHolder;
                break;
            }
            case R.layout.item_vip_user: {
                headerHolder = new UserInfoHolder(view);
                baseViewHolder = headerHolder;
                break;
            }
            case R.layout.item_vip_text: {
                baseViewHolder = new VipItemHolder(view);
                break;
            }
            case R.layout.item_vip_policy: {
                baseViewHolder = new VipPolicyHolder(view);
                break;
            }
            // Section title and footer layouts get a holder that is never bound.
            default: {
                baseViewHolder = new DefaultHolder(view, view);
            }
        }
        return baseViewHolder;
    }

    /**
     * Returns 0 until the user row's holder has been created.
     */
    public final int getHeaderHeight() {
        if (headerHolder != null) {
            return headerHolder.itemView.getHeight();
        }
        return 0;
    }

    private VipTypeHolder2 typesHolder;

    /**
     * Null until the tabs holder has been created.
     */
    public final VipType getSelectedType() {
        return typesHolder != null ? typesHolder.getSelectedType() : null;
    }

    @Override
    public void onBindOtherViewHolder(BaseViewHolder vh, int pos) {
        if (vh instanceof UserInfoHolder) {
            ((UserInfoHolder) vh).bind();
        } else if (vh instanceof VipTypeHolder2) {
            VipTypeHolder2 holder = (VipTypeHolder2) vh;
            List<VipType> vipTypes = vipConfig.vipTypes;
            holder.bind(vipTypes, vipConfig.gift);
        } else if (vh instanceof VipItemHolder) {
            // The position minus the four fixed rows is passed through getPosOfList to index
            // vipItems, e.g. position 5 gives 1 before that call.
            VipItem item = vipConfig.vipItems.get(getPosOfList(pos - hasHeaderView()));
            VipItemHolder holder = (VipItemHolder) vh;
            holder.bind(item);
        }
    }
}

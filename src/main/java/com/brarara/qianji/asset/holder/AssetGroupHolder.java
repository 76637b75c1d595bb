/*
 * Binds a group header row of the asset list: the asset type's name, the group's total money, and
 * an optional arrow drawable at the end of the total.
 */
package com.brarara.qianji.asset.holder;

import android.view.View;
import android.widget.TextView;

import app.ui.dialog.ViewAnimUtils;

import com.brarara.qianji.R;
import com.brarara.qianji.asset.model.AssetListItem;
import com.brarara.qianji.asset.model.AssetType;

public final class AssetGroupHolder extends BaseAssetHolder<AssetListItem> {

    private TextView nameView;
    private TextView moneyView;

    public AssetGroupHolder(View itemView) {
        super(itemView);

        nameView = fview(R.id.asset_group_name);
        moneyView = fview(R.id.asset_group_money);
    }


    /**
     * Groups of type 6 show an empty total instead of an amount. The text is cleared rather than
     * skipped so that a recycled holder does not show a stale sum.
     */
    @Override
    protected void bind(AssetListItem item, int mode) {
        TextView textView = this.nameView;
        textView.setText(AssetType.getAssetTypeName(item.type));
        if (item.type == 6) {
            TextView textView2 = this.moneyView;
            textView2.setText("");
            return;
        }
        ViewAnimUtils.showMoney(this.moneyView, item.totalMoney);
    }

    /**
     * Binds the item, then sets or clears the end drawable. Clearing it with resource 0 matters
     * because the holder may be recycled from a row that had the arrow.
     */
    public final void onBind(AssetListItem assetItem, int mode, boolean showArrow) {
        bind(assetItem, mode);
        this.moneyView.setCompoundDrawablesWithIntrinsicBounds(0, 0, showArrow ? R.drawable.ic_asset_hidden : 0, 0);
    }
}

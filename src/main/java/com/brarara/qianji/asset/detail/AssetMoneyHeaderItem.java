/*
 * Header row of the asset detail list that shows the current balance of the asset supplied by its
 * provider.
 */
package com.brarara.qianji.asset.detail;

import android.view.View;
import android.widget.TextView;

import app.ui.dialog.ViewAnimUtils;

import com.brarara.qianji.R;
import com.brarara.qianji.assetlist.BaseAssetItem;

public final class AssetMoneyHeaderItem extends BaseAssetItem {

    public AssetMoneyHeaderItem(AssetProvider callback) {
        super(callback);
    }

    @Override
    public int getViewType() {
        return R.layout.item_asset_header;
    }

    @Override
    public void onBindItemView(View view) {
        final TextView currentMoney = view.findViewById(R.id.money);

        // The asset is read through the provider on every bind, so a rebind after
        // notifyItemChanged(0) shows the updated balance.
        final AssetProvider currentAssetProvider = getAssetProvider();
        ViewAnimUtils.showMoney(currentMoney, currentAssetProvider.getAsset().getMoney());
    }
}

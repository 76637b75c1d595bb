/*
 * Shows an asset type's name and icon in a selectable type row, with both views looked up once in
 * the constructor.
 */
package com.brarara.qianji.asset.holder;

import android.view.View;
import android.widget.TextView;

import com.brarara.qianji.R;
import com.brarara.qianji.asset.model.AssetType;
import com.brarara.qianji.asset.model.AssetTypeEntry;
import com.brarara.qianji.ui.base.view.image.CircleImageView;

public final class AssetTypeHolder extends BaseAssetHolder<AssetTypeEntry> {

    private CircleImageView iconView;

    private TextView nameView;

    /**
     * Entries without a type leave the views as they are; the adapter routes those entries to a
     * different holder.
     */
    @Override
    protected void bind(AssetTypeEntry assetTypeEntry, int mode) {
        AssetType assetType = assetTypeEntry.type;
        if (assetType != null) {
            TextView textView = this.nameView;
            textView.setText(assetType.name);
            this.iconView.showImage(assetType.icon);
        }
    }

    public AssetTypeHolder(View view) {
        super(view);

        this.iconView = fview(R.id.asset_item_icon);
        this.nameView = fview(R.id.asset_item_title);
    }
}

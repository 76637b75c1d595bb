/*
 * Lists asset type entries, mixing section titles with selectable types. An entry with a null type
 * becomes a title row using item_asset_type_title and an AssetViewHolder. Any other entry uses
 * item_asset_type and an AssetTypeHolder. Rows are bound straight from the list by position,
 * always with mode 0.
 */
package com.brarara.qianji.asset.holder;

import android.view.View;
import android.view.ViewGroup;

import app.ui.dialog.ViewAnimUtils;

import com.brarara.qianji.R;
import com.brarara.qianji.asset.model.AssetTypeEntry;
import com.brarara.qianji.ui.adapter.BaseListAdapter;

import java.util.List;

public final class AssetTypeAdapter extends BaseListAdapter<BaseAssetHolder<AssetTypeEntry>> {

    /**
     * The caller's list reference, kept as given; its size is read on every count.
     */
    private final List<AssetTypeEntry> typeList;

    public AssetTypeAdapter(List<? extends AssetTypeEntry> list) {
        super();
        this.typeList = (List<AssetTypeEntry>) list;
    }


    @Override
    public int getDataCount() {
        return typeList.size();
    }

    @Override
    public int getOtherItemViewType(int position) {
        return ((AssetTypeEntry) this.typeList.get(position)).type == null ? R.layout.item_asset_type_title : R.layout.item_asset_type;
    }

    @Override
    public void onBindOtherViewHolder(BaseAssetHolder<AssetTypeEntry> assetItemBaseHolder, int position) {
        assetItemBaseHolder.onBind(typeList.get(position), 0);

    }

    /**
     * The layout id returned by getOtherItemViewType is the view type, so these two methods must
     * agree on which id means which holder.
     */
    @Override
    public BaseAssetHolder<AssetTypeEntry> onCreateOtherViewHolder(ViewGroup viewGroup, int viewType) {
        BaseAssetHolder<AssetTypeEntry> assetViewHolder;
        View inflateForHolder = ViewAnimUtils.inflateForHolder(viewGroup, viewType);

        if (viewType == R.layout.item_asset_type) {
            assetViewHolder = new AssetTypeHolder(inflateForHolder);
        } else {
            assetViewHolder = new AssetViewHolder(inflateForHolder);

        }
        return assetViewHolder;
    }
}

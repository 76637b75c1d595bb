package com.brarara.qianji.widget;

import com.brarara.qianji.assetlist.BaseAssetItem;

/**
 * A header row on top of a bill list; subclasses give its layout (getViewType) and bind it
 * (onBindItemView).
 */
public abstract class TopHeaderVH extends BaseAssetItem {

    /**
     * The form callers compiled from Kotlin use: bit 1 of defaults set means no provider was
     * given; the marker is unused.
     */
    public TopHeaderVH(BaseAssetItem.AssetProvider provider, int defaults, Object marker) {
        super((defaults & 1) != 0 ? null : provider);
    }
}

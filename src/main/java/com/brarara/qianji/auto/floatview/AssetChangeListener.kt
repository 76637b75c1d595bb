/*
 * Passes the asset picker's changes to the floating view, storing the source and destination
 * accounts; either one may be null.
 */
package com.brarara.qianji.auto.floatview

import com.brarara.qianji.data.model.AssetAccount

internal class AssetChangeListener(private val view: AutoBillFloatingView) :
    AssetSelector.OnAssetChangedListener {
    override fun onAssetChanged(
        fromAsset: AssetAccount?,
        toAsset: AssetAccount?
    ) {
        view.fromAsset = fromAsset
        view.toAsset = toAsset
    }
}

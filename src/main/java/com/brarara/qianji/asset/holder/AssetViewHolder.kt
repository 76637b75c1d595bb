/*
 * Binds an asset type entry to a row whose item view is a TextView, showing the entry's name.
 */
package com.brarara.qianji.asset.holder

import android.view.View
import android.widget.TextView
import com.brarara.qianji.asset.model.AssetTypeEntry

/**
 * 资产分类名称
 */
class AssetViewHolder(itemView: View) :
        BaseAssetHolder<AssetTypeEntry>(itemView) {
    override fun bind(data: AssetTypeEntry, position: Int) {
        (itemView as TextView).text = data.name
    }
}

/*
 * Loads a string image source, center-cropped, into the holder's root view, which must be an
 * ImageView; Glide caches the fetched source data on disk.
 */
package com.brarara.qianji.ui.user.vip.gift

import android.view.View
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.gartedor.easyandroid.ui.pulltorefresh.BaseViewHolder

class GiftImageHolder(itemView: View) : BaseViewHolder(itemView) {

    fun bind(image: String) {
        val requestBuilder = Glide.with(itemView.context).load(image).diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.DATA).centerCrop()
        requestBuilder.into(itemView as ImageView)
    }
}

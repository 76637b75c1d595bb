/*
 * Loads one bill-detail photo into the row's root view, which must be an ImageView, through Glide:
 * rounded to the item radius, cached on disk with DiskCacheStrategy.ALL, and shown in place of a
 * placeholder until loaded.
 */
package com.brarara.qianji.bill.detail

import android.view.View
import android.widget.ImageView
import app.device.vendor.DimenUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.brarara.qianji.R
import com.brarara.qianji.glide.RoundedCornersTransformation
import com.gartedor.easyandroid.ui.pulltorefresh.BaseViewHolder

class ImageViewHolder(itemview: View) :
    BaseViewHolder(itemview) {

    val iv: ImageView = itemView as ImageView

    fun show(url: String) {
        // The same pixel size is given to override for width and height, so the photo is loaded as
        // a w-by-w square.
        val w = DimenUtils.getDimensionPixel(R.dimen.bill_detail_photo_size)
        Glide.with(itemView.context)
                .load(url)
                .transform(RoundedCornersTransformation(DimenUtils.getDimensionPixel(R.dimen.item_radius).toFloat()))
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .override(w, w)
                .placeholder(R.drawable.holder_image_bottom)
                .into(iv)
    }

}

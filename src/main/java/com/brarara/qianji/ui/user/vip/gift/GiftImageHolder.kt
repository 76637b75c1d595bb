package com.brarara.qianji.ui.user.vip.gift

import android.view.View
import android.widget.ImageView
import com.bumptech.glide.b_2
import com.gartedor.easyandroid.ui.pulltorefresh.BaseViewHolder

class GiftImageHolder(itemView: View) : BaseViewHolder(itemView) {

    /**
     * itemView must be an ImageView itself, or the cast throws.
     */
    fun bind(image: String) {
        val requestBuilder = b_2.d(itemView.context).a(image).a(com.bumptech.glide.load.o.j.c).b()
        requestBuilder.a(itemView as ImageView)
    }
}

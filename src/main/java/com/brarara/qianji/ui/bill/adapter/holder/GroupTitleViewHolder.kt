/*
 * Binds a bill group's title row and switches its arrow icon, background and line drawing between
 * the daily-stat style and the default style.
 */
package com.brarara.qianji.ui.bill.adapter.holder

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.brarara.qianji.R
import com.brarara.qianji.ui.view.DrawLineFrameLayout
import com.gartedor.easyandroid.ui.pulltorefresh.BaseViewHolder

class GroupTitleViewHolder(itemView: View) : BaseViewHolder(itemView) {

    fun bind(title: String?, isDailyStat: Boolean) {
        val textView = fview<TextView>(R.id.group_title)
        textView.text = title

        val dropImageView = fview<ImageView>(R.id.record_group_title_drop_view)
        val dropResId = if (isDailyStat) R.drawable.ic_drop_up_arrow else R.drawable.ic_icon_drop_down_arrow
        dropImageView.setImageResource(dropResId)

        val bgResId = if (isDailyStat) R.drawable.bg_daily_group_title else R.drawable.item_shadow_bg
        itemView.setBackgroundResource(bgResId)
        (itemView as DrawLineFrameLayout).setDrawLine(false, false, false, isDailyStat)
    }
}

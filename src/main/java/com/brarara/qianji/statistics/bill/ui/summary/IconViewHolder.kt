/*
 * Shows the plus or minus summary icon in a list item whose root view must be an ImageView,
 * because bind casts itemView directly.
 */
package com.brarara.qianji.statistics.bill.ui.summary

import android.view.View
import android.widget.ImageView
import com.brarara.qianji.R
import com.gartedor.easyandroid.ui.pulltorefresh.BaseViewHolder

class IconViewHolder(itemView: View) : BaseViewHolder(itemView) {

    fun bind(isPlus: Boolean) {
        val ivIcon = itemView as ImageView
        val drawable = if (isPlus) R.drawable.ic_summary_plus else R.drawable.ic_summary_minus
        ivIcon.setImageResource(drawable)
    }
}

/*
 * Inflates one row per item straight into a LinearLayout, all at once and in list order, rather
 * than through an adapter. Each row hides the title, description or icon the item lacks. The
 * subtitle view hides only for a null subTitle, so an empty string still shows it.
 */
package sheet

import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import com.brarara.qianji.R
import com.gartedor.free2017.view.sheet.BaseSheetFragment

/**
 * Bottom sheet that explains a list of items (roles, permissions, plan types) under a title; a
 * listener, when given, is told which row was tapped.
 */
class PermissionSheet @JvmOverloads constructor(
    private val title: Int,
    private val items: List<PermissionItem>,
    private val subTitle: String? = null,
    private val listener: OnItemClickListener? = null
) : BaseSheetFragment() {

    interface OnItemClickListener {
        fun onClick(sheet: PermissionSheet?, view: View, position: Int)
    }

    override fun getLayoutResId(): Int = R.layout.sheet_permission

    override fun initViews() {
        super.initViews()
        fview<TextView>(R.id.permission_sheet_title).setText(title)
        val subTitleView = fview<TextView>(R.id.permission_sheet_subtitle)
        subTitleView.visibility = if (subTitle == null) View.GONE else View.VISIBLE
        subTitleView.text = subTitle
        val listView = fview<LinearLayout>(R.id.permission_sheet_list)
        val inflater = LayoutInflater.from(listView.context)
        // Rows are inflated with listView as parent but not attached, so they get its layout
        // params and addView below attaches each one once.
        items.forEachIndexed { position, item ->
            val row = inflater.inflate(R.layout.listitem_permission, listView, false)
            val titleView = row.findViewById<TextView>(R.id.permission_item_title)
            // A title of 0 or below hides the view, so 0 stands for no title.
            if (item.title > 0) {
                titleView.setText(item.title)
            } else {
                titleView.visibility = View.GONE
            }
            val descView = row.findViewById<TextView>(R.id.permission_item_desc)
            if (item.desc == null) {
                descView.visibility = View.GONE
            } else {
                descView.setText(item.desc)
            }
            val iconView = row.findViewById<ImageView>(R.id.permission_item_icon)
            // The drawable wins when both are given, and with neither the icon view is hidden.
            // Glide loads the url into the view asynchronously.
            when {
                item.icon != 0 -> iconView.setImageResource(item.icon)
                item.iconUrl != null -> Glide.with(iconView).load(item.iconUrl).into(iconView)
                else -> iconView.visibility = View.GONE
            }
            if (listener != null) {
                // position is this row's index in items, and this is the sheet itself.
                row.setOnClickListener { listener.onClick(this, it, position) }
            }
            listView.addView(row)
        }
    }
}

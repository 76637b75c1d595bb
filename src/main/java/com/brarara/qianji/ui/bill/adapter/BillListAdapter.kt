/*
 * Lays out grouped bill records in a RecyclerView on top of BaseBillAdapter, adding a footer, an
 * optional top header and bill rows. View types are layout resource ids: getOtherItemViewType
 * picks one, onCreateOtherViewHolder inflates that layout and chooses a holder class, and
 * onBindOtherViewHolder binds by position. Group header rows get no binding here.
 */
package com.brarara.qianji.ui.bill.adapter

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.ui.empty.ItemHolder
import app.ui.dialog.ViewAnimUtils
import com.brarara.qianji.R
import com.brarara.qianji.data.model.Bill
import com.brarara.qianji.bill.group.GroupedBillList
import com.brarara.qianji.bill.group.RecordsGroup
import com.brarara.qianji.ui.bill.adapter.holder.BillItemViewHolder
import com.gartedor.easyandroid.ui.pulltorefresh.BaseViewHolder

open class BillListAdapter(billList: GroupedBillList<RecordsGroup>, compactMode: Boolean, private val noMargin: Boolean = false, private val showDivider: Boolean = false) : BaseBillAdapter<RecordsGroup>(billList, false, compactMode) {

    override fun bindBill(holder: BillItemViewHolder?, bill: Bill) {
        holder?.bind(bill, false, compactMode,true,showDivider)

        // With noMargin the row loses its side margins and takes the ripple background instead;
        // the cast requires the row's layout params to carry margins.
        if (noMargin && holder != null) {
            val layoutParams = holder.itemView.layoutParams as ViewGroup.MarginLayoutParams
            layoutParams.leftMargin = 0
            layoutParams.rightMargin = 0
            holder.itemView.setBackgroundResource(R.drawable.bg_item_ripple)
        }
    }

    override fun bindGroupViewHolder(holder: RecyclerView.ViewHolder?, groupData: RecordsGroup?) {
    }


    override fun getOtherItemViewType(position: Int): Int {
        // The footer is checked before the top header, so a position that matches both is treated
        // as the footer.
        return if (isFooterPosition(position)) {
            // 尾部
            R.layout.item_empty1
        } else if (isTopHeaderPosition(position)) {
            topHeader!!.viewType
        } else R.layout.item_with_frame_layout
    }

    override fun onBindOtherViewHolder(holder: BaseViewHolder, position: Int) {
        if (isFooterPosition(position)) return
        if (isTopHeaderPosition(position)) {
            topHeader!!.onBindItemView(holder.itemView)
            return
        }
        bindItem(holder, position)
    }

    override fun onCreateOtherViewHolder(parent: ViewGroup?, itemViewType: Int): BaseViewHolder {
        val itemView = ViewAnimUtils.inflateForHolder(parent, itemViewType)
        // Footer and top header rows get a plain ItemHolder; every other type gets a
        // BillItemViewHolder, which bindBill works with.
        if (itemViewType == R.layout.item_empty1) {
            return ItemHolder(itemView)
        }

        if (topHeader != null && topHeader?.viewType == itemViewType) {
            return ItemHolder(itemView)
        }

        return BillItemViewHolder(itemView)
    }

}

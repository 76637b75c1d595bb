/*
 * Builds and shows a drop-down popup that breaks a bill group's totals into labelled money rows.
 * The constructor inflates the layout, sets up the PopupWindow and the title, then fills the item
 * list from the BillGroup and passes that list to a private RecyclerView adapter. All content is
 * therefore fixed at construction, and show only positions the window. Income rows come first.
 * When there is both incoming and outgoing money, a separator row follows, and the outgoing rows
 * come after it.
 */
package com.brarara.qianji.asset.detail

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.device.vendor.DimenUtils
import app.device.vendor.FunctionUtils
import app.ui.dialog.ViewAnimUtils
import com.brarara.qianji.R
import com.brarara.qianji.bill.group.BillGroup
import com.gartedor.easyandroid.ui.pulltorefresh.BaseViewHolder
import com.gartedor.easyandroid.ui.pulltorefresh.SimpleViewHolder

/**
 * info is read only once, by fillItems during init. Items are never rebuilt, so later changes to
 * the BillGroup do not appear in an open popup.
 */
class GroupInfoPopup(context: Context, private val info: BillGroup, title: String) {

    companion object {
        const val SEPRATOR = ": "
    }

    /**
     * One list row. text is the finished label plus amount. isGroup marks a separator row whose
     * text is never displayed.
     */
    private class GroupInfoItem(val text: String, val isGroup: Boolean = false)

    private var popupWindow: PopupWindow
    private var contentView: View
    private var items: ArrayList<GroupInfoItem> = ArrayList()

    init {
        // Inflated without a parent, so the root's XML layout params are dropped and the
        // PopupWindow's WRAP_CONTENT size governs the content.
        contentView = LayoutInflater.from(context).inflate(R.layout.popup_bill_group_info, null)
        popupWindow = PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        // A background plus outside-touchable and focusable lets a tap outside the popup or the
        // back key dismiss it.
        popupWindow.setBackgroundDrawable(context.resources.getDrawable(R.drawable.bg_popup, context.theme))
        popupWindow.isOutsideTouchable = true
        popupWindow.isFocusable = true

        contentView.findViewById<TextView>(R.id.title)!!.text = title
        val rv = contentView.findViewById<RecyclerView>(R.id.rv)!!
        rv.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)

        // Rows are added before the adapter is built, so its first item count covers every row.
        // Nothing notifies the adapter of later additions.
        fillItems()
        rv.adapter = GroupInfoAdapter(items)
    }

    /**
     * Adds one row for each strictly positive sub-total and skips zero or negative amounts. The
     * whole income block is gated by totalIn > 0, so positive income sub-totals are dropped when
     * totalIn is not positive. The outgoing block is gated the same way by totalOut.
     */
    private fun fillItems() {
        if (info.totalIn > 0) {
            if (info.totalIncome > 0) {
                items.add(GroupInfoItem(FunctionUtils.getString(R.string.group_item_income) + SEPRATOR + ViewAnimUtils.getMoneyStr(info.totalIncome)))
            }
            if (info.totalTransIn > 0) {
                items.add(GroupInfoItem(FunctionUtils.getString(R.string.group_item_transin) + SEPRATOR + ViewAnimUtils.getMoneyStr(info.totalTransIn)))
            }
            if (info.totalBaoxiaoIn > 0) {
                items.add(GroupInfoItem(FunctionUtils.getString(R.string.group_item_baoxiaoin) + SEPRATOR + ViewAnimUtils.getMoneyStr(info.totalBaoxiaoIn)))
            }

            if (info.totalCreditIn > 0) {
                items.add(GroupInfoItem(FunctionUtils.getString(R.string.group_item_creditin) + SEPRATOR + ViewAnimUtils.getMoneyStr(info.totalCreditIn)))
            }

            if (info.totalZhaiwuDebt > 0) {
                items.add(GroupInfoItem(FunctionUtils.getString(R.string.group_item_borrow) + SEPRATOR + ViewAnimUtils.getMoneyStr(info.totalZhaiwuDebt)))
            }

            if (info.totalZhaiwuShouKuan > 0) {
                items.add(GroupInfoItem(FunctionUtils.getString(R.string.group_item_collectloan) + SEPRATOR + ViewAnimUtils.getMoneyStr(info.totalZhaiwuShouKuan)))
            }
            if (info.totalZhaiwuLixiIncome > 0) {
                items.add(GroupInfoItem(FunctionUtils.getString(R.string.group_item_collectloanlixi) + SEPRATOR + ViewAnimUtils.getMoneyStr(info.totalZhaiwuLixiIncome)))
            }
        }
        if (info.totalOut > 0) {
            // The separator is added only when both blocks can appear. For example, totalIn = 100
            // and totalOut = 40 gives the income rows, one "----" row, then the spending rows.
            // With totalIn = 0 the list starts directly with spending rows. The separator's text
            // holds totalOut, but the adapter shows "----" in its place.
            if (info.totalIn > 0) {
                items.add(GroupInfoItem(FunctionUtils.getString(R.string.group_item_tospend) + SEPRATOR + ViewAnimUtils.getMoneyStr(info.totalOut), true))
            }

            if (info.totalSpend > 0) {
                items.add(GroupInfoItem(FunctionUtils.getString(R.string.group_item_spend) + SEPRATOR + ViewAnimUtils.getMoneyStr(info.totalSpend)))
            }

            if (info.totalTransOut > 0) {
                items.add(GroupInfoItem(FunctionUtils.getString(R.string.group_item_transout) + SEPRATOR + ViewAnimUtils.getMoneyStr(info.totalTransOut)))
            }

            if (info.totalBaoxiaoOut > 0) {
                items.add(GroupInfoItem(FunctionUtils.getString(R.string.baoxiao) + SEPRATOR + ViewAnimUtils.getMoneyStr(info.totalBaoxiaoOut)))
            }

            if (info.totalCreditOut > 0) {
                items.add(GroupInfoItem(FunctionUtils.getString(R.string.group_item_creditout) + SEPRATOR + ViewAnimUtils.getMoneyStr(info.totalCreditOut)))
            }

            if (info.totalZhaiwuLoan > 0) {
                items.add(GroupInfoItem(FunctionUtils.getString(R.string.group_item_loan) + SEPRATOR + ViewAnimUtils.getMoneyStr(info.totalZhaiwuLoan)))
            }
            if (info.totalZhaiwuHuanKuan > 0) {
                items.add(GroupInfoItem(FunctionUtils.getString(R.string.group_item_payloan) + SEPRATOR + ViewAnimUtils.getMoneyStr(info.totalZhaiwuHuanKuan)))
            }
            if (info.totalZhaiwuLixiSpend > 0) {
                items.add(GroupInfoItem(FunctionUtils.getString(R.string.group_item_payloanlixi) + SEPRATOR + ViewAnimUtils.getMoneyStr(info.totalZhaiwuLixiSpend)))
            }

            if (info.totalTransFee > 0) {
                items.add(GroupInfoItem(FunctionUtils.getString(R.string.trans_fee) + SEPRATOR + ViewAnimUtils.getMoneyStr(info.totalTransFee)))
            }
        }
    }

    /**
     * Every row uses the same layout, whose root is cast straight to TextView, so item_group_info
     * must have a TextView as its root.
     */
    private class GroupInfoAdapter(private val items: List<GroupInfoItem>) : RecyclerView.Adapter<BaseViewHolder>() {
        override fun getItemCount(): Int {
            return items.size
        }

        override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
            // Separator rows ignore their text and always show the fixed dash string.
            if (items[position].isGroup) {
                (holder.itemView as TextView).text = "----"
            } else {
                (holder.itemView as TextView).text = items[position].text
            }

        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SimpleViewHolder {
            return SimpleViewHolder(ViewAnimUtils.inflateForHolder(parent, R.layout.item_group_info))
        }
    }


    /**
     * @param anchor Popup 和哪个View对齐
     */
    fun show(anchor: View) {
        // Shifts the popup left by the lvItemBillGroupXMargin dimension, with no vertical offset
        // from the anchor.
        var xOffset = DimenUtils.getDimen(R.dimen.lvItemBillGroupXMargin)
        popupWindow.showAsDropDown(anchor, -xOffset, 0,5)
    }
}

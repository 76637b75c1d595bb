/*
 * Binds the header row of a loan asset's detail list. The row shows the asset's money, the loan's
 * total and paid amounts, a status chip, and the start and end dates. Every amount is shown as an
 * absolute value, so the sign is dropped for both debt and loan assets. Tapping the chip only
 * forwards to the optional LoanActionCallback; the holder itself never changes the finished state.
 */
package com.brarara.qianji.asset.detail.loan

import android.graphics.Typeface
import android.text.TextUtils
import android.util.TypedValue
import android.view.View
import android.widget.TextView
import app.ui.dialog.ViewAnimUtils
import com.google.android.material.chip.Chip
import com.brarara.qianji.R
import com.brarara.qianji.app.theme.ThemeColors
import com.brarara.qianji.assetlist.BaseAssetItem
import kotlin.math.abs

class LoanItemHolder(callback: BaseAssetItem.AssetProvider, actionCallback: LoanActionCallback?) : BaseAssetItem(callback) {

    /**
     * May be null, in which case chip taps do nothing.
     */
    private var actionCallback: LoanActionCallback? = null

    interface LoanActionCallback {
        fun doFinish()
    }

    init {
        this.actionCallback = actionCallback
    }

    /**
     * A null or empty date sets normal weight at 14sp and leaves the text as it was. A real date
     * is shown bold at 16sp. Passing the current typeface keeps its family and changes only the
     * style.
     */
    private fun setDateText(v: TextView, date: String?) {
        if (TextUtils.isEmpty(date)) {
            v.setTypeface(v.typeface, Typeface.NORMAL)
            v.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
        } else {
            v.setTypeface(v.typeface, Typeface.BOLD)
            v.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
            v.text = date
        }
    }

    /**
     * Binds nothing when the asset has no loanInfo. itemView is assumed non-null.
     */
    override fun onBindItemView(itemView: View?) {
        val asset = getAssetProvider()!!.asset
        val loanInfo = asset.loanInfo

        if (loanInfo != null) {
            ViewAnimUtils.showMoney(itemView!!.findViewById<TextView>(R.id.account_item_menu_money1), abs(asset.money))
            ViewAnimUtils.showMoney(itemView.findViewById<TextView>(R.id.account_item_menu_money2), abs(loanInfo.totalMoney))
            (itemView.findViewById<View>(R.id.account_itme_menu5) as TextView).setText(if (asset.isDebt) R.string.hasborrow else R.string.hasloan)
            ViewAnimUtils.showMoney(itemView.findViewById<TextView>(R.id.account_item_menu_money3), abs(loanInfo.totalpay))

            val chipFinish = itemView.findViewById<Chip>(R.id.loanFinish)!!
            // Finished loans use the title text colour and open ones the accent colour, so the
            // chip's colour signals its state.
            if (asset.isZhaiWuFinished) {
                chipFinish.setText(R.string.loanfinish)
                chipFinish.setTextColor(ThemeColors.getColorTextTitle(chipFinish.context))
            } else {
                chipFinish.setText(R.string.loaning)
                chipFinish.setTextColor(ThemeColors.getColorAccent(chipFinish.context))
            }
            // The listener is set again on every bind, so a reused view calls this holder's
            // callback.
            chipFinish.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    actionCallback?.doFinish()
                }
            })

            setDateText(itemView.findViewById<TextView>(R.id.loan_detail_date_jiekuan)!!, loanInfo.startdate)
            setDateText(itemView.findViewById<TextView>(R.id.loan_detail_date_huankuan)!!, loanInfo.enddate)

            val compatRemarView = itemView.findViewById<TextView>(R.id.loan_remark)!!
            // The remark view is made visible only when a remark exists.
            if (!TextUtils.isEmpty(loanInfo.remark)) {
                compatRemarView.visibility = View.VISIBLE
                compatRemarView.text = loanInfo.remark
            }
        }
    }

    /**
     * The header layout id doubles as the view type.
     */
    override fun getViewType(): Int {
        return R.layout.item_loan_header
    }

}

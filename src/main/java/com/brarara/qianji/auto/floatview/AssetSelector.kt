/*
 * Shows two tappable rows for the transfer's source and target accounts. A tap opens
 * AssetChooseDialog, and the picked account replaces that side. The rows are then relabelled and
 * the listener receives both accounts. updateAssets sets both sides from outside without notifying
 * the listener.
 */
package com.brarara.qianji.auto.floatview

import android.content.Context
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import com.brarara.qianji.data.model.AssetAccount
import yb.AssetChooseDialog

/** The transfer page of the floating card: the source and the target account, each picked by tapping. */
class AssetSelector(context: Context, private val listener: OnAssetChangedListener?) : LinearLayout(context) {

    interface OnAssetChangedListener {
        fun onAssetChanged(fromAsset: AssetAccount?, toAsset: AssetAccount?)
    }

    private var fromAsset: AssetAccount? = null
    private var toAsset: AssetAccount? = null
    private val fromView = TextView(context)
    private val toView = TextView(context)

    init {
        orientation = VERTICAL
        gravity = Gravity.CENTER_VERTICAL
        // This is 16 dp converted to pixels for the current screen.
        val pad = (resources.displayMetrics.density * 16).toInt()
        for (view in listOf(fromView, toView)) {
            view.setPadding(pad, pad, pad, pad)
            view.textSize = 15f
            addView(view, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        }
        fromView.setOnClickListener { choose(true) }
        toView.setOnClickListener { choose(false) }
        // Labels are set once at creation, so both rows show the placeholder until an account is
        // given.
        refresh()
    }

    private fun choose(source: Boolean) {
        val dialog = AssetChooseDialog(context, true)
        dialog.setOnChooseAssetListener { d, asset ->
            d.dismiss()
            // Only the tapped side changes, but the listener always receives both accounts, and
            // the other side may still be null.
            if (source) fromAsset = asset else toAsset = asset
            refresh()
            listener?.onAssetChanged(fromAsset, toAsset)
        }
        dialog.show()
    }

    /**
     * Unlike a pick in the dialog, this replaces both sides at once and does not call the
     * listener.
     */
    fun updateAssets(from: AssetAccount?, to: AssetAccount?) {
        fromAsset = from
        toAsset = to
        refresh()
    }

    private fun refresh() {
        fromView.text = "转出账户：" + (fromAsset?.name ?: "请选择")
        toView.text = "转入账户：" + (toAsset?.name ?: "请选择")
    }
}

/*
 * Binds a row holding a horizontal list of VIP types and, below it, an optional gift card. bind
 * builds a new VipTypeAdapter over the list and wires its selection callback to show or hide the
 * gift layout. It fills the card through bindGift only when a gift is given. Tapping the card
 * opens a GiftDetailDialog for that gift, and getSelectedType asks the adapter built by the latest
 * bind.
 */
package com.brarara.qianji.ui.user.vip.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ui.dialog.ViewAnimUtils
import app.device.vendor.DateUtils
import app.device.vendor.DimenUtils
import com.bumptech.glide.Glide
import com.brarara.qianji.R
import com.brarara.qianji.data.model.VipGift
import com.brarara.qianji.data.model.VipType
import com.brarara.qianji.glide.RoundedCornersTransformation
import com.brarara.qianji.ui.base.view.a.ListSpacingItemDecoration
import com.brarara.qianji.ui.user.vip.gift.GiftDetailDialog
import com.gartedor.easyandroid.ui.pulltorefresh.BaseViewHolder

class VipTypeHolder2(itemView: View) : BaseViewHolder(itemView) {
    private val recyclerView: RecyclerView = fview(R.id.vip_type_recyclerview)
    /**
     * Replaced on every bind; calling getSelectedType before the first bind throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var adapter: VipTypeAdapter
    /**
     * Assigned in bind; bindGift and the selection callback both read it.
     */
    private lateinit var giftLayout: View

    /**
     * Shows the dialog only when the view's context is an AppCompatActivity; any other context
     * makes the tap do nothing.
     */
    private class GiftClickListener(private val gift: VipGift) : View.OnClickListener {
        override fun onClick(view: View) {
            if (view.context is AppCompatActivity) {
                val appCompatActivity = view.context as AppCompatActivity
                appCompatActivity.supportFragmentManager
                GiftDetailDialog(gift).show(appCompatActivity.supportFragmentManager, "asset_option_sheet")
            }
        }
    }

    /**
     * Times arrive in seconds and are multiplied by 1000 before formatting, so 90 becomes 90000
     * ms; each findViewById!! throws if the card layout lacks that id.
     */
    private fun bindGift(vipGift: VipGift) {
        val view = giftLayout
        // The Glide request ends with a rounded-corner transform
        // sized from radius_xs.
        val requestBuilder = Glide.with(itemView.context).load(vipGift.cover)
            .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.DATA).centerCrop()
            .transform(RoundedCornersTransformation(DimenUtils.getDimen(R.dimen.radius_xs).toFloat()))
        requestBuilder.into(view.findViewById<ImageView>(R.id.vip_gift_img)!!)
        val textView = view.findViewById<TextView>(R.id.vip_gift_title)!!
        textView.text = vipGift.title
        val textView2 = view.findViewById<TextView>(R.id.vip_gift_subtitle)!!
        textView2.text = vipGift.subTitle
        val textView3 = view.findViewById<TextView>(R.id.vip_gift_start)!!
        textView3.text = itemView.context.getString(R.string.vip_gift_start_time, DateUtils.format(vipGift.startInSec * 1000, "yyyy-MM-dd HH:mm"))
        val textView4 = view.findViewById<TextView>(R.id.vip_gift_end)!!
        textView4.text = itemView.context.getString(R.string.vip_gift_end_time, DateUtils.format(vipGift.endInSec * 1000, "yyyy-MM-dd HH:mm"))
        view.setOnClickListener(GiftClickListener(vipGift))
    }

    /**
     * The selection callback closes over this call's vipGift, so with a null gift every selection
     * hides the card.
     */
    fun bind(list: List<VipType>, vipGift: VipGift?) {
        val context = itemView.context
        // The list is horizontal, and false keeps it in normal order.
        recyclerView.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        adapter = VipTypeAdapter(list, object : VipTypeAdapter.OnTypeSelectedListener {
            override fun onType(vipType: VipType) {
                // The gift card is only shown for vip type 100 when a gift is available
                if (vipType.type == 100 && vipGift != null) {
                    ViewAnimUtils.showView(giftLayout)
                } else {
                    ViewAnimUtils.goneView(giftLayout)
                }
            }
        })
        recyclerView.adapter = adapter
        val spacing = DimenUtils.getDimen(R.dimen.vip_type_margin)
        recyclerView.addItemDecoration(ListSpacingItemDecoration(spacing, 0))
        // Looked up before the null check so the callback's goneView always has a view, even when
        // no gift is given.
        giftLayout = fview(R.id.vip_gift_layout)
        // With no gift the card is hidden and its views are
        // never filled.
        if (vipGift == null) {
            giftLayout.visibility = View.GONE
            return
        }
        // Set explicitly since a holder reused after a gift-less bind would still have the card
        // hidden.
        giftLayout.visibility = View.VISIBLE
        bindGift(vipGift)
    }

    fun getSelectedType(): VipType? {
        return adapter.getSelectedType()
    }
}

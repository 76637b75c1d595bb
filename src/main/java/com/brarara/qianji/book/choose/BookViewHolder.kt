/*
 * Holds the views of one book row and fills them from a Book: cover, name, type label, hidden-book
 * marker, expired marker and an optional checkbox. The constructor shows the checkbox only when
 * asked; otherwise it keeps its layout visibility. bind sets the checkbox from the caller's
 * isChecked value. Later toggles go to a CheckChangeListener made for that book, which may undo
 * the toggle or forward it to the CheckChangeCallback.
 */
package com.brarara.qianji.book.choose

import android.text.TextUtils
import android.view.View
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.brarara.qianji.R
import com.brarara.qianji.data.model.Book
import com.brarara.qianji.glide.RoundedCornersTransformation
import com.gartedor.easyandroid.ui.pulltorefresh.BaseViewHolder

class BookViewHolder : BaseViewHolder {

    /**
     * This body runs after the property initializers below, so checkBox has already been looked up
     * when it is used here.
     */
    constructor(itemView: View, showCheckBox: Boolean = false) : super(itemView) {
        if (showCheckBox) {
            checkBox.visibility = View.VISIBLE
        }
    }

    private val coverView = fview(R.id.book_cover) as ImageView
    private val nameView = fview(R.id.book_name) as TextView
    private val typeView = fview(R.id.book_type) as TextView
    private val visibleView = fview(R.id.book_visible) as TextView
    private val vipExpiredView = fview(R.id.book_vip_expired) as TextView
    private val checkBox = fview(R.id.book_checkbox) as CompoundButton

    fun bind(book: Book?,
             checkChangeCallback: Companion.CheckChangeCallback? = null,
             isChecked: Boolean = false) {
        // A null book returns early, so the row keeps showing whatever it was last bound with.
        if (book == null) {
            return
        }

        var cover = book.cover
        // A null or empty cover falls back to a fixed default image, so Glide always gets a URL to
        // load.
        if (TextUtils.isEmpty(cover)) {
            cover = "http://res.covers.example/headerimages2/default-cover.jpg!headerimages2";
        }
        Glide.with(itemView.context).load(cover).centerCrop()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .transform(RoundedCornersTransformation())
                .into(coverView)

        nameView.text = book.name
        // A non-empty typename wins; otherwise the label comes from Book.getTypeName for the type.
        typeView.text = if (!TextUtils.isEmpty(book.typename)) book.typename else Book.getTypeName(book.type)

        // Books that are not visible get the marker shown; visible ones hide it.
        visibleView.visibility = if (book.isVisible) View.GONE else View.VISIBLE

        // The checked state is set before the new listener is attached. The listener left from
        // the previously bound book is removed first so that it does not fire for this change.
        checkBox.setOnCheckedChangeListener(null)
        checkBox.isChecked = isChecked
        checkBox.setOnCheckedChangeListener(CheckChangeListener(book = book, callback = checkChangeCallback))

        if (book.isExpired) {
            vipExpiredView.visibility = View.VISIBLE
        } else {
            vipExpiredView.visibility = View.GONE
        }
    }

    companion object {
        interface CheckChangeCallback {
            fun onCheckChanged(button: CompoundButton, book: Book, isChecked: Boolean)
        }
    }
}

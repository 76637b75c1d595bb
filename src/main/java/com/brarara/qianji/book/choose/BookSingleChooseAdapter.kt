package com.brarara.qianji.book.choose

import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.ui.dialog.ViewAnimUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.brarara.qianji.R
import com.brarara.qianji.data.model.Book
import com.brarara.qianji.glide.RoundedCornersTransformation
import com.brarara.qianji.ui.user.vip.VipPermissions
import com.gartedor.easyandroid.ui.pulltorefresh.BaseViewHolder

class BookSingleChooseAdapter(dataList: ArrayList<Book>, selectBookId: Long, callback: SingleChooseCallback?) :
    RecyclerView.Adapter<BookSingleChooseAdapter.SingleBookViewHolder>() {

    interface SingleChooseCallback {
        fun onChoose(book: Book)
    }

    open class SingleBookViewHolder : BaseViewHolder {
        constructor(itemView: View) : super(itemView)

        /**
         * Views are looked up once when the holder is created and then reused on every bind.
         */
        private val coverView = fview(R.id.book_cover) as ImageView
        private val nameView = fview(R.id.book_name) as TextView
        private val checkBox = fview(R.id.book_checkbox) as CompoundButton

        fun bind(book: Book?, isChecked: Boolean = false) {
            if (book == null) {
                return
            }

            var cover = book.cover
            if (TextUtils.isEmpty(cover)) {
                // A book with a null or empty cover falls back to a fixed default image.
                cover = "http://res.covers.example/headerimages2/default-cover.jpg!headerimages2";
            }
            Glide.with(itemView.context).load(cover).centerCrop()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .transform(RoundedCornersTransformation())
                    .into(coverView)

            nameView.text = book.name

            checkBox.isChecked = isChecked

        }
    }

    private var callback: SingleChooseCallback? = callback
    private val books: ArrayList<Book> = dataList
    /**
     * Holds the id of the checked row. At most one book matches it, so only one box is ever
     * checked.
     */
    private var chooseBookId: Long = selectBookId

    override fun getItemCount() = books.size

    override fun onBindViewHolder(holder: SingleBookViewHolder, position: Int) {
        val book = books[position]
        // The checked state is recomputed on every bind, so recycled holders never keep a stale
        // tick.
        holder.bind(book, isChecked = book.bookId == chooseBookId)
        holder.itemView.setOnClickListener {
            val pos = holder.getAdapterPosition()
            if (pos == RecyclerView.NO_POSITION) return@setOnClickListener
            val cb = books[pos]
            // Expired books can't be chosen. The click is ignored, and both the selection and the
            // callback are left unchanged.
            if (VipPermissions.checkBookExpired(cb)) {
                return@setOnClickListener
            }

            this.chooseBookId = cb.bookId
            this.callback?.onChoose(book = cb)

            // Refreshes every row, because the row that was checked before has to lose its tick as
            // well.
            notifyDataSetChanged()
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SingleBookViewHolder {
        val mView = ViewAnimUtils.inflateForHolder(parent, R.layout.listitem_book_choose_single)
        return SingleBookViewHolder(mView)
    }

}

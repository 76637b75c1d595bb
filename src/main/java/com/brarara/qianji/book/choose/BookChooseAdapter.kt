/*
 * Lists books in a RecyclerView and reports the tapped book to an optional ChooseCallback. Rows
 * are inflated from the choose layout and filled through BookViewHolder with its checkbox left
 * hidden.
 */
package com.brarara.qianji.book.choose

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.ui.dialog.ViewAnimUtils
import com.brarara.qianji.R
import com.brarara.qianji.data.model.Book

class BookChooseAdapter(dataList: ArrayList<Book>, callback: ChooseCallback?) :
    RecyclerView.Adapter<BookViewHolder>() {

    interface ChooseCallback {
        fun onChoose(book: Book)
    }

    private var callback: ChooseCallback? = callback
    private val books: ArrayList<Book> = dataList

    override fun getItemCount() = books.size

    override fun onBindViewHolder(holder: BookViewHolder, position: Int) {
        val book = books[position]
        holder.bind(book)
        holder.itemView.setOnClickListener {
            // The position is read when the click happens, not captured at bind time. A row that
            // has moved therefore reports the book now at its place, and NO_POSITION drops the
            // click.
            val pos = holder.getAdapterPosition()
            if (pos != RecyclerView.NO_POSITION) this.callback?.onChoose(book = books[pos])
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BookViewHolder {
        val mView = ViewAnimUtils.inflateForHolder(parent, R.layout.listitem_book_choose)
        return BookViewHolder(mView, false)
    }

}

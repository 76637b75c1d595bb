/*
 * Feeds a bill image grid from a flat row list the caller builds, with month headers and image
 * cells as two view types. Header taps pass the month key to onMonthClick and image taps pass the
 * bill image item to onItemClick. The adapter itself only shows a header's collapsed flag as an
 * arrow; which rows follow each header comes entirely from submitRows.
 */
package com.brarara.qianji.bill.imagegallery

import android.content.Context
import android.graphics.Canvas
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView
import app.ui.dialog.ViewAnimUtils
import com.bumptech.glide.Glide
import rd.BillImageItem

/** Gallery rows: a month header (view type 0) spanning the grid, then that month's images (view type 1). */
class BillImageGalleryAdapter(
    val onItemClick: (BillImageItem) -> Unit,
    val onMonthClick: (String) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    sealed class Row {
        data class Month(val monthKey: String, val title: String, val collapsed: Boolean) : Row()
        data class Item(val item: BillImageItem) : Row()
    }

    private val rows = ArrayList<Row>()

    /**
     * Replaces every row and redraws the whole list; the rows are copied, so the caller's list can
     * change afterwards without affecting it.
     */
    fun submitRows(newRows: List<Row>) {
        rows.clear()
        rows.addAll(newRows)
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = rows.size

    /**
     * Types 0 and 1 must match the branches in onCreateViewHolder.
     */
    override fun getItemViewType(position: Int): Int = if (rows[position] is Row.Month) 0 else 1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val density = parent.resources.displayMetrics.density
        val view = if (viewType == 0) {
            TextView(parent.context).apply {
                val pad = (12 * density).toInt()
                setPadding(pad, pad, pad, pad / 2)
            }
        } else {
            ImageCell(parent.context).apply {
                scaleType = ImageView.ScaleType.CENTER_CROP
                // Taking a third of the list's width as height gives square cells in three
                // columns, e.g. a 1080 px wide list makes 360 px tall cells.
                layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, parent.width / 3)
            }
        }
        return object : RecyclerView.ViewHolder(view) {}
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (val row = rows[position]) {
            is Row.Month -> {
                (holder.itemView as TextView).text = (if (row.collapsed) "▸ " else "▾ ") + row.title
                holder.itemView.setOnClickListener { onMonthClick(row.monthKey) }
            }
            is Row.Item -> {
                val cell = holder.itemView as ImageCell
                cell.amountText = ViewAnimUtils.formatMoneyWithCurrencySymbol(row.item.amount, row.item.currencySymbol)
                // Glide ties the load to the cell, and a new load into a reused cell replaces the
                // earlier request, so a recycled cell does not keep a previous bill's image.
                Glide.with(cell).load(row.item.imageUrl).into(cell)
                cell.setOnClickListener { onItemClick(row.item) }
            }
        }
    }

    /** An image cell with the bill's amount drawn on a pill in its bottom-right corner. */
    class ImageCell(context: Context) : AppCompatImageView(context) {
        private val pill = BillImageAmountPill(context)
        var amountText: String = ""

        override fun onDraw(canvas: Canvas) {
            super.onDraw(canvas)
            // The pill is drawn over the image after super.onDraw and is skipped for an empty
            // amount or a cell narrower than the pill's minimum width.
            if (amountText.isNotEmpty() && width >= pill.minCellWidth) {
                pill.draw(canvas, width.toFloat(), height.toFloat(), width.toFloat(), amountText)
            }
        }
    }
}

/*
 * Draws the parts the widgets share. It tints the background mask, works out a widget's size in
 * pixels, and renders bar and heat-map charts into bitmaps that RemoteViews can show as images.
 * The updaters call sizePx first and pass that size to the chart functions.
 */
package com.brarara.qianji.appwidget.base

import android.appwidget.AppWidgetManager
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.widget.RemoteViews
import com.brarara.qianji.R
import com.brarara.qianji.widget.WidgetConfigs

/** Shared drawing of the widgets: the tinted background and the charts drawn as bitmaps. */
object WidgetViews {

    /** The background mask in the config's colour, alpha and corner style. */
    @JvmStatic
    fun applyBackground(views: RemoteViews, config: WidgetConfigs) {
        // RemoteViews invokes setters by method name, so the mask's image, colour filter and alpha
        // are each set through setInt.
        views.setInt(R.id.img_mask, "setImageResource", if (config.isRound) R.drawable.mask_round else R.drawable.mask_normal)
        views.setInt(R.id.img_mask, "setColorFilter", config.bgColor)
        views.setInt(R.id.img_mask, "setAlpha", config.alpha)
    }

    /** The widget's current size in pixels, from its options; [defaultDp] when the launcher gives none. */
    @JvmStatic
    fun sizePx(context: Context, manager: AppWidgetManager, widgetId: Int, defaultDp: IntArray): IntArray {
        val options = manager.getAppWidgetOptions(widgetId)
        // Width is read from the minimum option and height from the maximum, both in dp. A missing
        // bundle or a 0 falls back to defaultDp. For example, 110 dp at density 2.75 becomes 302
        // px.
        val w = options?.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH) ?: 0
        val h = options?.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT) ?: 0
        val density = context.resources.displayMetrics.density
        return intArrayOf(
            ((if (w > 0) w else defaultDp[0]) * density).toInt(),
            ((if (h > 0) h else defaultDp[1]) * density).toInt()
        )
    }

    /** One bar per value, scaled to the largest, with its label below. */
    @JvmStatic
    fun barChart(values: DoubleArray, labels: Array<String>, width: Int, height: Int, barColor: Int, textColor: Int): Bitmap {
        // Bitmap.createBitmap rejects sizes of 0, so each side is at least 1 px. An empty value
        // array returns this blank bitmap.
        val bitmap = Bitmap.createBitmap(width.coerceAtLeast(1), height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        if (values.isEmpty()) return bitmap
        val canvas = Canvas(bitmap)
        val text = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = textColor; textSize = height / 9f; textAlign = Paint.Align.CENTER }
        val bar = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = barColor }
        // Labels take a bottom band 1.4 times the text size. Bars grow upward from its top edge.
        val labelHeight = text.textSize * 1.4f
        // If the largest value is 0 or less, the divisor is 1. An all-empty chart then draws
        // zero-height bars instead of dividing by 0.
        val max = values.maxOrNull()?.takeIf { it > 0 } ?: 1.0
        // Each value gets an equal slot, and its bar fills the middle 60%. For example, width 700
        // with 7 values gives 100 px slots, and the first bar runs from 20 to 80 px.
        val slot = width.toFloat() / values.size
        for (i in values.indices) {
            val barHeight = ((height - labelHeight) * (values[i] / max)).toFloat()
            val left = slot * i + slot * 0.2f
            val right = slot * (i + 1) - slot * 0.2f
            canvas.drawRoundRect(RectF(left, height - labelHeight - barHeight, right, height - labelHeight), 4f, 4f, bar)
            // labels must hold at least as many entries as values. Each label is centred under its
            // slot.
            canvas.drawText(labels[i], slot * i + slot / 2, height - labelHeight / 4, text)
        }
        return bitmap
    }

    /**
     * Calendar-style grid of the days (7 columns, first day in [firstColumn]); each cell's
     * opacity grows with its share of the largest value, empty days stay faint.
     */
    @JvmStatic
    fun heatmap(values: DoubleArray, firstColumn: Int, width: Int, height: Int, color: Int): Bitmap {
        val bitmap = Bitmap.createBitmap(width.coerceAtLeast(1), height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        // Rows are the ceiling of (leading blanks + days) / 7. For example, firstColumn 2 with 30
        // days gives (2+30+6)/7 = 5 rows.
        val rows = (firstColumn + values.size + 6) / 7
        // Cells are square, sized by whichever of width/7 and height/rows is smaller.
        val cell = minOf(width / 7f, height / rows.coerceAtLeast(1).toFloat())
        val max = values.maxOrNull()?.takeIf { it > 0 } ?: 1.0
        val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        for (i in values.indices) {
            val pos = firstColumn + i
            val share = values[i] / max
            // Alpha runs from 30 for an empty day to 255 for the largest. A share of 0.5 gives 30
            // + 112.5, which truncates to 142.
            paint.color = Color.argb((30 + 225 * share).toInt(), Color.red(color), Color.green(color), Color.blue(color))
            // pos counts from the grid's first cell, so its column is pos mod 7 and its row is pos
            // / 7. Each cell is inset by 2 px to leave a gap.
            val x = (pos % 7) * cell
            val y = (pos / 7) * cell
            canvas.drawRoundRect(RectF(x + 2, y + 2, x + cell - 2, y + cell - 2), 4f, 4f, paint)
        }
        return bitmap
    }
}

/*
 * Draws a rounded, translucent label with white text, pinned to a given bottom-right point on a
 * canvas. Paints, sizes and one reused rectangle are set up once, so each draw only shortens the
 * text, measures it and fits the background around it. Draw overwrites both paint alphas, so every
 * call sets its own fade.
 */
package com.brarara.qianji.bill.imagegallery

import android.content.Context
import android.content.res.Resources
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.text.TextPaint
import android.text.TextUtils
import androidx.core.content.ContextCompat
import com.brarara.qianji.R

internal class BillImageAmountPill(context: Context) {

    private val resources: Resources = context.resources
    private val density = resources.displayMetrics.density
    private val textPaint = TextPaint(Paint.ANTI_ALIAS_FLAG).apply {
        color = ContextCompat.getColor(context, android.R.color.white)
        textSize = resources.getDimension(R.dimen.page_text_normal_size)
    }
    private val backgroundColor = ContextCompat.getColor(context, R.color.black_55_for_show)
    private val backgroundPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = backgroundColor
    }
    private val cornerRadius = resources.getDimension(R.dimen.radius_page_item)
    private val horizontalPadding = 2 * density
    private val verticalPadding = 2 * density
    private val textHorizontalInset = 6 * density
    private val rect = RectF()

    val minCellWidth: Float = 72 * density

    fun draw(canvas: Canvas, right: Float, bottom: Float, maxWidth: Float, text: String, alpha: Int = 255) {
        // Space for text is the width minus both paddings and both insets: at density 2 that is 32
        // px, so a maxWidth of 30 draws nothing.
        val textAreaWidth = maxWidth - horizontalPadding * 2 - textHorizontalInset * 2
        if (textAreaWidth <= 0f) return

        textPaint.alpha = alpha
        // Scale the background's own alpha by the requested alpha
        backgroundPaint.alpha = Color.alpha(backgroundColor) * alpha / 255

        val clippedText = TextUtils.ellipsize(text, textPaint, textAreaWidth, TextUtils.TruncateAt.END)
        val textWidth = textPaint.measureText(clippedText, 0, clippedText.length)
        val fontMetrics = textPaint.fontMetrics
        val textHeight = fontMetrics.descent - fontMetrics.ascent

        // The box is two insets wider than the text and two vertical paddings taller.
        // horizontalPadding sets it in from both the right and bottom edges.
        rect.set(
            right - horizontalPadding - textHorizontalInset * 2 - textWidth,
            bottom - horizontalPadding - verticalPadding * 2 - textHeight,
            right - horizontalPadding,
            bottom - horizontalPadding,
        )

        canvas.drawRoundRect(rect, cornerRadius, cornerRadius, backgroundPaint)
        canvas.drawText(
            clippedText,
            0,
            clippedText.length,
            rect.left + textHorizontalInset,
            rect.top + verticalPadding - fontMetrics.ascent,
            textPaint,
        )
    }
}

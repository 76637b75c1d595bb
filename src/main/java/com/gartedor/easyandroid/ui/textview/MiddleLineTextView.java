package com.gartedor.easyandroid.ui.textview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A text view that can draw a line through the middle of its text, as for a struck-out title.
 */
public class MiddleLineTextView extends AppCompatTextView {

    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean drawLine;
    private boolean textWidthOnly = true;
    private float lineTextSize;

    public MiddleLineTextView(Context context) {
        super(context);
    }

    public MiddleLineTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MiddleLineTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * drawLine turns the line on; textWidthOnly keeps it to the text's width (else the view's);
     * textSize (px) places it at the middle of text of that size; lineColor colours it.
     */
    public void setParams(boolean drawLine, boolean textWidthOnly, float textSize, int lineColor) {
        this.drawLine = drawLine;
        this.textWidthOnly = textWidthOnly;
        this.lineTextSize = textSize;
        linePaint.setColor(lineColor);
        invalidate();
    }

    public void setDrawLine(boolean drawLine) {
        this.drawLine = drawLine;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!drawLine || getLayout() == null) {
            return;
        }
        float size = lineTextSize > 0 ? lineTextSize : getTextSize();
        float y = getTotalPaddingTop() + getLayout().getLineBaseline(0) - size * 0.35f;
        float left = getTotalPaddingLeft();
        float right = textWidthOnly ? left + getLayout().getLineWidth(0) : getWidth() - getTotalPaddingRight();
        linePaint.setStrokeWidth(Math.max(1f, getResources().getDisplayMetrics().density));
        canvas.drawLine(left, y, right, y, linePaint);
    }
}

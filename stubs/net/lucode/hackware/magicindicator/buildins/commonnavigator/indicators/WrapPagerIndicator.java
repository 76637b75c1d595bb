/*
 * Stand-in for MagicIndicator (com.github.hackware1993:MagicIndicator, served by no registry).
 * Fills a rounded box around the selected title's text, wider and taller than the text by the
 * horizontal and vertical padding.
 */
package net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;
import android.widget.TextView;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;

public class WrapPagerIndicator extends View implements IPagerIndicator {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF box = new RectF();
    /**
     * Both paddings stay 0 until set; the library's indicator starts at 10dp horizontal and 6dp
     * vertical.
     */
    private int horizontalPadding;
    private int verticalPadding;
    private View title;

    public WrapPagerIndicator(Context context) {
        super(context);
    }

    public void setFillColor(int fillColor) {
        paint.setColor(fillColor);
    }

    public void setHorizontalPadding(int horizontalPadding) {
        this.horizontalPadding = horizontalPadding;
    }

    public void setVerticalPadding(int verticalPadding) {
        this.verticalPadding = verticalPadding;
    }

    @Override
    public void onTitleSelected(View title) {
        this.title = title;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (title == null || title.getWidth() == 0) {
            return;
        }
        float textWidth = title.getWidth();
        float textHeight = title.getHeight();
        if (title instanceof TextView) {
            TextView text = (TextView) title;
            Paint.FontMetrics metrics = text.getPaint().getFontMetrics();
            textWidth = text.getPaint().measureText(text.getText().toString());
            textHeight = metrics.descent - metrics.ascent;
        }
        float cx = title.getLeft() + title.getWidth() / 2f;
        float cy = title.getTop() + title.getHeight() / 2f;
        box.set(cx - textWidth / 2 - horizontalPadding, cy - textHeight / 2 - verticalPadding,
                cx + textWidth / 2 + horizontalPadding, cy + textHeight / 2 + verticalPadding);
        // The radius is half the box height, which is only the library's default; there it can be
        // set.
        canvas.drawRoundRect(box, box.height() / 2, box.height() / 2, paint);
    }
}

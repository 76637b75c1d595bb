/*
 * Draws a filled, anti-aliased circle of one color, centered in the view, with a diameter equal to
 * the view's shorter side. Every background set on the view is replaced with null, so only the
 * circle is painted. setColor stores the new color and invalidates the view so that the next draw
 * uses it.
 */
package com.gartedor.free2017.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.RequiresApi;

public class CircleView extends View {
    private int color = 0xff0000ff;

    private Paint paint = null;

    public CircleView(Context context) {
        super(context);
    }

    public CircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public CircleView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Both background setters pass null up, so a background from XML or code is discarded and
     * nothing is drawn behind the circle.
     */
    @Override
    public void setBackgroundDrawable(Drawable background) {
        super.setBackgroundDrawable(null);
    }

    @Override
    public void setBackground(Drawable background) {
        super.setBackground(null);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);


        // The Paint is created on the first draw and reused afterwards; only its color is
        // refreshed on each draw.
        if (paint == null) {
            paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setStyle(Paint.Style.FILL);
        }

        paint.setColor(color);

        // These are integer divisions: in a 101 by 60 view the center is (50, 30) and the radius
        // is 30.
        canvas.drawCircle(
                getWidth()/2,
                getHeight()/2,
                Math.min(getWidth(), getHeight())/2,
                paint
        );
    }

    public void setColor(int color) {
        this.color = color;
        invalidate();
    }
}

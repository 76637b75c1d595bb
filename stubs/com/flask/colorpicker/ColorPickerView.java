/*
 * Stand-in for the colour picker com.github.QuadFlask:colorpicker (served by no registry). Instead
 * of a colour wheel it offers a plain palette: twelve hues in a light and a dark shade, and six
 * greys, drawn as round swatches six to a row. A tap selects a swatch, rings it and reports its
 * colour to every listener.
 */
package com.flask.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class ColorPickerView extends View {
    private static final int COLUMNS = 6;

    private final int[] palette = new int[30];
    private final List<OnColorSelectedListener> listeners = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int selectedColor = Color.WHITE;

    public ColorPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        for (int i = 0; i < 12; i++) {
            palette[i] = Color.HSVToColor(new float[]{i * 30f, 0.7f, 0.95f});
            palette[12 + i] = Color.HSVToColor(new float[]{i * 30f, 0.9f, 0.6f});
        }
        for (int i = 0; i < 6; i++) {
            palette[24 + i] = Color.HSVToColor(new float[]{0f, 0f, 1f - i / 5f});
        }
        paint.setStrokeWidth(3 * context.getResources().getDisplayMetrics().density);
    }

    public void addOnColorSelectedListener(OnColorSelectedListener listener) {
        listeners.add(listener);
    }

    public int getSelectedColor() {
        return selectedColor;
    }

    /** Selects the colour without telling the listeners; the flag is the callers' form only. */
    public void setColor(int color, boolean updateText) {
        selectedColor = color;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int rows = palette.length / COLUMNS;
        setMeasuredDimension(width, resolveSize(width / COLUMNS * rows, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cell = getWidth() / (float) COLUMNS;
        for (int i = 0; i < palette.length; i++) {
            float cx = (i % COLUMNS + 0.5f) * cell;
            float cy = (i / COLUMNS + 0.5f) * cell;
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(palette[i]);
            canvas.drawCircle(cx, cy, cell * 0.35f, paint);
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(palette[i] == selectedColor ? Color.DKGRAY : Color.LTGRAY);
            canvas.drawCircle(cx, cy, cell * (palette[i] == selectedColor ? 0.45f : 0.35f), paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only a finished tap selects a colour here, while the library's wheel follows the finger
        // on down and move and reports the colour on release.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            float cell = getWidth() / (float) COLUMNS;
            int index = (int) (event.getY() / cell) * COLUMNS + (int) (event.getX() / cell);
            if (event.getX() >= 0 && event.getY() >= 0 && event.getX() < getWidth() && index < palette.length) {
                selectedColor = palette[index];
                invalidate();
                for (OnColorSelectedListener listener : listeners) {
                    listener.onColorSelected(selectedColor);
                }
            }
        }
        return true;
    }
}

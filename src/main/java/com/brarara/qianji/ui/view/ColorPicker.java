/*
 * Container that wraps a ColorPickerView child with id colorPickerView and re-exposes it.
 * getSelectedColor and setColor delegate to that child, and selections are forwarded to one
 * optional listener. The child is found in onFinishInflate, so this view must come from XML and
 * the delegating methods need inflation to have finished.
 */
package com.brarara.qianji.ui.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.OnColorSelectedListener;
import com.brarara.qianji.R;

/**
 * 颜色选择器
 *
 */
public class ColorPicker extends LinearLayout {

    private ColorPickerView pickerView;
    private OnColorSelectedListener colorSelectedListener;

    public ColorPicker(Context context) {
        super(context);
    }

    public int getSelectedColor() {
        return this.pickerView.getSelectedColor();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        this.pickerView = (ColorPickerView) findViewById(R.id.colorPickerView);
        // The forwarding listener reads the field at each event, so setOnColorSelectedListener
        // works before or after inflation, and a null listener just drops events.
        this.pickerView.addOnColorSelectedListener(new OnColorSelectedListener() {
            public void onColorSelected(int color) {
                if (ColorPicker.this.colorSelectedListener != null) {
                    ColorPicker.this.colorSelectedListener.onColorSelected(color);
                }
            }
        });
    }

    public void setColor(int color) {
        this.pickerView.setColor(color, true);
    }

    public void setOnColorSelectedListener(OnColorSelectedListener onColorSelectedListener) {
        // Replaces any previous listener; only one is kept.
        this.colorSelectedListener = onColorSelectedListener;
    }

    public ColorPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ColorPicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ColorPicker(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
}

/*
 * Image view whose height follows its width by a set ratio and which tints its drawable by
 * multiplying it with an overlay color. The tint is reapplied when a drawable is set or the color
 * changes; a color of 0 means no tint.
 */
package com.brarara.qianji.ui.base.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

import com.brarara.qianji.R;

import kotlin.jvm.internal.Intrinsics;

public final class RatioImageView extends AppCompatImageView {

    public float ratio;

    /**
     * Multiply tint color; 0 disables tinting.
     */
    public int overlayColor;

    public RatioImageView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        Intrinsics.checkNotNullParameter(context, "context");
        loadAttributes(attributeSet);
    }

    private final void setupOverLay(Drawable drawable) {
        // A zero color leaves any filter already on the drawable in place; clearOverlayColor
        // removes it.
        if (drawable == null || this.overlayColor == 0) {
            return;
        }
        // mutate() keeps the filter off other views sharing the drawable's state; MULTIPLY scales
        // each channel of the image by the color's.
        drawable.mutate().setColorFilter(new PorterDuffColorFilter(this.overlayColor, PorterDuff.Mode.MULTIPLY));
    }

    public final void clearOverlayColor() {
        this.overlayColor = 0;
        Drawable drawable = getDrawable();
        if (drawable != null) {
            drawable.clearColorFilter();
        }
    }

    public final void loadAttributes(AttributeSet attributeSet) {
        if (attributeSet == null) {
            // With no attributes the ratio stays 0, so measuring is not forced, and this fixed
            // color becomes the overlay, applied when a drawable is next set.
            this.overlayColor = -16711936;
            return;
        }
        Context context = getContext();
        Intrinsics.checkNotNullExpressionValue(context, "getContext(...)");
        int[] RatioImageView = R.styleable.RatioImageView;
        Intrinsics.checkNotNullExpressionValue(RatioImageView, "RatioImageView");
        TypedArray typedArrayObtainStyledAttributes = context.obtainStyledAttributes(attributeSet, RatioImageView, 0, 0);
        this.ratio = typedArrayObtainStyledAttributes.getFloat(1, 1.0f);
        // The fallback is the current field, 0 here, so without the attribute no tint is used.
        this.overlayColor = typedArrayObtainStyledAttributes.getColor(0, this.overlayColor);
        typedArrayObtainStyledAttributes.recycle();
        // Applies the tint to a drawable that may already have been set before the color was read.
        setupOverLay(getDrawable());
    }

    // Height is forced to width / ratio when a positive ratio is set.
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float ratio = this.ratio;
        if (ratio <= 0.0f) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        super.onMeasure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec((int) (View.MeasureSpec.getSize(widthMeasureSpec) / ratio), 1073741824));
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        setupOverLay(drawable);
    }

    public final void setOverlayColor(int color) {
        this.overlayColor = color;
        setupOverLay(getDrawable());
    }

    public final void setRatio(float ratio) {
        if (this.ratio == ratio) {
            return;
        }
        this.ratio = ratio;
        requestLayout();
    }
}

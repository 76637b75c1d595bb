/*
 * Frame layout whose height follows its width by a set ratio and which can clip its children to a
 * rounded rectangle. The constructor reads both values from XML; the setters change them later, a
 * new ratio requesting layout and a new radius rebuilding the outline clip.
 */
package com.brarara.qianji.ui.base.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Outline;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.FrameLayout;

import com.brarara.qianji.R;

import kotlin.jvm.internal.Intrinsics;

public final class RatioFrameLayout extends FrameLayout {

    /**
     * Width divided by height; zero or less leaves measuring to FrameLayout, and it stays 0 when
     * no attributes are given.
     */
    public float ratio;

    /**
     * Clip radius in pixels; 0 means no rounded clip.
     */
    public float cornerRadius;

    public RatioFrameLayout(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        Intrinsics.checkNotNullParameter(context, "context");
        loadAttributes(attributeSet);
    }

    /** Clips the view to a rectangle rounded by the current corner radius. */
    private final class RoundedOutlineProvider extends ViewOutlineProvider {
        public RoundedOutlineProvider() {
        }

        @Override
        public void getOutline(View view, Outline outline) {
            Intrinsics.checkNotNullParameter(view, "view");
            Intrinsics.checkNotNullParameter(outline, "outline");
            outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), RatioFrameLayout.this.cornerRadius);
        }
    }

    public final void loadAttributes(AttributeSet attributeSet) {
        if (attributeSet != null) {
            Context context = getContext();
            Intrinsics.checkNotNullExpressionValue(context, "getContext(...)");
            int[] RatioFrameLayout = R.styleable.RatioFrameLayout;
            Intrinsics.checkNotNullExpressionValue(RatioFrameLayout, "RatioFrameLayout");
            TypedArray typedArrayObtainStyledAttributes = context.obtainStyledAttributes(attributeSet, RatioFrameLayout, 0, 0);
            // Ratio defaults to 1.0 (square) when the attribute is missing; getDimension returns
            // the radius in pixels.
            this.ratio = typedArrayObtainStyledAttributes.getFloat(1, 1.0f);
            this.cornerRadius = typedArrayObtainStyledAttributes.getDimension(0, 0.0f);
            typedArrayObtainStyledAttributes.recycle();
            // A zero radius skips outline setup, leaving clipping off.
            if (this.cornerRadius > 0.0f) {
                updateOutline();
            }
        }
    }

    public final void updateOutline() {
        if (this.cornerRadius > 0.0f) {
            setOutlineProvider(new RoundedOutlineProvider());
            setClipToOutline(true);
        } else {
            setClipToOutline(false);
        }
        // Makes the view query the provider again, which reads the current cornerRadius.
        invalidateOutline();
    }

    // Height is forced to width / ratio when a positive ratio is set.
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float ratio = this.ratio;
        if (ratio <= 0.0f) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        // Example: width 1080 with ratio 1.5 yields an EXACTLY height of 720; the cast truncates,
        // so 1000 / 3 gives 333.
        super.onMeasure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec((int) (View.MeasureSpec.getSize(widthMeasureSpec) / ratio), 1073741824));
    }

    public final void setCornerRadius(float cornerRadius) {
        if (this.cornerRadius == cornerRadius) {
            return;
        }
        this.cornerRadius = cornerRadius;
        updateOutline();
    }

    public final void setRatio(float ratio) {
        if (this.ratio == ratio) {
            return;
        }
        this.ratio = ratio;
        // Ratio only matters during measuring, so a new layout pass is requested rather than a
        // redraw.
        requestLayout();
    }
}

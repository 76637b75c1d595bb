package com.brarara.qianji.bill.imagegallery;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

/**
 * Draws one drawable scaled into imageRect and clipped to clipRect; both rects are set together
 * through setFrame.
 */
public final class BillImageZoomView extends View {
    public static final RectMath Companion = new RectMath(null);
    public final RectF clipRect;
    public Drawable drawable;
    public final RectF imageRect;

    public static final class RectMath {
        public RectMath() {
        }

        public RectMath(DefaultConstructorMarker marker) {
            this();
        }

        /**
         * Centres a width x height rect on box; for example, box 0,0,100,100 with size 40x20 gives
         * 30,40,70,60.
         */
        public final RectF centerRect(RectF box, float width, float height, RectF out) {
            float left = box.centerX() - (width / 2.0f);
            float top = box.centerY() - (height / 2.0f);
            out.set(left, top, box.centerX() + (width / 2.0f), box.centerY() + (height / 2.0f));
            return out;
        }

        public final RectF containRect(RectF box, int width, int height, RectF out) {
            Intrinsics.checkNotNullParameter(box, "box");
            Intrinsics.checkNotNullParameter(out, "out");
            // The smaller ratio fits the whole image inside box. A 200x100 image in a 100x100 box
            // uses scale 0.5, giving 100x50 with bands above and below. A zero width or height
            // divides by zero.
            float scale = Math.min(box.width() / width, box.height() / height);
            return centerRect(box, width * scale, height * scale, out);
        }

        public final RectF coverRect(RectF box, int width, int height, RectF out) {
            Intrinsics.checkNotNullParameter(box, "box");
            Intrinsics.checkNotNullParameter(out, "out");
            // The larger ratio fills box and overflows on one axis. A 200x100 image in a 100x100
            // box uses scale 1, giving 200x100 centred, which crops the sides.
            float scale = Math.max(box.width() / width, box.height() / height);
            return centerRect(box, width * scale, height * scale, out);
        }

        /**
         * Linear blend per edge, where fraction 0 yields a and 1 yields b; values outside 0..1
         * extrapolate and are not clamped.
         */
        public final RectF lerp(RectF a, RectF b, float fraction, RectF out) {
            Intrinsics.checkNotNullParameter(a, "a");
            Intrinsics.checkNotNullParameter(b, "b");
            Intrinsics.checkNotNullParameter(out, "out");
            out.set(a.left + ((b.left - a.left) * fraction), a.top + ((b.top - a.top) * fraction), a.right + ((b.right - a.right) * fraction), a.bottom + ((b.bottom - a.bottom) * fraction));
            return out;
        }
    }

    public BillImageZoomView(Context context) {
        this(context, null, 2, null);
    }

    public final Drawable getDrawable() {
        return this.drawable;
    }

    @Override // android.view.View
    public void onDraw(Canvas canvas) {
        Intrinsics.checkNotNullParameter(canvas, "canvas");
        Drawable drawable = this.drawable;
        if (drawable != null) {
            int intrinsicWidth = drawable.getIntrinsicWidth();
            int intrinsicHeight = drawable.getIntrinsicHeight();
            // Drawables with no intrinsic size, such as plain colours, cannot be scaled into
            // imageRect, so nothing is drawn; an empty clip would show nothing anyway.
            if (intrinsicWidth <= 0 || intrinsicHeight <= 0 || this.clipRect.isEmpty()) {
                return;
            }
            canvas.save();
            canvas.clipRect(this.clipRect);
            // Translate comes before scale so the offset stays in view pixels while the drawable
            // is drawn in its own intrinsic coordinates.
            canvas.translate(this.imageRect.left, this.imageRect.top);
            canvas.scale(this.imageRect.width() / intrinsicWidth, this.imageRect.height() / intrinsicHeight);
            // Bounds are reset to intrinsic size on every draw because the canvas scale, not the
            // bounds, maps the drawable onto imageRect.
            drawable.setBounds(0, 0, intrinsicWidth, intrinsicHeight);
            drawable.draw(canvas);
            canvas.restore();
        }
    }

    public final void setDrawable(Drawable drawable) {
        this.drawable = drawable;
        invalidate();
    }

    /**
     * Both rects are copied into the view's own instances, so later changes to the caller's rects
     * have no effect.
     */
    public final void setFrame(RectF clip, RectF image) {
        Intrinsics.checkNotNullParameter(clip, "clip");
        Intrinsics.checkNotNullParameter(image, "image");
        this.clipRect.set(clip);
        this.imageRect.set(image);
        invalidate();
    }

    public BillImageZoomView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        Intrinsics.checkNotNullParameter(context, "context");
        this.clipRect = new RectF();
        this.imageRect = new RectF();
    }

    public BillImageZoomView(Context context, AttributeSet attributeSet, int mask, DefaultConstructorMarker marker) {
        this(context, (mask & 2) != 0 ? null : attributeSet);
    }
}

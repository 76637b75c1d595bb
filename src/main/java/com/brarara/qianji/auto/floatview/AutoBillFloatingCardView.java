package com.brarara.qianji.auto.floatview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.brarara.qianji.R;
import com.google.android.material.card.MaterialCardView;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

/**
 * Card whose measured width never exceeds maxWidth, read once from a dimension resource at
 * construction.
 */
public final class AutoBillFloatingCardView extends MaterialCardView {
    public final int maxWidth;

    public AutoBillFloatingCardView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        Intrinsics.checkNotNullParameter(context, "context");
        this.maxWidth = getResources().getDimensionPixelSize(R.dimen.auto_bill_card_max_width);
    }

    public AutoBillFloatingCardView(Context context, AttributeSet attributeSet, int defStyleAttr, int mask, DefaultConstructorMarker marker) {
        // Bit 2 of mask drops the attribute set and bit 4 swaps in the default style attribute, so
        // the shorter constructors can pass placeholder values.
        this(context, (mask & 2) != 0 ? null : attributeSet, (mask & 4) != 0 ? com.brarara.qianji.R.attr.materialCardViewStyle : defStyleAttr);
    }

    public AutoBillFloatingCardView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0, 4, null);
    }

    public AutoBillFloatingCardView(Context context) {
        this(context, null, 0, 6, null);
    }

    @Override // android.view.View
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int measureSpec;
        int size = View.MeasureSpec.getSize(widthMeasureSpec);
        int limit = this.maxWidth;
        if (size > limit) {
            // Only a parent offer wider than maxWidth is replaced, and then with an EXACTLY spec
            // at the limit; narrower offers pass through with their original mode.
            measureSpec = View.MeasureSpec.makeMeasureSpec(limit, 1073741824);
        } else {
            measureSpec = widthMeasureSpec;
        }
        super.onMeasure(measureSpec, heightMeasureSpec);
    }
}

/*
 * Stand-in for PageIndicatorView (com.romandanylyk:pageindicatorview:1.0.3, served by no registry).
 * A plain row of dots, one per page of the ViewPager it is given, the current page's dot darker.
 * It follows page changes, and with a dynamic count also changes of the adapter's page count.
 */
package com.rd;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

public class PageIndicatorView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;
    private final float spacing;
    private int count;
    private int selected;
    private boolean dynamicCount;
    private ViewPager viewPager;
    private PagerAdapter observedAdapter;

    private final DataSetObserver countObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            updateCount();
        }
    };

    public PageIndicatorView(Context context) {
        this(context, null);
    }

    public PageIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        // The dots are a fixed 3dp and grey here, with no animation and no XML attributes read;
        // the library defaults to a 6dp radius and takes sizes and colours from its attributes.
        radius = 3 * density;
        spacing = 8 * density;
    }

    public void setDynamicCount(boolean dynamicCount) {
        this.dynamicCount = dynamicCount;
        observeAdapter();
    }

    public void setViewPager(ViewPager pager) {
        this.viewPager = pager;
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selected = position;
                invalidate();
            }
        });
        selected = pager.getCurrentItem();
        observeAdapter();
    }

    private void observeAdapter() {
        PagerAdapter adapter = viewPager == null ? null : viewPager.getAdapter();
        if (observedAdapter != null) {
            observedAdapter.unregisterDataSetObserver(countObserver);
            observedAdapter = null;
        }
        if (dynamicCount && adapter != null) {
            adapter.registerDataSetObserver(countObserver);
            observedAdapter = adapter;
        }
        updateCount();
    }

    /**
     * Visibility never changes here, while the library by default hides the view when the count is
     * 1 or less.
     */
    private void updateCount() {
        PagerAdapter adapter = viewPager == null ? null : viewPager.getAdapter();
        count = adapter == null ? 0 : adapter.getCount();
        selected = viewPager == null ? 0 : viewPager.getCurrentItem();
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = Math.round(count * 2 * radius + Math.max(0, count - 1) * spacing) + getPaddingLeft() + getPaddingRight();
        int height = Math.round(2 * radius) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float rowWidth = count * 2 * radius + Math.max(0, count - 1) * spacing;
        float x = (getWidth() - rowWidth) / 2 + radius;
        float y = getHeight() / 2f;
        for (int i = 0; i < count; i++) {
            paint.setColor(i == selected ? 0xFF757575 : 0xFFD6D6D6);
            canvas.drawCircle(x, y, radius, paint);
            x += 2 * radius + spacing;
        }
    }
}

// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart, not served by any reachable registry):
// the base chart view: holds the data, highlights and listeners, handles touches, draws a "no data" text, the
// chart (through its subclass and renderer), the legend and the marker of each highlighted value.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.IMarker;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;
import com.github.mikephil.charting.interfaces.datasets.IPieDataSet;
import com.github.mikephil.charting.listener.ChartTouchListener;
import com.github.mikephil.charting.listener.OnChartGestureListener;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.renderer.DataRenderer;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.util.ArrayList;
import java.util.List;

public abstract class Chart<T extends ChartData<? extends IDataSet<? extends Entry>>> extends ViewGroup {

    protected T mData;
    protected DataRenderer mRenderer;
    protected final ViewPortHandler mViewPortHandler = new ViewPortHandler();
    protected final ChartAnimator mAnimator;
    protected IMarker mMarker;
    protected Highlight[] mIndicesToHighlight;
    protected float mExtraLeftOffset;
    protected float mExtraTopOffset;
    protected float mExtraRightOffset;
    protected float mExtraBottomOffset;
    private final Legend mLegend = new Legend();
    private final ChartTouchListener mChartTouchListener;
    private final Paint mInfoPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mLegendPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean mDrawMarkers = true;
    private String mNoDataText = "No chart data available.";
    private OnChartValueSelectedListener mSelectionListener;
    private OnChartGestureListener mGestureListener;

    public Chart(Context context) {
        this(context, null);
    }

    public Chart(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public Chart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setWillNotDraw(false);
        mAnimator = new ChartAnimator(animation -> postInvalidate());
        mChartTouchListener = new ChartTouchListener(this);
        mInfoPaint.setColor(Color.rgb(247, 189, 51));
        mInfoPaint.setTextAlign(Paint.Align.CENTER);
        mInfoPaint.setTextSize(Utils.convertDpToPixel(12f));
    }

    public void setData(T data) {
        mData = data;
        mIndicesToHighlight = null;
        invalidate();
    }

    public T getData() {
        return mData;
    }

    /** Removes the data; the chart then shows the no-data text. */
    public void clear() {
        mData = null;
        mIndicesToHighlight = null;
        invalidate();
    }

    public void setRenderer(DataRenderer renderer) {
        if (renderer != null) {
            mRenderer = renderer;
        }
    }

    public ChartAnimator getAnimator() {
        return mAnimator;
    }

    public void animateXY(int durationMillisX, int durationMillisY) {
        mAnimator.animateXY(durationMillisX, durationMillisY);
    }

    public ViewPortHandler getViewPortHandler() {
        return mViewPortHandler;
    }

    public Legend getLegend() {
        return mLegend;
    }

    /** Descriptions are not drawn here; the app only ever removes the chart's description. */
    public void setDescription(Description description) {
    }

    public void setNoDataText(String text) {
        mNoDataText = text;
    }

    public void setDrawMarkers(boolean enabled) {
        mDrawMarkers = enabled;
    }

    public boolean isDrawMarkersEnabled() {
        return mDrawMarkers;
    }

    public void setMarker(IMarker marker) {
        mMarker = marker;
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
        mSelectionListener = listener;
    }

    public void setOnChartGestureListener(OnChartGestureListener listener) {
        mGestureListener = listener;
    }

    public OnChartGestureListener getOnChartGestureListener() {
        return mGestureListener;
    }

    /** Extra space around the content, in dp. */
    public void setExtraOffsets(float left, float top, float right, float bottom) {
        mExtraLeftOffset = Utils.convertDpToPixel(left);
        mExtraTopOffset = Utils.convertDpToPixel(top);
        mExtraRightOffset = Utils.convertDpToPixel(right);
        mExtraBottomOffset = Utils.convertDpToPixel(bottom);
    }

    public boolean valuesToHighlight() {
        return mIndicesToHighlight != null && mIndicesToHighlight.length > 0 && mIndicesToHighlight[0] != null;
    }

    public Highlight[] getHighlighted() {
        return mIndicesToHighlight;
    }

    public void highlightValues(Highlight[] highlights) {
        mIndicesToHighlight = highlights;
        invalidate();
    }

    /** Highlights one value, or clears the highlight for null, without telling the listener. */
    public void highlightValue(Highlight highlight) {
        highlightValue(highlight, false);
    }

    public void highlightValue(Highlight highlight, boolean callListener) {
        Entry entry = highlight == null || mData == null ? null : mData.getEntryForHighlight(highlight);
        mIndicesToHighlight = entry == null ? null : new Highlight[] {highlight};
        if (callListener && mSelectionListener != null) {
            if (entry == null) {
                mSelectionListener.onNothingSelected();
            } else {
                mSelectionListener.onValueSelected(entry, highlight);
            }
        }
        invalidate();
    }

    /** The value under a touch point, or null. */
    public abstract Highlight getHighlightByTouchPoint(float x, float y);

    /** Lays out the content rectangle and whatever the drawing needs, from the data. */
    protected abstract void calculateOffsets();

    /** Draws the data, highlights, values and any axes. */
    protected abstract void drawChart(Canvas canvas);

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mData == null) {
            return super.onTouchEvent(event);
        }
        return mChartTouchListener.onTouch(this, event);
    }

    /**
     * Child views get no layout in this stub, unlike MPAndroidChart, which lays each child out
     * over the chart's full bounds.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Data with no entries also shows the no-data text here, unlike MPAndroidChart, which
        // shows that text only when the data is null.
        if (mData == null || mData.getEntryCount() == 0) {
            if (!TextUtils.isEmpty(mNoDataText)) {
                canvas.drawText(mNoDataText, getWidth() / 2f, getHeight() / 2f, mInfoPaint);
            }
            return;
        }
        mViewPortHandler.setChartDimens(getWidth(), getHeight());
        calculateOffsets();
        drawChart(canvas);
        drawLegend(canvas);
        drawMarkers(canvas);
    }

    /** Draws the marker at each highlighted value that lies inside the content. */
    protected void drawMarkers(Canvas canvas) {
        if (mMarker == null || !mDrawMarkers || !valuesToHighlight()) {
            return;
        }
        for (Highlight highlight : mIndicesToHighlight) {
            Entry entry = mData.getEntryForHighlight(highlight);
            // Only the x position is tested against the content here, so a marker whose value lies
            // above or below the content is still drawn. MPAndroidChart skips a marker whose point
            // falls outside the content in either direction.
            if (entry == null || !mViewPortHandler.isInBoundsX(highlight.getDrawX())) {
                continue;
            }
            mMarker.refreshContent(entry, highlight);
            mMarker.draw(canvas, highlight.getDrawX(), highlight.getDrawY());
        }
    }

    /** Legend rows: one per data set, or one per slice for a pie. */
    private void collectLegendEntries(List<String> labels, List<Integer> colors) {
        for (IDataSet<?> set : mData.getDataSets()) {
            if (set instanceof IPieDataSet) {
                for (int i = 0; i < set.getEntryCount(); i++) {
                    labels.add(((IPieDataSet) set).getEntryForIndex(i).getLabel());
                    colors.add(set.getColor(i));
                }
            } else if (!TextUtils.isEmpty(set.getLabel())) {
                labels.add(set.getLabel());
                colors.add(set.getColor());
            }
        }
    }

    private float[] legendSize(List<String> labels) {
        mLegendPaint.setTextSize(mLegend.getTextSize());
        float box = mLegend.getTextSize();
        float gap = Utils.convertDpToPixel(6f);
        float lineHeight = mLegendPaint.getFontSpacing();
        boolean horizontal = mLegend.getOrientation() == Legend.LegendOrientation.HORIZONTAL;
        float width = 0f;
        for (String label : labels) {
            float itemWidth = box + gap / 2f + mLegendPaint.measureText(label == null ? "" : label);
            width = horizontal ? width + itemWidth + gap : Math.max(width, itemWidth);
        }
        if (horizontal && !labels.isEmpty()) {
            width -= gap;
        }
        return new float[] {width, horizontal ? lineHeight : lineHeight * labels.size()};
    }

    /** Height the legend takes at the top or the bottom of the chart, with its margin. */
    protected float legendSpace(Legend.LegendVerticalAlignment where) {
        if (!mLegend.isEnabled() || mLegend.getVerticalAlignment() != where || mData == null) {
            return 0f;
        }
        List<String> labels = new ArrayList<>();
        collectLegendEntries(labels, new ArrayList<>());
        return labels.isEmpty() ? 0f : legendSize(labels)[1] + Utils.convertDpToPixel(5f);
    }

    protected void drawLegend(Canvas canvas) {
        if (!mLegend.isEnabled()) {
            return;
        }
        List<String> labels = new ArrayList<>();
        List<Integer> colors = new ArrayList<>();
        collectLegendEntries(labels, colors);
        if (labels.isEmpty()) {
            return;
        }
        float[] size = legendSize(labels);
        float margin = Utils.convertDpToPixel(5f);
        float box = mLegend.getTextSize();
        float gap = Utils.convertDpToPixel(6f);
        float lineHeight = mLegendPaint.getFontSpacing();
        float left;
        switch (mLegend.getHorizontalAlignment()) {
            case LEFT:
                left = margin;
                break;
            case CENTER:
                left = (getWidth() - size[0]) / 2f;
                break;
            default:
                left = getWidth() - margin - size[0];
                break;
        }
        float top;
        switch (mLegend.getVerticalAlignment()) {
            case TOP:
                top = margin;
                break;
            case CENTER:
                top = (getHeight() - size[1]) / 2f;
                break;
            default:
                top = getHeight() - margin - size[1];
                break;
        }
        float x = left;
        float y = top;
        for (int i = 0; i < labels.size(); i++) {
            String label = labels.get(i) == null ? "" : labels.get(i);
            mLegendPaint.setColor(colors.get(i));
            // Each legend form is a filled square as wide as the legend text size here.
            // MPAndroidChart sizes forms by the legend's own form size, 8 dp by default.
            canvas.drawRect(x, y + (lineHeight - box) / 2f, x + box, y + (lineHeight + box) / 2f, mLegendPaint);
            mLegendPaint.setColor(mLegend.getTextColor());
            canvas.drawText(label, x + box + gap / 2f, y - mLegendPaint.ascent(), mLegendPaint);
            if (mLegend.getOrientation() == Legend.LegendOrientation.HORIZONTAL) {
                x += box + gap / 2f + mLegendPaint.measureText(label) + gap;
            } else {
                y += lineHeight;
            }
        }
    }
}

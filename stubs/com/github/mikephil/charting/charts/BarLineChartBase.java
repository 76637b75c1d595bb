// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart, not served by any reachable registry):
// a chart with an x axis and left/right y axes: computes the axis ranges from the data (or from the visible part
// when auto-scaling a zoomed chart), lays out the content, and draws grid, axis lines, limit lines and labels
// around the renderer's data.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.Utils;

public abstract class BarLineChartBase<T extends ChartData<? extends IDataSet<? extends Entry>>> extends Chart<T> {

    protected final XAxis mXAxis = new XAxis();
    protected final YAxis mAxisLeft = new YAxis(YAxis.AxisDependency.LEFT);
    protected final YAxis mAxisRight = new YAxis(YAxis.AxisDependency.RIGHT);
    private final Transformer mTransformer = new Transformer(mViewPortHandler);
    private final Paint mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean mScaleEnabled = true;
    private boolean mAutoScaleMinMaxEnabled;

    public BarLineChartBase(Context context) {
        super(context);
    }

    public BarLineChartBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BarLineChartBase(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public XAxis getXAxis() {
        return mXAxis;
    }

    public YAxis getAxisLeft() {
        return mAxisLeft;
    }

    public YAxis getAxisRight() {
        return mAxisRight;
    }

    /** Both y axes show the same range, so they share one transformer. */
    public Transformer getTransformer(YAxis.AxisDependency which) {
        return mTransformer;
    }

    /** Pinch zoom and, once zoomed, dragging. */
    public void setScaleEnabled(boolean enabled) {
        mScaleEnabled = enabled;
    }

    public boolean isScaleEnabled() {
        return mScaleEnabled;
    }

    /** When zoomed in, fits the y range to the values in view. */
    public void setAutoScaleMinMaxEnabled(boolean enabled) {
        mAutoScaleMinMaxEnabled = enabled;
    }

    /** Room left of the first and right of the last x value. */
    protected float getXPadding() {
        return 0f;
    }

    private float[] yRange() {
        float min = Float.MAX_VALUE;
        float max = -Float.MAX_VALUE;
        float scaleX = mViewPortHandler.getScaleX();
        if (mAutoScaleMinMaxEnabled && scaleX > 1f && mViewPortHandler.contentWidth() > 0f) {
            float width = mViewPortHandler.contentWidth();
            float transX = mViewPortHandler.getTransX();
            float from = mXAxis.getAxisMinimum() + (-transX / scaleX) / width * mXAxis.getAxisRange();
            float to = mXAxis.getAxisMinimum() + ((width - transX) / scaleX) / width * mXAxis.getAxisRange();
            for (IDataSet<?> set : mData.getDataSets()) {
                for (int i = 0; i < set.getEntryCount(); i++) {
                    Entry entry = set.getEntryForIndex(i);
                    if (entry.getX() >= from && entry.getX() <= to) {
                        min = Math.min(min, entry.getY());
                        max = Math.max(max, entry.getY());
                    }
                }
            }
        }
        if (min > max) {
            min = mData.getYMin();
            max = mData.getYMax();
        }
        return new float[] {min, max};
    }

    private float labelWidth(YAxis axis) {
        if (!axis.isEnabled()) {
            return 0f;
        }
        mLabelPaint.setTextSize(axis.getTextSize());
        float width = 0f;
        for (float value : axis.getEntries()) {
            width = Math.max(width, mLabelPaint.measureText(axis.getValueFormatter().getFormattedValue(value, axis)));
        }
        return width + Utils.convertDpToPixel(5f);
    }

    @Override
    protected void calculateOffsets() {
        float xPadding = getXPadding();
        mXAxis.calculate(mData.getXMin() - xPadding, mData.getXMax() + xPadding);
        float[] yRange = yRange();
        // Both y axes get the range of all data sets together; the library gives each axis the
        // range of only the sets bound to it, so here a set on the right axis also scales the left
        // one.
        mAxisLeft.calculate(yRange[0], yRange[1]);
        mAxisRight.calculate(yRange[0], yRange[1]);
        float space = Utils.convertDpToPixel(5f);
        mLabelPaint.setTextSize(mXAxis.getTextSize());
        float xLabels = mXAxis.isEnabled() ? mLabelPaint.getFontSpacing() + space : 0f;
        // Every position other than BOTTOM is laid out and drawn as a top axis, whereas the
        // library also offers both-sided and inside positions.
        boolean bottom = mXAxis.getPosition() == XAxis.XAxisPosition.BOTTOM;
        mViewPortHandler.restrainViewPort(
                space + labelWidth(mAxisLeft) + mExtraLeftOffset,
                space + (bottom ? 0f : xLabels) + legendSpace(Legend.LegendVerticalAlignment.TOP) + mExtraTopOffset,
                space + labelWidth(mAxisRight) + mExtraRightOffset,
                space + (bottom ? xLabels : 0f) + legendSpace(Legend.LegendVerticalAlignment.BOTTOM) + mExtraBottomOffset);
        mViewPortHandler.limitTransAndScale();
        mTransformer.prepareMatrixValuePx(mXAxis.getAxisMinimum(), mXAxis.getAxisRange(),
                mAxisLeft.getAxisMinimum(), mAxisLeft.getAxisRange());
    }

    private float pixelX(float x) {
        float[] pt = {x, mAxisLeft.getAxisMinimum()};
        mTransformer.pointValuesToPixel(pt);
        return pt[0];
    }

    private float pixelY(float y) {
        float[] pt = {mXAxis.getAxisMinimum(), y};
        mTransformer.pointValuesToPixel(pt);
        return pt[1];
    }

    private boolean insideY(float py) {
        return py >= mViewPortHandler.contentTop() - 1f && py <= mViewPortHandler.contentBottom() + 1f;
    }

    private void applyLineStyle(int color, float width) {
        mLinePaint.setStyle(Paint.Style.STROKE);
        mLinePaint.setPathEffect(null);
        mLinePaint.setColor(color);
        mLinePaint.setStrokeWidth(width);
    }

    private void drawGridAndAxisLines(Canvas canvas) {
        float left = mViewPortHandler.contentLeft();
        float right = mViewPortHandler.contentRight();
        float top = mViewPortHandler.contentTop();
        float bottom = mViewPortHandler.contentBottom();
        if (mXAxis.isEnabled() && mXAxis.isDrawGridLinesEnabled()) {
            applyLineStyle(mXAxis.getGridColor(), 1f);
            for (float value : mXAxis.getEntries()) {
                float px = pixelX(value);
                if (mViewPortHandler.isInBoundsX(px)) {
                    canvas.drawLine(px, top, px, bottom, mLinePaint);
                }
            }
        }
        // Only one y axis draws grid lines, the left unless it is disabled; the library draws the
        // grid of each enabled y axis.
        YAxis gridAxis = mAxisLeft.isEnabled() ? mAxisLeft : mAxisRight;
        if (gridAxis.isEnabled() && gridAxis.isDrawGridLinesEnabled()) {
            applyLineStyle(gridAxis.getGridColor(), 1f);
            for (float value : gridAxis.getEntries()) {
                float py = pixelY(value);
                if (insideY(py)) {
                    canvas.drawLine(left, py, right, py, mLinePaint);
                }
            }
        }
        if (mXAxis.isEnabled() && mXAxis.isDrawAxisLineEnabled()) {
            applyLineStyle(mXAxis.getAxisLineColor(), 1f);
            float y = mXAxis.getPosition() == XAxis.XAxisPosition.BOTTOM ? bottom : top;
            canvas.drawLine(left, y, right, y, mLinePaint);
        }
        if (mAxisLeft.isEnabled() && mAxisLeft.isDrawAxisLineEnabled()) {
            applyLineStyle(mAxisLeft.getAxisLineColor(), 1f);
            canvas.drawLine(left, top, left, bottom, mLinePaint);
        }
        if (mAxisRight.isEnabled() && mAxisRight.isDrawAxisLineEnabled()) {
            applyLineStyle(mAxisRight.getAxisLineColor(), 1f);
            canvas.drawLine(right, top, right, bottom, mLinePaint);
        }
    }

    /** Limit lines across the content, with their labels (one text line per line break) at the right end. */
    private void drawLimitLines(Canvas canvas, YAxis axis) {
        float offset = Utils.convertDpToPixel(4f);
        for (LimitLine limitLine : axis.getLimitLines()) {
            float py = pixelY(limitLine.getLimit());
            if (!insideY(py)) {
                continue;
            }
            applyLineStyle(limitLine.getLineColor(), limitLine.getLineWidth());
            mLinePaint.setPathEffect(limitLine.getDashPathEffect());
            Path path = new Path();
            path.moveTo(mViewPortHandler.contentLeft(), py);
            path.lineTo(mViewPortHandler.contentRight(), py);
            canvas.drawPath(path, mLinePaint);
            if (limitLine.getLabel() == null || limitLine.getLabel().isEmpty()) {
                continue;
            }
            mLabelPaint.setTextSize(limitLine.getTextSize());
            mLabelPaint.setColor(limitLine.getTextColor());
            mLabelPaint.setTextAlign(Paint.Align.RIGHT);
            String[] lines = limitLine.getLabel().replace("\r", "").split("\n");
            float lineHeight = mLabelPaint.getFontSpacing();
            // Every label position other than RIGHT_TOP is drawn below the line at the right end;
            // the library also places labels at the left end for LEFT_TOP and LEFT_BOTTOM.
            float baseline = limitLine.getLabelPosition() == LimitLine.LimitLabelPosition.RIGHT_TOP
                    ? py - offset - lineHeight * (lines.length - 1)
                    : py + offset - mLabelPaint.ascent();
            for (String line : lines) {
                canvas.drawText(line, mViewPortHandler.contentRight() - offset, baseline, mLabelPaint);
                baseline += lineHeight;
            }
        }
    }

    private void drawXLabels(Canvas canvas) {
        if (!mXAxis.isEnabled()) {
            return;
        }
        mLabelPaint.setTextSize(mXAxis.getTextSize());
        mLabelPaint.setColor(mXAxis.getTextColor());
        mLabelPaint.setTextAlign(Paint.Align.CENTER);
        float space = Utils.convertDpToPixel(5f);
        float y = mXAxis.getPosition() == XAxis.XAxisPosition.BOTTOM
                ? mViewPortHandler.contentBottom() + space - mLabelPaint.ascent()
                : mViewPortHandler.contentTop() - space - mLabelPaint.descent();
        for (float value : mXAxis.getEntries()) {
            float px = pixelX(value);
            if (!mViewPortHandler.isInBoundsX(px)) {
                continue;
            }
            String label = mXAxis.getValueFormatter().getFormattedValue(value, mXAxis);
            if (mXAxis.isAvoidFirstLastClippingEnabled()) {
                float half = mLabelPaint.measureText(label) / 2f;
                // Every label is kept inside the view here; the library shifts only the first and
                // last labels, and only when they would run past the chart's edge.
                px = Math.max(half, Math.min(px, getWidth() - half));
            }
            canvas.drawText(label, px, y, mLabelPaint);
        }
    }

    private void drawYLabels(Canvas canvas, YAxis axis) {
        if (!axis.isEnabled()) {
            return;
        }
        boolean left = axis.getAxisDependency() == YAxis.AxisDependency.LEFT;
        mLabelPaint.setTextSize(axis.getTextSize());
        mLabelPaint.setColor(axis.getTextColor());
        mLabelPaint.setTextAlign(left ? Paint.Align.RIGHT : Paint.Align.LEFT);
        float space = Utils.convertDpToPixel(2.5f);
        float x = left ? mViewPortHandler.contentLeft() - space : mViewPortHandler.contentRight() + space;
        for (float value : axis.getEntries()) {
            float py = pixelY(value);
            if (insideY(py)) {
                canvas.drawText(axis.getValueFormatter().getFormattedValue(value, axis), x,
                        py - (mLabelPaint.ascent() + mLabelPaint.descent()) / 2f, mLabelPaint);
            }
        }
    }

    @Override
    protected void drawChart(Canvas canvas) {
        drawGridAndAxisLines(canvas);
        int saveId = canvas.save();
        canvas.clipRect(mViewPortHandler.getContentRect());
        mRenderer.drawData(canvas);
        if (valuesToHighlight()) {
            mRenderer.drawHighlighted(canvas, mIndicesToHighlight);
        }
        canvas.restoreToCount(saveId);
        drawLimitLines(canvas, mAxisLeft);
        drawLimitLines(canvas, mAxisRight);
        mRenderer.drawValues(canvas);
        drawXLabels(canvas);
        drawYLabels(canvas, mAxisLeft);
        drawYLabels(canvas, mAxisRight);
    }

    /** The entry nearest to the touch among data sets that allow highlighting. */
    @Override
    public Highlight getHighlightByTouchPoint(float x, float y) {
        if (mData == null) {
            return null;
        }
        // No distance limit applies, so a touch anywhere picks the nearest entry; the library
        // ignores entries farther than its maximum highlight distance.
        float[] values = mTransformer.pixelToValues(x, y);
        Highlight best = null;
        double bestDistance = Double.MAX_VALUE;
        for (int i = 0; i < mData.getDataSetCount(); i++) {
            IDataSet<?> set = mData.getDataSetByIndex(i);
            if (!set.isHighlightEnabled()) {
                continue;
            }
            Entry entry = set.getEntryForXValue(values[0], values[1]);
            if (entry == null) {
                continue;
            }
            float[] pt = {entry.getX(), entry.getY()};
            mTransformer.pointValuesToPixel(pt);
            double distance = Math.hypot(pt[0] - x, pt[1] - y);
            if (distance < bestDistance) {
                bestDistance = distance;
                best = new Highlight(entry.getX(), entry.getY(), i);
            }
        }
        return best;
    }
}

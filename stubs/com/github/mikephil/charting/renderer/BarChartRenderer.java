// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart, not served by any reachable registry):
// draws bars as rectangles, their value labels above (below for negatives) and highlighted bars.
package com.github.mikephil.charting.renderer;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.buffer.BarBuffer;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.dataprovider.BarDataProvider;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;

public class BarChartRenderer extends DataRenderer {

    protected BarDataProvider mChart;
    protected RectF mBarRect = new RectF();
    protected BarBuffer[] mBarBuffers;
    protected Paint mShadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected Paint mBarBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public BarChartRenderer(BarDataProvider chart, ChartAnimator animator, ViewPortHandler viewPortHandler) {
        super(animator, viewPortHandler);
        mChart = chart;
        mRenderPaint.setStyle(Paint.Style.FILL);
        mHighlightPaint.setStyle(Paint.Style.FILL);
        mShadowPaint.setStyle(Paint.Style.FILL);
        mBarBorderPaint.setStyle(Paint.Style.STROKE);
    }

    /** One buffer per data set, four floats per entry. */
    public void initBuffers() {
        BarData data = mChart.getBarData();
        mBarBuffers = new BarBuffer[data.getDataSetCount()];
        for (int i = 0; i < mBarBuffers.length; i++) {
            mBarBuffers[i] = new BarBuffer(data.getDataSetByIndex(i).getEntryCount() * 4);
        }
    }

    private boolean buffersFit(BarData data) {
        if (mBarBuffers == null || mBarBuffers.length != data.getDataSetCount()) {
            return false;
        }
        for (int i = 0; i < mBarBuffers.length; i++) {
            if (mBarBuffers[i].buffer.length != data.getDataSetByIndex(i).getEntryCount() * 4) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void drawData(Canvas c) {
        BarData data = mChart.getBarData();
        if (!buffersFit(data)) {
            initBuffers();
        }
        for (int i = 0; i < data.getDataSetCount(); i++) {
            IBarDataSet set = data.getDataSetByIndex(i);
            if (set.getEntryCount() > 0) {
                drawDataSet(c, set, i);
            }
        }
    }

    /**
     * Bars are always flat fills of the entry colour here. The chart's shadow setting and the
     * set's border and gradient settings are never read, while the library draws shadows, borders
     * and gradients when they are set.
     */
    protected void drawDataSet(Canvas c, IBarDataSet dataSet, int index) {
        Transformer transformer = mChart.getTransformer(dataSet.getAxisDependency());
        BarBuffer buffer = mBarBuffers[index];
        buffer.setPhases(mAnimator.getPhaseX(), mAnimator.getPhaseY());
        buffer.setDataSet(index);
        buffer.setInverted(mChart.isInverted(dataSet.getAxisDependency()));
        buffer.setBarWidth(mChart.getBarData().getBarWidth());
        buffer.feed(dataSet);
        transformer.pointValuesToPixel(buffer.buffer);
        for (int j = 0; j < buffer.size(); j += 4) {
            if (!mViewPortHandler.isInBoundsLeft(buffer.buffer[j + 2])) {
                continue;
            }
            if (!mViewPortHandler.isInBoundsRight(buffer.buffer[j])) {
                break;
            }
            mRenderPaint.setColor(dataSet.getColor(j / 4));
            c.drawRect(buffer.buffer[j], buffer.buffer[j + 1], buffer.buffer[j + 2], buffer.buffer[j + 3], mRenderPaint);
        }
    }

    /** Uses the pixel rectangles that drawData left in the buffers. */
    @Override
    public void drawValues(Canvas c) {
        // Values always go above positive bars and below negative ones here, and they are drawn
        // however many entries are visible. The library puts them inside the bar when
        // draw-value-above-bar is off, and skips all values once more entries are visible than the
        // chart's maximum allows.
        BarData data = mChart.getBarData();
        if (mBarBuffers == null) {
            return;
        }
        float offset = Utils.convertDpToPixel(4.5f);
        for (int i = 0; i < data.getDataSetCount() && i < mBarBuffers.length; i++) {
            IBarDataSet set = data.getDataSetByIndex(i);
            if (!set.isDrawValuesEnabled()) {
                continue;
            }
            applyValueTextStyle(set);
            float textHeight = Utils.calcTextHeight(mValuePaint, "8");
            BarBuffer buffer = mBarBuffers[i];
            for (int j = 0; j < buffer.size(); j += 4) {
                float x = (buffer.buffer[j] + buffer.buffer[j + 2]) / 2f;
                if (!mViewPortHandler.isInBoundsX(x)) {
                    continue;
                }
                BarEntry entry = set.getEntryForIndex(j / 4);
                float y = entry.getY() >= 0f ? buffer.buffer[j + 1] - offset : buffer.buffer[j + 3] + offset + textHeight;
                drawValue(c, set.getValueFormatter(), entry.getY(), entry, i, x, y, set.getValueTextColor(j / 4));
            }
        }
    }

    @Override
    public void drawHighlighted(Canvas c, Highlight[] indices) {
        BarData data = mChart.getBarData();
        for (Highlight highlight : indices) {
            IBarDataSet set = data.getDataSetByIndex(highlight.getDataSetIndex());
            if (set == null || !set.isHighlightEnabled()) {
                continue;
            }
            BarEntry entry = set.getEntryForXValue(highlight.getX(), highlight.getY());
            if (!isInBoundsX(entry, set)) {
                continue;
            }
            mHighlightPaint.setColor(set.getHighLightColor());
            mHighlightPaint.setAlpha(set.getHighLightAlpha());
            prepareBarHighlight(entry.getX(), entry.getY(), 0f, data.getBarWidth() / 2f,
                    mChart.getTransformer(set.getAxisDependency()));
            setHighlightDrawPos(highlight, mBarRect);
            c.drawRect(mBarRect, mHighlightPaint);
        }
    }

    /** Whether the X animation has already revealed the entry. */
    protected boolean isInBoundsX(Entry entry, IDataSet<?> set) {
        return entry != null && set.getEntryIndex(entry) < set.getEntryCount() * mAnimator.getPhaseX();
    }

    /** Puts the bar from y1 to y2 around x into mBarRect, in pixels. */
    protected void prepareBarHighlight(float x, float y1, float y2, float barWidthHalf, Transformer trans) {
        mBarRect.set(x - barWidthHalf, y1 * mAnimator.getPhaseY(), x + barWidthHalf, y2 * mAnimator.getPhaseY());
        trans.rectValueToPixel(mBarRect);
    }

    /** The marker of a bar sits at the middle of its top. */
    protected void setHighlightDrawPos(Highlight highlight, RectF bar) {
        highlight.setDraw(bar.centerX(), bar.top);
    }
}

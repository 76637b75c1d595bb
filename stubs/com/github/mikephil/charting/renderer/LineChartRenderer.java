// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart, not served by any reachable registry):
// draws each line set as a polyline with optional fill below and circles on the points, its value labels, and
// highlight lines through a selected point.
package com.github.mikephil.charting.renderer;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.util.List;

public class LineChartRenderer extends DataRenderer {

    private final LineChart mChart;
    private final Paint mCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LineChartRenderer(LineChart chart, ChartAnimator animator, ViewPortHandler viewPortHandler) {
        super(animator, viewPortHandler);
        mChart = chart;
        mHighlightPaint.setStyle(Paint.Style.STROKE);
    }

    /** Pixel positions of the points the X animation has revealed, heights scaled by the Y phase. */
    private float[] pixels(ILineDataSet set) {
        int count = Math.min((int) Math.ceil(set.getEntryCount() * mAnimator.getPhaseX()), set.getEntryCount());
        float[] pts = new float[count * 2];
        for (int i = 0; i < count; i++) {
            Entry entry = set.getEntryForIndex(i);
            pts[2 * i] = entry.getX();
            pts[2 * i + 1] = entry.getY() * mAnimator.getPhaseY();
        }
        mChart.getTransformer(set.getAxisDependency()).pointValuesToPixel(pts);
        return pts;
    }

    @Override
    public void drawData(Canvas c) {
        for (ILineDataSet set : mChart.getLineData().getDataSets()) {
            float[] pts = pixels(set);
            if (pts.length == 0) {
                continue;
            }
            // Points are always joined by straight segments here, while the library also draws
            // cubic and stepped lines according to the set's mode.
            Path line = new Path();
            line.moveTo(pts[0], pts[1]);
            for (int i = 2; i < pts.length; i += 2) {
                line.lineTo(pts[i], pts[i + 1]);
            }
            if (set.isDrawFilledEnabled()) {
                Path fill = new Path(line);
                // The fill always reaches the bottom of the content area with alpha fixed at 85.
                // In the library it runs to the line the set's fill formatter gives and uses the
                // set's own fill alpha.
                fill.lineTo(pts[pts.length - 2], mViewPortHandler.contentBottom());
                fill.lineTo(pts[0], mViewPortHandler.contentBottom());
                fill.close();
                mRenderPaint.setStyle(Paint.Style.FILL);
                mRenderPaint.setColor(set.getFillColor());
                mRenderPaint.setAlpha(85);
                c.drawPath(fill, mRenderPaint);
            }
            mRenderPaint.setStyle(Paint.Style.STROKE);
            mRenderPaint.setColor(set.getColor());
            mRenderPaint.setStrokeWidth(set.getLineWidth());
            c.drawPath(line, mRenderPaint);
            if (!set.isDrawCirclesEnabled()) {
                continue;
            }
            for (int i = 0; i < pts.length; i += 2) {
                if (!mViewPortHandler.isInBoundsX(pts[i])) {
                    continue;
                }
                mCirclePaint.setColor(set.getCircleColor());
                c.drawCircle(pts[i], pts[i + 1], set.getCircleRadius(), mCirclePaint);
                if (set.isDrawCircleHoleEnabled() && set.getCircleHoleRadius() < set.getCircleRadius()) {
                    // The hole is always white here, while the library takes the set's circle hole
                    // colour.
                    mCirclePaint.setColor(Color.WHITE);
                    c.drawCircle(pts[i], pts[i + 1], set.getCircleHoleRadius(), mCirclePaint);
                }
            }
        }
    }

    @Override
    public void drawValues(Canvas c) {
        List<ILineDataSet> sets = mChart.getLineData().getDataSets();
        for (int i = 0; i < sets.size(); i++) {
            ILineDataSet set = sets.get(i);
            if (!set.isDrawValuesEnabled()) {
                continue;
            }
            applyValueTextStyle(set);
            float offset = (set.isDrawCirclesEnabled() ? set.getCircleRadius() : 0f) + Utils.convertDpToPixel(3f);
            float[] pts = pixels(set);
            for (int j = 0; j < pts.length; j += 2) {
                if (!mViewPortHandler.isInBoundsX(pts[j])) {
                    continue;
                }
                Entry entry = set.getEntryForIndex(j / 2);
                drawValue(c, set.getValueFormatter(), entry.getY(), entry, i, pts[j], pts[j + 1] - offset,
                        set.getValueTextColor(j / 2));
            }
        }
    }

    @Override
    public void drawHighlighted(Canvas c, Highlight[] indices) {
        for (Highlight highlight : indices) {
            ILineDataSet set = mChart.getLineData().getDataSetByIndex(highlight.getDataSetIndex());
            if (set == null || !set.isHighlightEnabled()) {
                continue;
            }
            Entry entry = set.getEntryForXValue(highlight.getX(), highlight.getY());
            if (entry == null || set.getEntryIndex(entry) >= set.getEntryCount() * mAnimator.getPhaseX()) {
                continue;
            }
            float[] pt = {entry.getX(), entry.getY() * mAnimator.getPhaseY()};
            mChart.getTransformer(set.getAxisDependency()).pointValuesToPixel(pt);
            highlight.setDraw(pt[0], pt[1]);
            mHighlightPaint.setColor(set.getHighLightColor());
            mHighlightPaint.setStrokeWidth(set.getHighlightLineWidth());
            c.drawLine(pt[0], mViewPortHandler.contentTop(), pt[0], mViewPortHandler.contentBottom(), mHighlightPaint);
            if (set.isHorizontalHighlightIndicatorEnabled()) {
                c.drawLine(mViewPortHandler.contentLeft(), pt[1], mViewPortHandler.contentRight(), pt[1], mHighlightPaint);
            }
        }
    }
}

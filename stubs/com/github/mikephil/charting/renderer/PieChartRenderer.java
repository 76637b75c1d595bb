// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart, not served by any reachable registry):
// draws pie slices (ring segments when the hole is on), the highlighted slice pushed out by the selection shift,
// the hole and centre text, and value and entry labels inside the slices.
package com.github.mikephil.charting.renderer;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IPieDataSet;
import com.github.mikephil.charting.utils.MPPointF;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;

public class PieChartRenderer extends DataRenderer {

    protected PieChart mChart;
    protected Paint mValueLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mEntryLabelsPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mHolePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mCenterTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public PieChartRenderer(PieChart chart, ChartAnimator animator, ViewPortHandler viewPortHandler) {
        super(animator, viewPortHandler);
        mChart = chart;
        mRenderPaint.setStyle(Paint.Style.FILL);
        mValueLinePaint.setStyle(Paint.Style.STROKE);
        mEntryLabelsPaint.setColor(Color.WHITE);
        mEntryLabelsPaint.setTextSize(Utils.convertDpToPixel(13f));
        mEntryLabelsPaint.setTextAlign(Paint.Align.CENTER);
        mCenterTextPaint.setTextAlign(Paint.Align.CENTER);
    }

    public Paint getPaintEntryLabels() {
        return mEntryLabelsPaint;
    }

    /** Space between slices in pixels. */
    protected float getSliceSpace(IPieDataSet dataSet) {
        return dataSet.getSliceSpace();
    }

    protected void drawEntryLabel(Canvas c, String label, float x, float y) {
        c.drawText(label, x, y, mEntryLabelsPaint);
    }

    /** Start angle of slice index, in degrees, as the animation phases have it. */
    private float sliceStart(int index) {
        float[] drawAngles = mChart.getDrawAngles();
        float[] absoluteAngles = mChart.getAbsoluteAngles();
        return mChart.getRotationAngle()
                + (absoluteAngles[index] - drawAngles[index]) * mAnimator.getPhaseX() * mAnimator.getPhaseY();
    }

    private void drawSlice(Canvas c, IPieDataSet set, int index, float radius) {
        float sweep = mChart.getDrawAngles()[index] * mAnimator.getPhaseY();
        float start = sliceStart(index);
        float gap = getSliceSpace(set) / (radius * 0.017453292f);
        if (sweep < 360f && gap > 0f) {
            start += gap / 2f;
            sweep -= gap;
        }
        if (sweep <= 0f) {
            return;
        }
        MPPointF center = mChart.getCenterCircleBox();
        float inner = mChart.isDrawHoleEnabled() ? mChart.getRadius() * mChart.getHoleRadius() / 100f : 0f;
        Path path = new Path();
        if (sweep >= 360f) {
            path.setFillType(Path.FillType.EVEN_ODD);
            path.addCircle(center.x, center.y, radius, Path.Direction.CW);
            if (inner > 0f) {
                path.addCircle(center.x, center.y, inner, Path.Direction.CW);
            }
        } else {
            path.arcTo(new RectF(center.x - radius, center.y - radius, center.x + radius, center.y + radius), start, sweep, true);
            if (inner > 0f) {
                path.arcTo(new RectF(center.x - inner, center.y - inner, center.x + inner, center.y + inner), start + sweep, -sweep);
            } else {
                path.lineTo(center.x, center.y);
            }
            path.close();
        }
        mRenderPaint.setColor(set.getColor(index));
        c.drawPath(path, mRenderPaint);
    }

    @Override
    public void drawData(Canvas c) {
        IPieDataSet set = mChart.getData().getDataSet();
        for (int i = 0; i < set.getEntryCount() && i < mChart.getDrawAngles().length; i++) {
            drawSlice(c, set, i, mChart.getRadius());
        }
    }

    @Override
    public void drawHighlighted(Canvas c, Highlight[] indices) {
        IPieDataSet set = mChart.getData().getDataSet();
        for (Highlight highlight : indices) {
            int index = (int) highlight.getX();
            if (index < 0 || index >= set.getEntryCount() || index >= mChart.getDrawAngles().length) {
                continue;
            }
            float radius = mChart.getRadius() + set.getSelectionShift();
            drawSlice(c, set, index, radius);
            double middle = Math.toRadians(sliceStart(index) + mChart.getDrawAngles()[index] * mAnimator.getPhaseY() / 2f);
            MPPointF center = mChart.getCenterCircleBox();
            highlight.setDraw(center.x + radius * (float) Math.cos(middle), center.y + radius * (float) Math.sin(middle));
        }
    }

    @Override
    public void drawExtras(Canvas c) {
        // Only the hole is drawn here, while the library also draws the translucent circle around
        // it, which is on by default.
        MPPointF center = mChart.getCenterCircleBox();
        if (mChart.isDrawHoleEnabled() && Color.alpha(mChart.getHoleColor()) > 0) {
            mHolePaint.setColor(mChart.getHoleColor());
            c.drawCircle(center.x, center.y, mChart.getRadius() * mChart.getHoleRadius() / 100f, mHolePaint);
        }
        CharSequence text = mChart.getCenterText();
        if (!mChart.isDrawCenterTextEnabled() || text == null || text.length() == 0) {
            return;
        }
        mCenterTextPaint.setColor(mChart.getCenterTextColor());
        mCenterTextPaint.setTextSize(mChart.getCenterTextSize());
        // The centre text is split only at line breaks and is never wrapped here, while the
        // library lays it out to fit inside the hole.
        String[] lines = text.toString().split("\n");
        float lineHeight = mCenterTextPaint.getFontSpacing();
        float y = center.y - lineHeight * (lines.length - 1) / 2f
                - (mCenterTextPaint.ascent() + mCenterTextPaint.descent()) / 2f;
        for (String line : lines) {
            c.drawText(line, center.x, y, mCenterTextPaint);
            y += lineHeight;
        }
    }

    /** Values, then entry labels below them, in the middle of each slice's ring. */
    @Override
    public void drawValues(Canvas c) {
        // Every value and label goes inside its slice, because the set's x and y value positions
        // and its value-line settings are never read here. The library draws labels outside the
        // slice with connecting lines when a position is OUTSIDE_SLICE.
        PieData data = mChart.getData();
        IPieDataSet set = data.getDataSet();
        boolean drawLabels = mChart.isDrawEntryLabelsEnabled();
        if (!set.isDrawValuesEnabled() && !drawLabels) {
            return;
        }
        applyValueTextStyle(set);
        mValuePaint.setTextAlign(Paint.Align.CENTER);
        MPPointF center = mChart.getCenterCircleBox();
        float radius = mChart.getRadius();
        float inner = mChart.isDrawHoleEnabled() ? radius * mChart.getHoleRadius() / 100f : 0f;
        float labelRadius = (radius + inner) / 2f;
        float lineHeight = Utils.calcTextHeight(mValuePaint, "Q") + Utils.convertDpToPixel(4f);
        float sum = data.getYValueSum();
        for (int i = 0; i < set.getEntryCount() && i < mChart.getDrawAngles().length; i++) {
            PieEntry entry = set.getEntryForIndex(i);
            double middle = Math.toRadians(sliceStart(i) + mChart.getDrawAngles()[i] * mAnimator.getPhaseY() / 2f);
            float x = center.x + labelRadius * (float) Math.cos(middle);
            float y = center.y + labelRadius * (float) Math.sin(middle);
            float value = mChart.isUsePercentValuesEnabled() && sum != 0f ? entry.getValue() / sum * 100f : entry.getValue();
            if (set.isDrawValuesEnabled()) {
                drawValue(c, set.getValueFormatter(), value, entry, 0, x, y, set.getValueTextColor(i));
            }
            if (drawLabels && entry.getLabel() != null) {
                drawEntryLabel(c, entry.getLabel(), x, y + lineHeight);
            }
        }
    }
}

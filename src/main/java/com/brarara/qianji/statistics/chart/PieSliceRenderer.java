/*
 * Pie chart renderer that replaces the library's value drawing so value lines can be skipped for
 * small values and for one reserved line color. drawValues walks the entries of each data set that
 * shows values or labels and computes the angle of each slice's middle. It draws the value, the
 * entry label and the icon either inside the slice at labelRadius or outside at the end of a
 * two-part polyline. The minPercent threshold is read on each draw, so a new setting shows on the
 * next redraw.
 */
package com.brarara.qianji.statistics.chart;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;

import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IPieDataSet;
import com.github.mikephil.charting.renderer.PieChartRenderer;
import com.github.mikephil.charting.utils.MPPointF;
import com.github.mikephil.charting.utils.ViewPortHandler;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;

import java.util.List;

public class PieSliceRenderer extends PieChartRenderer {

    /**
     * Values below this get no polyline, though their text is still drawn. The comparison uses the
     * displayed value, which is a percent only when percent values are enabled. At the default of
     * 0, every non-negative value keeps its line.
     */
    private float minPercent;

    public PieSliceRenderer(PieChart pieChart) {
        // Takes the animator and viewport handler from the chart itself.
        this(pieChart, pieChart.getAnimator(), pieChart.getViewPortHandler());
    }

    @Override
    public void drawValues(Canvas canvas) {
        MPPointF centerCircleBox = this.mChart.getCenterCircleBox();
        float radius = this.mChart.getRadius();
        float rotationAngle = this.mChart.getRotationAngle();
        float[] drawAngles = this.mChart.getDrawAngles();
        float[] absoluteAngles = this.mChart.getAbsoluteAngles();
        float phaseX = mAnimator.getPhaseX();
        float phaseY = mAnimator.getPhaseY();
        float holeRatio = this.mChart.getHoleRadius() / 100.0f;
        // Radius where inside text and icons sit. With a hole it is midway across the ring: radius
        // 100 and hole 50 give 100 - (100 - 50) / 2 = 75. Without a hole it is 100 - 36 = 64 for
        // the same radius.
        float labelRadius = this.mChart.isDrawHoleEnabled() ? radius - ((radius - (radius * holeRatio)) / 2.0f) : radius - ((radius / 10.0f) * 3.6f);
        PieData data = this.mChart.getData();
        List<IPieDataSet> dataSets = data.getDataSets();
        float yValueSum = data.getYValueSum();
        boolean drawEntryLabels = this.mChart.isDrawEntryLabelsEnabled();
        canvas.save();
        float labelOffset = com.github.mikephil.charting.utils.Utils.convertDpToPixel(5.0f);
        // Counts across all visited data sets, because drawAngles and absoluteAngles index the
        // chart's entries as a whole, while index restarts for each set.
        int entryIndex = 0;
        for (int setIndex = 0; setIndex < dataSets.size(); setIndex++) {
            IPieDataSet dataSet = dataSets.get(setIndex);
            boolean drawValuesEnabled = dataSet.isDrawValuesEnabled();
            // A set with neither values nor entry labels enabled is passed over, and its entries
            // do not advance entryIndex.
            if (drawValuesEnabled || drawEntryLabels) {
                PieDataSet.ValuePosition xValuePosition = dataSet.getXValuePosition();
                PieDataSet.ValuePosition yValuePosition = dataSet.getYValuePosition();
                applyValueTextStyle(dataSet);
                // Height of "Q" in the value paint plus 4dp, used to separate a value from its
                // label when both are drawn at the same spot.
                float lineHeight = com.github.mikephil.charting.utils.Utils.calcTextHeight(mValuePaint, "Q") + com.github.mikephil.charting.utils.Utils.convertDpToPixel(4.0f);
                IValueFormatter formatter = dataSet.getValueFormatter();
                int entryCount = dataSet.getEntryCount();
                mValueLinePaint.setColor(dataSet.getValueLineColor());
                mValueLinePaint.setStrokeWidth(com.github.mikephil.charting.utils.Utils.convertDpToPixel(dataSet.getValueLineWidth()));
                float sliceSpace = getSliceSpace(dataSet);
                MPPointF iconsOffset = MPPointF.getInstance(dataSet.getIconsOffset());
                iconsOffset.x = com.github.mikephil.charting.utils.Utils.convertDpToPixel(iconsOffset.x);
                iconsOffset.y = com.github.mikephil.charting.utils.Utils.convertDpToPixel(iconsOffset.y);
                int index = 0;
                while (index < entryCount) {
                    PieEntry entry = dataSet.getEntryForIndex(index);
                    // Middle of the slice in degrees, all scaled by the animation phases. It is
                    // where the previous entry ends (0 for the first) plus half of this slice's
                    // angle. Half the slice space is first taken off that angle, as degrees of arc
                    // at labelRadius. With no spacing and both phases at 1, a 60° slice after 90°
                    // of earlier slices gives 90 + 60 / 2 = 120.
                    float sliceAngle = ((entryIndex == 0 ? 0.0f : absoluteAngles[entryIndex - 1] * phaseX) + ((drawAngles[entryIndex] - (sliceSpace / (labelRadius * 0.017453292f) / 2.0f)) / 2.0f)) * phaseY;
                    float transformedAngle = rotationAngle + sliceAngle;
                    // In percent mode this is the entry's share of the chart's total y value: 25
                    // out of a sum of 200 becomes 12.5.
                    float value = this.mChart.isUsePercentValuesEnabled() ? entry.getValue() / yValueSum * 100.0f : entry.getValue();
                    // 0.017453292 is pi / 180, turning degrees into radians. The cos and sin below
                    // give the unit direction toward the slice middle.
                    double angleRad = transformedAngle * 0.017453292f;
                    float sliceXBase = (float) Math.cos(angleRad);
                    float sliceYBase = (float) Math.sin(angleRad);
                    boolean drawXOutside = drawEntryLabels && xValuePosition == PieDataSet.ValuePosition.OUTSIDE_SLICE;
                    boolean drawYOutside = drawValuesEnabled && yValuePosition == PieDataSet.ValuePosition.OUTSIDE_SLICE;
                    boolean drawXInside = drawEntryLabels && xValuePosition == PieDataSet.ValuePosition.INSIDE_SLICE;
                    boolean drawYInside = drawValuesEnabled && yValuePosition == PieDataSet.ValuePosition.INSIDE_SLICE;
                    if (drawXOutside || drawYOutside) {
                        float lineLength1 = dataSet.getValueLinePart1Length();
                        float lineLength2 = dataSet.getValueLinePart2Length();
                        float lineOffsetRatio = dataSet.getValueLinePart1OffsetPercentage() / 100.0f;
                        // Start of the polyline, a fraction of the way from the hole edge to the
                        // rim, or from the center without a hole. Radius 100, hole 50 and an
                        // offset of 75 percent give 50 * 0.75 + 50 = 87.5.
                        float line1Radius = this.mChart.isDrawHoleEnabled() ? ((radius - (radius * holeRatio)) * lineOffsetRatio) + (radius * holeRatio) : radius * lineOffsetRatio;
                        // With variable length, the horizontal segment shrinks toward zero for
                        // slices near 0° or 180°, where sin is near zero, and is longest at 90°
                        // and 270°.
                        float polyline2Width = dataSet.isValueLineVariableLength() ? lineLength2 * labelRadius * ((float) Math.abs(Math.sin(angleRad))) : lineLength2 * labelRadius;
                        float pt0x = (line1Radius * sliceXBase) + centerCircleBox.x;
                        float pt0y = (line1Radius * sliceYBase) + centerCircleBox.y;
                        // The elbow lies beyond labelRadius by the part-one length, so part one
                        // 0.3 with labelRadius 75 gives 97.5.
                        float pt1Radius = (lineLength1 + 1.0f) * labelRadius;
                        float pt1x = (pt1Radius * sliceXBase) + centerCircleBox.x;
                        float pt1y = (pt1Radius * sliceYBase) + centerCircleBox.y;
                        double normalizedAngle = transformedAngle % 360.0d;
                        float pt2x;
                        float labelX;
                        // Angles from 90 to 270 degrees point into the left half of the canvas.
                        // There the segment runs left and the text is right-aligned to end at the
                        // line. Elsewhere the segment runs right with left-aligned text, and
                        // labelOffset keeps the text 5dp clear of the line end.
                        if (!(normalizedAngle >= 90.0d && normalizedAngle <= 270.0d)) {
                            pt2x = pt1x + polyline2Width;
                            mValuePaint.setTextAlign(Paint.Align.LEFT);
                            if (drawXOutside) {
                                getPaintEntryLabels().setTextAlign(Paint.Align.LEFT);
                            }
                            labelX = pt2x + labelOffset;
                        } else {
                            pt2x = pt1x - polyline2Width;
                            mValuePaint.setTextAlign(Paint.Align.RIGHT);
                            if (drawXOutside) {
                                getPaintEntryLabels().setTextAlign(Paint.Align.RIGHT);
                            }
                            labelX = pt2x - labelOffset;
                        }
                        // no value line for the 0x112233 line color
                        if (!(value < this.minPercent) && dataSet.getValueLineColor() != 1122867) {
                            // Overrides the line color set at the start of this data set, and the
                            // override stays on the shared paint until the next set resets it.
                            if (dataSet.isUsingSliceColorAsValueLineColor()) {
                                mValueLinePaint.setColor(dataSet.getColor(index));
                            }
                            canvas.drawLine(pt0x, pt0y, pt1x, pt1y, mValueLinePaint);
                            canvas.drawLine(pt1x, pt1y, pt2x, pt1y, mValueLinePaint);
                        }
                        // With both texts outside, the value sits at the elbow's height and the
                        // label one line below. A single text is shifted down half a line instead.
                        if (drawXOutside && drawYOutside) {
                            drawValue(canvas, formatter, value, entry, 0, labelX, pt1y, dataSet.getValueTextColor(index));
                            if (index < data.getEntryCount() && entry.getLabel() != null) {
                                drawEntryLabel(canvas, entry.getLabel(), labelX, pt1y + lineHeight);
                            }
                        } else if (drawXOutside) {
                            if (index < data.getEntryCount() && entry.getLabel() != null) {
                                drawEntryLabel(canvas, entry.getLabel(), labelX, pt1y + (lineHeight / 2.0f));
                            }
                        } else if (drawYOutside) {
                            drawValue(canvas, formatter, value, entry, 0, labelX, pt1y + (lineHeight / 2.0f), dataSet.getValueTextColor(index));
                        }
                    }
                    if (drawXInside || drawYInside) {
                        float insideX = (labelRadius * sliceXBase) + centerCircleBox.x;
                        float insideY = (labelRadius * sliceYBase) + centerCircleBox.y;
                        // Inside text is centered on the point at labelRadius along the slice
                        // middle and stacked the same way as the outside text.
                        mValuePaint.setTextAlign(Paint.Align.CENTER);
                        if (drawXInside && drawYInside) {
                            drawValue(canvas, formatter, value, entry, 0, insideX, insideY, dataSet.getValueTextColor(index));
                            if (index < data.getEntryCount() && entry.getLabel() != null) {
                                drawEntryLabel(canvas, entry.getLabel(), insideX, insideY + lineHeight);
                            }
                        } else if (drawXInside) {
                            if (index < data.getEntryCount() && entry.getLabel() != null) {
                                drawEntryLabel(canvas, entry.getLabel(), insideX, insideY + (lineHeight / 2.0f));
                            }
                        } else if (drawYInside) {
                            drawValue(canvas, formatter, value, entry, 0, insideX, insideY + (lineHeight / 2.0f), dataSet.getValueTextColor(index));
                        }
                    }
                    if (entry.getIcon() != null && dataSet.isDrawIconsEnabled()) {
                        Drawable icon = entry.getIcon();
                        // The icon sits on the slice middle at labelRadius pushed outward by the
                        // offset's y, then moved down by the offset's x.
                        com.github.mikephil.charting.utils.Utils.drawImage(canvas, icon, (int) (((labelRadius + iconsOffset.y) * sliceXBase) + centerCircleBox.x), (int) (((labelRadius + iconsOffset.y) * sliceYBase) + centerCircleBox.y + iconsOffset.x), icon.getIntrinsicWidth(), icon.getIntrinsicHeight());
                    }
                    entryIndex++;
                    index++;
                }
                MPPointF.recycleInstance(iconsOffset);
            }
        }
        MPPointF.recycleInstance(centerCircleBox);
        canvas.restore();
    }

    //最小百分比 小于的不显示label指引线
    public void setMinPercent(float minPercent) {
        this.minPercent = minPercent;
    }

    public PieSliceRenderer(PieChart pieChart, com.github.mikephil.charting.animation.ChartAnimator animator, ViewPortHandler viewPortHandler) {
        super(pieChart, animator, viewPortHandler);
        this.minPercent = 0f;
    }
}

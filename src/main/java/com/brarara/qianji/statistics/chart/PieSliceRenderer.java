package com.brarara.qianji.statistics.chart;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;

import b.d.a.a.d.f_2;
import b.d.a.a.f.b.i;
import b.d.a.a.j.m;
import b.d.a.a.k.e_2;
import b.d.a.a.k.j;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.data.p;
import com.github.mikephil.charting.data.q;

import java.util.List;

public class PieSliceRenderer extends m {

    private float minPercent;

    public PieSliceRenderer(PieChart pieChart) {
        this(pieChart, pieChart.getAnimator(), pieChart.getViewPortHandler());
    }

    @Override
    public void drawValues(Canvas canvas) {
        e_2 centerCircleBox = this.f.getCenterCircleBox();
        float radius = this.f.getRadius();
        float rotationAngle = this.f.getRotationAngle();
        float[] drawAngles = this.f.getDrawAngles();
        float[] absoluteAngles = this.f.getAbsoluteAngles();
        float phaseX = b_4.a();
        float phaseY = b_4.b();
        float holeRatio = this.f.getHoleRadius() / 100.0f;
        // The first branch puts labels midway between the hole edge and the rim. Radius 100 with a
        // 50% hole gives 100 - 50/2 = 75. The second branch gives 100 - 10 * 3.6 = 64.
        float labelRadius = this.f.f() ? radius - ((radius - (radius * holeRatio)) / 2.0f) : radius - ((radius / 10.0f) * 3.6f);
        p data = this.f.getData();
        List<i> dataSets = data.d();
        float yValueSum = data.m();
        boolean drawEntryLabels = this.f.e();
        // Paired with the restore at the end, so text-align and colour changes stay inside this
        // pass.
        canvas.save();
        float labelOffset = b.d.a.a.k.i.a(5.0f);
        int entryIndex = 0;
        for (int setIndex = 0; setIndex < dataSets.size(); setIndex++) {
            i dataSet = dataSets.get(setIndex);
            boolean drawValuesEnabled = dataSet.m();
            if (drawValuesEnabled || drawEntryLabels) {
                q.a_2 xValuePosition = dataSet.y0();
                q.a_2 yValuePosition = dataSet.A0();
                a((b.d.a.a.f.b.e_2) dataSet);
                float lineHeight = b.d.a.a.k.i.a(this.e, "Q") + b.d.a.a.k.i.a(4.0f);
                f_2 formatter = dataSet.q();
                int entryCount = dataSet.r();
                i_3.setColor(dataSet.H0());
                i_3.setStrokeWidth(b.d.a.a.k.i.a(dataSet.w0()));
                float sliceSpace = a(dataSet);
                e_2 iconsOffset = e_2.a(dataSet.s());
                iconsOffset.d = b.d.a.a.k.i.a(iconsOffset.d);
                iconsOffset.e = b.d.a.a.k.i.a(iconsOffset.e);
                int index = 0;
                while (index < entryCount) {
                    PieEntry entry = dataSet.b(index);
                    // This is the slice's middle angle in degrees. It is the running start angle
                    // plus half the slice, minus half the gap, where the gap is converted from
                    // length to degrees at labelRadius. With start 90, slice 60 and no gap it
                    // gives 90 + 30 = 120.
                    float sliceAngle = ((entryIndex == 0 ? 0.0f : absoluteAngles[entryIndex - 1] * phaseX) + ((drawAngles[entryIndex] - (sliceSpace / (labelRadius * 0.017453292f) / 2.0f)) / 2.0f)) * phaseY;
                    float transformedAngle = rotationAngle + sliceAngle;
                    float value = this.f.h() ? entry.f() / yValueSum * 100.0f : entry.f();
                    // 0.017453292 is pi / 180, turning degrees into radians.
                    double angleRad = transformedAngle * 0.017453292f;
                    float sliceXBase = (float) Math.cos(angleRad);
                    float sliceYBase = (float) Math.sin(angleRad);
                    boolean drawXOutside = drawEntryLabels && xValuePosition == q.a_2.OUTSIDE_SLICE;
                    boolean drawYOutside = drawValuesEnabled && yValuePosition == q.a_2.OUTSIDE_SLICE;
                    boolean drawXInside = drawEntryLabels && xValuePosition == q.a_2.INSIDE_SLICE;
                    boolean drawYInside = drawValuesEnabled && yValuePosition == q.a_2.INSIDE_SLICE;
                    if (drawXOutside || drawYOutside) {
                        float lineLength1 = dataSet.x0();
                        float lineLength2 = dataSet.C0();
                        float lineOffsetRatio = dataSet.F0() / 100.0f;
                        float line1Radius = this.f.f() ? ((radius - (radius * holeRatio)) * lineOffsetRatio) + (radius * holeRatio) : radius * lineOffsetRatio;
                        // In the first branch the horizontal segment shrinks to 0 at 0 and 180
                        // degrees and is full length at 90 and 270.
                        float polyline2Width = dataSet.B0() ? lineLength2 * labelRadius * ((float) Math.abs(Math.sin(angleRad))) : lineLength2 * labelRadius;
                        float pt0x = (line1Radius * sliceXBase) + centerCircleBox.d;
                        float pt0y = (line1Radius * sliceYBase) + centerCircleBox.e;
                        // The bend point lies beyond labelRadius. For example, a first-segment
                        // length of 0.3 puts it at 1.3 times labelRadius.
                        float pt1Radius = (lineLength1 + 1.0f) * labelRadius;
                        float pt1x = (pt1Radius * sliceXBase) + centerCircleBox.d;
                        float pt1y = (pt1Radius * sliceYBase) + centerCircleBox.e;
                        // Java % keeps the sign, so a negative angle stays negative and takes the
                        // right-pointing branch.
                        double normalizedAngle = transformedAngle % 360.0d;
                        float pt2x;
                        float labelX;
                        // Between 90 and 270 degrees the slice points left. The line then runs
                        // left and the text is right-aligned so it ends at labelX.
                        if (!(normalizedAngle >= 90.0d && normalizedAngle <= 270.0d)) {
                            pt2x = pt1x + polyline2Width;
                            this.e.setTextAlign(Paint.Align.LEFT);
                            if (drawXOutside) {
                                getPaintEntryLabels().setTextAlign(Paint.Align.LEFT);
                            }
                            labelX = pt2x + labelOffset;
                        } else {
                            pt2x = pt1x - polyline2Width;
                            this.e.setTextAlign(Paint.Align.RIGHT);
                            if (drawXOutside) {
                                getPaintEntryLabels().setTextAlign(Paint.Align.RIGHT);
                            }
                            labelX = pt2x - labelOffset;
                        }
                        // no value line for the 0x112233 line color
                        if (!(value < this.minPercent) && dataSet.H0() != 1122867) {
                            if (dataSet.D0()) {
                                i_3.setColor(dataSet.d(index));
                            }
                            canvas.drawLine(pt0x, pt0y, pt1x, pt1y, i_3);
                            canvas.drawLine(pt1x, pt1y, pt2x, pt1y, i_3);
                        }
                        if (drawXOutside && drawYOutside) {
                            drawValue(canvas, formatter, value, entry, 0, labelX, pt1y, dataSet.a(index));
                            if (index < data.e() && entry.h() != null) {
                                a(canvas, entry.h(), labelX, pt1y + lineHeight);
                            }
                        } else if (drawXOutside) {
                            if (index < data.e() && entry.h() != null) {
                                a(canvas, entry.h(), labelX, pt1y + (lineHeight / 2.0f));
                            }
                        } else if (drawYOutside) {
                            drawValue(canvas, formatter, value, entry, 0, labelX, pt1y + (lineHeight / 2.0f), dataSet.a(index));
                        }
                    }
                    if (drawXInside || drawYInside) {
                        float insideX = (labelRadius * sliceXBase) + centerCircleBox.d;
                        float insideY = (labelRadius * sliceYBase) + centerCircleBox.e;
                        this.e.setTextAlign(Paint.Align.CENTER);
                        if (drawXInside && drawYInside) {
                            drawValue(canvas, formatter, value, entry, 0, insideX, insideY, dataSet.a(index));
                            if (index < data.e() && entry.h() != null) {
                                a(canvas, entry.h(), insideX, insideY + lineHeight);
                            }
                        } else if (drawXInside) {
                            if (index < data.e() && entry.h() != null) {
                                a(canvas, entry.h(), insideX, insideY + (lineHeight / 2.0f));
                            }
                        } else if (drawYInside) {
                            drawValue(canvas, formatter, value, entry, 0, insideX, insideY + (lineHeight / 2.0f), dataSet.a(index));
                        }
                    }
                    if (entry.e() != null && dataSet.g()) {
                        Drawable icon = entry.e();
                        b.d.a.a.k.i.a(canvas, icon, (int) (((labelRadius + iconsOffset.e) * sliceXBase) + centerCircleBox.d), (int) (((labelRadius + iconsOffset.e) * sliceYBase) + centerCircleBox.e + iconsOffset.d), icon.getIntrinsicWidth(), icon.getIntrinsicHeight());
                    }
                    // entryIndex counts slices across all data sets to index drawAngles and
                    // absoluteAngles, while index restarts at 0 for each set.
                    entryIndex++;
                    index++;
                }
                e_2.b(iconsOffset);
            }
        }
        e_2.b(centerCircleBox);
        canvas.restore();
    }

    //最小百分比 小于的不显示label指引线
    public void setMinPercent(float minPercent) {
        this.minPercent = minPercent;
    }

    public PieSliceRenderer(PieChart pieChart, b.d.a.a.a.a_2 animator, j viewPortHandler) {
        super(pieChart, animator, viewPortHandler);
        this.minPercent = 0f;
    }
}

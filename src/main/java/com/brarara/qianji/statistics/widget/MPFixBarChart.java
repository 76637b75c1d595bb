package com.brarara.qianji.statistics.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.github.mikephil.charting.charts.BarChart;

/**
 * Bar chart whose marker drawing is skipped when nothing is highlighted or no marker is set.
 */
public class MPFixBarChart extends BarChart {
    public MPFixBarChart(Context context) {
        super(context);
    }

    // Draws markers only while something is highlighted and ignores failures while drawing them.
    @Override
    protected void drawMarkers(Canvas canvas) {
        // mMarker is checked before the parent is called, so no marker work runs without it.
        if (this.mMarker != null && isDrawMarkersEnabled() && valuesToHighlight()) {
            try {
                super.drawMarkers(canvas);
            } catch (Exception e) {
                // An exception while drawing markers is logged and the rest of the frame still
                // draws.
                e.printStackTrace();
            }
        }
    }

    public MPFixBarChart(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public MPFixBarChart(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
    }
}

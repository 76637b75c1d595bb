/*
 * Subclasses the line chart so that it keeps touches once the user has zoomed in or highlighted
 * values, and so that failures while drawing markers are caught. Each constructor registers a
 * gesture listener whose only active callback stores the last scale factors in two fields.
 * onTouchEvent reads those fields, together with the highlight state, through isZoomed before it
 * hands the event to the library. Marker drawing is limited to the case where a marker is set,
 * enabled and something is highlighted.
 */
package com.brarara.qianji.statistics.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.listener.ChartTouchListener;
import com.github.mikephil.charting.listener.OnChartGestureListener;

public class MPFixLineChart extends LineChart {
    /**
     * Last scale factors passed to onChartScale; both start at 0 and keep their value until the
     * next scale callback, as nothing else writes them.
     */
    private float scaleX;
    private float scaleY;

    public MPFixLineChart(Context context) {
        super(context);
        // Registered after super so the listener is in place before any touch arrives; a later
        // call to setOnChartGestureListener from outside would replace it and the scale fields
        // would stop updating.
        setupGestureListener();
    }

    private final void setupGestureListener() {
        setOnChartGestureListener(new OnChartGestureListener() {
            @Override
            public void onChartGestureEnd(MotionEvent motionEvent, ChartTouchListener.ChartGesture gesture) {
            }

            @Override
            public void onChartGestureStart(MotionEvent motionEvent, ChartTouchListener.ChartGesture gesture) {
            }

            @Override
            public void onChartLongPressed(MotionEvent motionEvent) {
            }

            @Override
            public void onChartSingleTapped(MotionEvent motionEvent) {
            }

            @Override
            public void onChartTranslate(MotionEvent motionEvent, float dX, float dY) {
            }

            @Override
            public void onChartDoubleTapped(MotionEvent motionEvent) {
            }

            @Override
            public void onChartFling(MotionEvent motionEvent, MotionEvent motionEvent2, float velocityX, float velocityY) {
            }

            @Override
            public void onChartScale(MotionEvent motionEvent, float scaleX, float scaleY) {
                // The outer-class prefix is needed because the parameters have the same names as
                // the fields.
                MPFixLineChart.this.scaleX = scaleX;
                MPFixLineChart.this.scaleY = scaleY;
            }
        });
    }

    private final boolean isZoomed() {
        // With scaleX at 1.5 this returns true; at 1.2 exactly, or with no scale callback yet (0),
        // it is false unless values are highlighted.
        return valuesToHighlight() || ((double) this.scaleX) > 1.2d || ((double) this.scaleY) > 1.2d;
    }

    // Keeps the parent from taking over touches while values are highlighted or the chart is zoomed.
    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        if (isZoomed()) {
            // This runs before the library handles the event and is asked again on each event
            // while the condition holds; nothing here ever asks with false.
            requestDisallowInterceptTouchEvent(true);
        }
        return super.onTouchEvent(motionEvent);
    }

    // Draws markers only while something is highlighted and ignores failures while drawing them.
    @Override
    protected void drawMarkers(Canvas canvas) {
        // mMarker is checked before the parent is called, so no marker work runs without it.
        if (this.mMarker != null && isDrawMarkersEnabled() && valuesToHighlight()) {
            try {
                super.drawMarkers(canvas);
            } catch (Exception e) {
                // A failure is only printed, so the frame still draws and the markers not yet
                // drawn are skipped.
                e.printStackTrace();
            }
        }
    }

    public MPFixLineChart(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        setupGestureListener();
    }

    public MPFixLineChart(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        setupGestureListener();
    }
}

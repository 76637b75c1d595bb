// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart, not served by any reachable registry):
// a chart's touch handling: tap to highlight (again to clear), pinch to zoom and drag to pan bar and line charts,
// reporting each gesture to the chart's OnChartGestureListener.
package com.github.mikephil.charting.listener;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.github.mikephil.charting.charts.BarLineChartBase;
import com.github.mikephil.charting.charts.Chart;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.ViewPortHandler;

public class ChartTouchListener extends GestureDetector.SimpleOnGestureListener
        implements View.OnTouchListener, ScaleGestureDetector.OnScaleGestureListener {

    public enum ChartGesture {
        NONE, DRAG, PINCH_ZOOM, SINGLE_TAP, DOUBLE_TAP, LONG_PRESS, FLING
    }

    private final Chart<?> mChart;
    private final GestureDetector mGestureDetector;
    private final ScaleGestureDetector mScaleDetector;
    private ChartGesture mLastGesture = ChartGesture.NONE;
    private MotionEvent mCurrentEvent;

    public ChartTouchListener(Chart<?> chart) {
        mChart = chart;
        mGestureDetector = new GestureDetector(chart.getContext(), this);
        mScaleDetector = new ScaleGestureDetector(chart.getContext(), this);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        mCurrentEvent = event;
        OnChartGestureListener listener = mChart.getOnChartGestureListener();
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            mLastGesture = ChartGesture.NONE;
            if (listener != null) {
                listener.onChartGestureStart(event, mLastGesture);
            }
        }
        if (scalableChart() != null) {
            mScaleDetector.onTouchEvent(event);
        }
        mGestureDetector.onTouchEvent(event);
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && listener != null) {
            listener.onChartGestureEnd(event, mLastGesture);
        }
        return true;
    }

    private BarLineChartBase<?> scalableChart() {
        if (mChart instanceof BarLineChartBase && ((BarLineChartBase<?>) mChart).isScaleEnabled()) {
            return (BarLineChartBase<?>) mChart;
        }
        return null;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return true;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        mLastGesture = ChartGesture.SINGLE_TAP;
        OnChartGestureListener listener = mChart.getOnChartGestureListener();
        if (listener != null) {
            listener.onChartSingleTapped(e);
        }
        Highlight highlight = mChart.getHighlightByTouchPoint(e.getX(), e.getY());
        Highlight[] current = mChart.getHighlighted();
        if (highlight != null && current != null && current.length > 0 && highlight.equalTo(current[0])) {
            highlight = null;
        }
        mChart.highlightValue(highlight, true);
        return true;
    }

    /**
     * A double tap only reports to the listener here, while the library also zooms bar and line
     * charts in around the tap, which is on by default.
     */
    @Override
    public boolean onDoubleTap(MotionEvent e) {
        mLastGesture = ChartGesture.DOUBLE_TAP;
        OnChartGestureListener listener = mChart.getOnChartGestureListener();
        if (listener != null) {
            listener.onChartDoubleTapped(e);
        }
        return true;
    }

    @Override
    public void onLongPress(MotionEvent e) {
        mLastGesture = ChartGesture.LONG_PRESS;
        OnChartGestureListener listener = mChart.getOnChartGestureListener();
        if (listener != null) {
            listener.onChartLongPressed(e);
        }
    }

    /**
     * A fling only reports to the listener and no momentum follows, while the library keeps a drag
     * moving after release when drag deceleration is on, which is its default.
     */
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        mLastGesture = ChartGesture.FLING;
        OnChartGestureListener listener = mChart.getOnChartGestureListener();
        if (listener != null) {
            listener.onChartFling(e1, e2, velocityX, velocityY);
        }
        return true;
    }

    /**
     * Pie charts never turn on a drag here, while the library rotates them by default. A drag on a
     * bar or line chart that is fully zoomed out does nothing here, where the library by default
     * highlights the value under the finger.
     */
    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        BarLineChartBase<?> chart = scalableChart();
        if (chart == null) {
            return false;
        }
        ViewPortHandler handler = chart.getViewPortHandler();
        if (handler.getScaleX() <= 1f && handler.getScaleY() <= 1f) {
            return false;
        }
        mLastGesture = ChartGesture.DRAG;
        if (chart.getParent() != null) {
            chart.getParent().requestDisallowInterceptTouchEvent(true);
        }
        handler.getMatrixTouch().postTranslate(-distanceX, -distanceY);
        handler.limitTransAndScale();
        OnChartGestureListener listener = chart.getOnChartGestureListener();
        if (listener != null) {
            listener.onChartTranslate(e2, -distanceX, -distanceY);
        }
        chart.invalidate();
        return true;
    }

    /**
     * Both axes always scale by the same factor here, while the library scales only the axis along
     * the pinch unless pinch zoom is turned on.
     */
    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        BarLineChartBase<?> chart = scalableChart();
        if (chart == null) {
            return false;
        }
        ViewPortHandler handler = chart.getViewPortHandler();
        float factor = detector.getScaleFactor();
        handler.getMatrixTouch().postScale(factor, factor,
                detector.getFocusX() - handler.contentLeft(), detector.getFocusY() - handler.contentTop());
        handler.limitTransAndScale();
        mLastGesture = ChartGesture.PINCH_ZOOM;
        OnChartGestureListener listener = chart.getOnChartGestureListener();
        if (listener != null) {
            listener.onChartScale(mCurrentEvent, factor, factor);
        }
        chart.invalidate();
        return true;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
    }
}

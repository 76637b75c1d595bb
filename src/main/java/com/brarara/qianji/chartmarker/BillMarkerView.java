/*
 * A chart marker that shows a text bubble above the highlighted point and hides itself after a
 * delay. The text comes from a MarkerContentBuilder; with no builder, only a CandleEntry's high
 * value is shown. Each refreshContent call restarts a countdown on a Handler, and when it ends the
 * handler clears the chart's highlight, which removes the marker. The countdown can only clear a
 * highlight after setChartView has stored the chart. Detaching the view removes any pending
 * countdown.
 */
package com.brarara.qianji.chartmarker;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.TextView;

import com.github.mikephil.charting.charts.Chart;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.CandleEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;
import com.github.mikephil.charting.utils.Utils;
import com.brarara.qianji.R;

import java.lang.ref.WeakReference;

public class BillMarkerView extends MarkerView {

    /**
     * Message id for the delayed hide; removeMessages with this id cancels only these messages.
     */
    private static final int AUTO_HIDE_MSG = 0x101;

    private TextView contentView;

    private MarkerContentBuilder contentBuilder;
    /**
     * Held weakly, so a queued hide message does not keep the chart from being collected.
     */
    private WeakReference<Chart> chartRef;

    private boolean autoHide = true;
    /**
     * Milliseconds, 4 seconds by default.
     */
    private long autoHideDelay = 4 * 1000;

    /**
     * The no-argument Handler binds to the looper of the constructing thread, so the view must be
     * built on a looper thread such as the UI thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (msg.what == AUTO_HIDE_MSG && chartRef != null && chartRef.get() != null) {
                // Passing null clears the highlight, so the chart stops drawing this marker.
                chartRef.get().highlightValue(null);
            }
        }
    };

    public BillMarkerView(Context context, int layoutResource) {
        super(context, layoutResource);
    }

    /**
     * Only this constructor looks up the text view and stores the builder; refreshContent relies
     * on contentView being set.
     */
    public BillMarkerView(Context context, MarkerContentBuilder builder) {
        this(context, R.layout.marker_normal_content);

        contentView = (TextView) findViewById(R.id.marker_text_view);
        contentBuilder = builder;
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cancelled before detaching so no hide message runs against a detached marker.
        cancelAutoHide();
        super.onDetachedFromWindow();
    }

    private void cancelAutoHide() {
        handler.removeMessages(AUTO_HIDE_MSG);
    }

    private void scheduleAutoHide() {
        if (!autoHide) return;

        // Drops the earlier message so each refresh restarts the countdown: refreshes at 0 s and 3
        // s hide at 7 s, not 4 s.
        cancelAutoHide();
        handler.sendEmptyMessageDelayed(AUTO_HIDE_MSG, autoHideDelay);
    }

    @Override
    public MPPointF getOffset() {
        // Centres the bubble over the point with its bottom edge on it: width 200, height 80 gives
        // (-100, -80).
        return new MPPointF(-(getWidth() / 2), -getHeight());
    }

    @Override
    public void refreshContent(Entry e, Highlight highlight) {
        if (e == null) {
            // Returns early, so super.refreshContent and the hide countdown are both skipped.
            contentView.setVisibility(INVISIBLE);
            return;
        } else {
            if (contentBuilder != null) {
                String content = contentBuilder.buildContent(e, highlight);
                // Null or empty text from the builder hides the bubble, but the countdown still
                // starts.
                if (TextUtils.isEmpty(content)) {
                    contentView.setVisibility(INVISIBLE);
                } else {
                    contentView.setVisibility(VISIBLE);
                    contentView.setText(content);
                }
            } else {
                if (e instanceof CandleEntry) {
                    CandleEntry ce = (CandleEntry) e;
                    // Zero decimals, with thousands separators.
                    contentView.setText(Utils.formatNumber(ce.getHigh(), 0, true));
                    contentView.setVisibility(VISIBLE);
                } else {
                    contentView.setVisibility(INVISIBLE);
                }
            }
        }

        // The superclass re-measures and lays out the marker, so getOffset sees the size of the
        // new text.
        super.refreshContent(e, highlight);

        scheduleAutoHide();
    }

    /**
     * Turning this off stops new countdowns only; a hide message already queued still runs.
     */
    public void setAutoHide(boolean autoHide) {
        this.autoHide = autoHide;
    }

    /**
     * Used from the next refresh onward.
     */
    public void setAutoHideDelay(long delay) {
        this.autoHideDelay = delay;
    }

    @Override
    public void setChartView(Chart chart) {
        super.setChartView(chart);

        this.chartRef = new WeakReference<>(chart);
    }

}

/*
 * Fills one log row with the formatted time, the value, the source, and a status line. The status
 * line shows green success text for status 1 or the error message in red for status -1. The four
 * TextViews are looked up once in the constructor and reused on every bind.
 */
package com.brarara.qianji.bill.auto;

import android.view.View;
import android.widget.TextView;

import app.device.vendor.FunctionUtils;

import com.brarara.qianji.R;
import com.brarara.qianji.data.model.AutoTaskLog;

import com.gartedor.easyandroid.ui.pulltorefresh.BaseViewHolder;

import java.text.SimpleDateFormat;
import java.util.Date;

public final class AutoTaskLogViewHolder extends BaseViewHolder {
    private final TextView errorView;
    private final TextView fromView;
    private final TextView timeView;
    private final TextView valueView;

    public AutoTaskLogViewHolder(View view) {
        super(view);
        View fview = fview(R.id.log_value);
        this.valueView = (TextView) fview;
        View fview2 = fview(R.id.log_error);
        this.errorView = (TextView) fview2;
        View fview3 = fview(R.id.log_from);
        this.fromView = (TextView) fview3;
        View fview4 = fview(R.id.log_time);
        this.timeView = (TextView) fview4;
    }

    public final void bind(AutoTaskLog autoTaskLog) {
        // getTime is treated as epoch milliseconds. A new formatter is built on each bind, using
        // the device's default locale and time zone.
        this.timeView.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(autoTaskLog.getTime())));
        this.valueView.setText(autoTaskLog.getValue());
        this.fromView.setText("From: " + autoTaskLog.getFrom());
        // Any status other than 1 or -1 leaves errorView untouched, so a recycled holder keeps the
        // text and color set for its previous entry.
        if (autoTaskLog.getStatus() == 1) {
            this.errorView.setTextColor(FunctionUtils.getColor(R.color.c_green));
            this.errorView.setText(R.string.track_success);
        } else if (autoTaskLog.getStatus() == -1) {
            this.errorView.setTextColor(FunctionUtils.getColor(R.color.c_red));
            this.errorView.setText(autoTaskLog.getError());
        }
    }
}

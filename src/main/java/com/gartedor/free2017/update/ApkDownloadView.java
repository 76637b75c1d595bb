/*
 * Displays download progress as a whole percentage on a circular progress view, next to a version
 * label. Both child views are found in onFinishInflate, so the refresh methods can only be used
 * after inflation.
 */
package com.gartedor.free2017.update;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.brarara.qianji.R;
import com.brarara.qianji.ui.base.view.CircleProgressView;

public class ApkDownloadView extends FrameLayout {

    private CircleProgressView progressView;
    private TextView versionView;

    public ApkDownloadView(Context context) {
        super(context);
    }

    public ApkDownloadView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ApkDownloadView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ApkDownloadView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        progressView = (CircleProgressView) findViewById(R.id.apk_dowloader_progress);
        versionView = (TextView) findViewById(R.id.apk_dowloader_version);
    }

    /**
     * Skips the update when the total is zero or negative, which also avoids dividing by zero. For
     * example, 512 of 2048 bytes gives 51200 / 2048 = 25. Multiplying before dividing keeps the
     * integer result exact, and the long arithmetic keeps large byte counts from overflowing.
     */
    public void refreshProgress(long bytesWritten, long bytesTotal) {
        //update progress
        if (bytesTotal > 0) {
            int progress = (int) ((bytesWritten * 100) / bytesTotal);
            progressView.setProgressNoAnim(progress);
        }
    }

    public void refreshVersion(String version) {
        versionView.setText(version);
    }
}

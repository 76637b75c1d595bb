/*
 * Loading placeholder that switches between a rotating loading icon and a tappable retry text. An
 * int state holds the mode (0 loading, 1 retry, 2 hidden) and updateState applies it to the
 * children found in onFinishInflate. The owner calls onLoading and onRetry. Becoming non-visible
 * switches to mode 2 and stops the spinner, and tapping the retry text calls the RetryCallback if
 * one is set.
 */
package com.brarara.qianji.ui.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import app.log.Logger;
import app.ui.dialog.ViewAnimUtils;

import com.brarara.qianji.R;

public class CommonLoadingLayout extends FrameLayout {

    public interface RetryCallback {
        void startRetry();
    }

    /**
     * Starts at 0, so the spinner shows once the view is inflated.
     */
    private int state;
    private RetryCallback callBack;

    private ImageView loadingIcon;
    private TextView retryText;

    public CommonLoadingLayout(Context context) {
        super(context);

        state = 0;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        this.loadingIcon = (ImageView) findViewById(R.id.loadingIcon);
        this.retryText = (TextView) findViewById(R.id.retryText);
        this.retryText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (callBack != null) {
                    callBack.startRetry();
                }
            }
        });
        // Applies the initial state now that the children exist.
        updateState();
    }

    public void onLoading() {
        this.state = 0;
        updateState();
    }

    public void onRetry() {
        this.state = 1;
        updateState();
    }

    @Override
    protected void onVisibilityChanged(View view, int i) {
        super.onVisibilityChanged(view, i);
        Logger.debug("TEST", "=========停止动画");
        // Only hiding changes state; becoming visible again does not restart the spinner until
        // onLoading or onRetry is called.
        if (i != VISIBLE) {
            this.state = 2;
            updateState();
        }
    }

    public void setCallBack(RetryCallback retryCallback) {
        this.callBack = retryCallback;
    }

    public CommonLoadingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        state = 0;
    }

    private void updateState() {
        switch (this.state) {
            case 0:
                ViewAnimUtils.showView(this.loadingIcon);
                ViewAnimUtils.rotateView(this.loadingIcon);
                ViewAnimUtils.goneView(this.retryText);
                return;
            case 1:
                // Stops the rotation started in mode 0 before hiding the icon.
                this.loadingIcon.clearAnimation();
                ViewAnimUtils.hideView(this.loadingIcon);
                ViewAnimUtils.showView(this.retryText);
                return;
            case 2:
                // Hidden mode only stops the animation; child visibility is left as it was.
                this.loadingIcon.clearAnimation();
                return;
            // Unknown state values change nothing.
            default:
                return;
        }
    }

    public CommonLoadingLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        state = 0;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public CommonLoadingLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        state = 0;
    }
}

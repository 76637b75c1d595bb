/*
 * Loading indicator made of a spinning image followed by a message text, both created in
 * onFinishInflate. startProgress shows and rotates the spinner, sets the message and makes the
 * view non-clickable. stopProgress stops the rotation and makes it clickable again, and
 * showSimpleText does the same before setting plain text. Hiding the view also stops the rotation.
 */
package com.brarara.qianji.ui.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.StringRes;

import app.device.vendor.DimenUtils;
import app.ui.dialog.ViewAnimUtils;

import com.brarara.qianji.R;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 数据载入过程的IndieProgress条，在确认数据载入完毕的情况下，需要调用stopProgress方法
 *
 */
public class ProgressView extends LinearLayout {

    private ImageView spinner;
    private TextView messageText;

    /**
     * True between startProgress and the next stopProgress.
     */
    private AtomicBoolean running = new AtomicBoolean(false);

    public ProgressView(Context context) {
        super(context);
    }

    public ProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Children are built only here, so the progress methods need the view to be inflated from XML
     * first.
     */
    private void initViews() {
        //spinner
        spinner = new ImageView(getContext());
        spinner.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER;
        spinner.setImageResource(R.drawable.spinner_loading);
        addView(spinner, lp);
        //message
        messageText = new TextView(getContext());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            messageText.setTextAppearance(R.style.messageTextViewStyle);
        } else {
            messageText.setTextAppearance(getContext(), R.style.messageTextViewStyle);
        }
        lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER;
        // Gap between the spinner and the message.
        lp.topMargin = DimenUtils.getDimen(R.dimen.padding);
        addView(messageText, lp);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        initViews();
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        //不可见
        if (visibility != VISIBLE) {
            // Stops the rotation while hidden; it is not restarted when the view is shown again.
            spinner.clearAnimation();
        }
    }

    /**
     * 显示文本
     */
    public void showSimpleText(String text) {
        stopProgress();
        messageText.setText(text);
    }

    public void startProgress(@StringRes int messageResId) {
        spinner.setVisibility(VISIBLE);
        // Not clickable while loading; stopProgress makes it clickable again.
        setClickable(false);
        running.set(true);
        ViewAnimUtils.rotateView(spinner);
        // Resource id 0 means no message and clears any previous text.
        if (messageResId != 0) {
            messageText.setText(messageResId);
        } else {
            messageText.setText(null);
        }
    }

    /**
     * 停止加载动画的显示
     */
    public void stopProgress() {
        // Only stops the rotation; the spinner image stays visible.
        spinner.clearAnimation();
        setClickable(true);
        running.set(false);
    }

    public ProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ProgressView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
}

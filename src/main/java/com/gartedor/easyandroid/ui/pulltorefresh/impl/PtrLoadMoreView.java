/*
 * Footer view for a pull-to-refresh list that shows one of four states: idle "load more", loading
 * with a spinning progress image, failed with a warning icon, or "no more" with the view disabled.
 * The loading flag, the label text, the icon and the progress image are updated together by the
 * state methods. The LoadMoreView callbacks map onto these state methods. A tap is routed to the
 * OnLoadingMoreListener through a click handler installed in onFinishInflate, and external click
 * listeners are ignored.
 */
package com.gartedor.easyandroid.ui.pulltorefresh.impl;

import android.content.Context;
import androidx.annotation.StringRes;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gartedor.easyandroid.ui.R;
import com.gartedor.easyandroid.ui.pulltorefresh.LoadMoreView;
import com.gartedor.easyandroid.ui.pulltorefresh.OnLoadingMoreListener;

public class PtrLoadMoreView extends LinearLayout implements LoadMoreView {

    private ImageView progressBar;
    private TextView loadingTextView;
    private ImageView iconView;
    private OnLoadingMoreListener loadMoreListener;
    /**
     * Set only by startLoadingView and cleared by every other state method; it blocks a second
     * start while a load is running.
     */
    private boolean loading = false;

    public PtrLoadMoreView(Context context) {
        super(context);
    }

    public PtrLoadMoreView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PtrLoadMoreView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public static PtrLoadMoreView newInstance(Context context, ViewGroup parent) {
        // Inflates without attaching so the parent only supplies layout params; the cast requires
        // the layout's root element to be this class.
        final PtrLoadMoreView loadMoreView = (PtrLoadMoreView) LayoutInflater.from(context).inflate(R.layout.ptr_load_more_view, parent, false);
        return loadMoreView;
    }

    @Override
    public View getWrappedView() {
        return this;
    }

    @Override
    public boolean isLoading() {
        return loading;
    }

    @Override
    public boolean isVisible() {
        return getVisibility() == View.VISIBLE;
    }

    /**
     * Stays enabled so tapping the footer calls the listener again to retry.
     */
    public void loadingFailed() {
        loading = false;
        setEnabled(true);
        setText(R.string.error_load_failed);
        showProgress(false);
        setIcon(R.drawable.ic_warning);
        setVisibility(View.VISIBLE);
    }

    public void noMore() {
        noMore(R.string.str_load_no_more);
    }

    /**
     * Disabling the view stops taps from reaching the click handler, so no further loads are
     * requested from the footer.
     */
    public void noMore(@StringRes int textResId) {
        loading = false;
        setEnabled(false);
        setText(textResId);
        showProgress(false);
        setIcon(-1);
        setVisibility(View.VISIBLE);
        setBackgroundDrawable(null);
    }

    public void noMore(String text) {
        loading = false;
        setEnabled(false);
        setText(text);
        showProgress(false);
        setIcon(-1);
        setVisibility(View.VISIBLE);
        setBackgroundDrawable(null);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        progressBar = (ImageView) findViewById(R.id.loading_layout_progressbar);
        loadingTextView = (TextView) findViewById(R.id.loading_layout_textview);
        iconView = (ImageView) findViewById(R.id.loading_layout_icon);
        // Goes through super because this class's own setOnClickListener discards its argument.
        // Clicks are not checked against the loading flag, so a tap while loading still calls the
        // listener.
        super.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (loadMoreListener != null) {
                    loadMoreListener.onLoadingMore();
                }
            }
        });
        // Starts in the idle "load more" state right after inflation.
        stopLoadingView();
    }

    @Override
    public void onLoadMoreFailed() {
        loadingFailed();
    }

    @Override
    public void onLoadMoreFinished() {
        stopLoadingView();
    }

    /**
     * Any negative id hides the icon; the state methods pass -1 for states without an icon.
     */
    public void setIcon(int resId) {
        if (resId < 0) {
            iconView.setVisibility(View.GONE);
        } else {
            iconView.setVisibility(View.VISIBLE);
            iconView.setImageResource(resId);
        }
    }

    @Override
    public void setLoadMoreListener(OnLoadingMoreListener loadMoreListener) {
        setOnLoadMoreListener(loadMoreListener);
    }

    /**
     * Left empty so callers cannot replace the internal handler that forwards taps to the
     * load-more listener.
     */
    @Override
    public void setOnClickListener(OnClickListener l) {
        //不可覆盖此事件
    }

    public void setOnLoadMoreListener(OnLoadingMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    public void setText(int resId) {
        loadingTextView.setText(resId);
    }

    public void setText(String text) {
        loadingTextView.setText(text);
    }

    @Override
    public void setVisible(boolean visible) {
        setVisibility(visible ? VISIBLE : GONE);
    }

    /**
     * The parameter shadows the loading field and does not change it.
     */
    public void showProgress(boolean loading) {
        // Clearing first keeps repeated calls from stacking animations and stops the spin when
        // hiding.
        progressBar.clearAnimation();
        if (!loading) {
            progressBar.setVisibility(View.GONE);
        } else {
            // Rotates a full turn about the image's own centre; 0.5f of its width and height is
            // the pivot.
            RotateAnimation rotateAnim = new RotateAnimation(0, 360,
                    Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                    0.5f);
            rotateAnim.setFillAfter(true);
            rotateAnim.setInterpolator(new LinearInterpolator());
            rotateAnim.setDuration(700);
            rotateAnim.setRepeatCount(Animation.INFINITE);// 设置动画重复次数为无限次
            rotateAnim.setRepeatMode(Animation.RESTART);// 设置动画重复模式为重新开始
            progressBar.startAnimation(rotateAnim);// 启动动画
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void startLoadMore() {
        startLoadingView();
    }

    /**
     * Returns false without changing anything if a load is already running, so only the first
     * caller gets true.
     */
    public boolean startLoadingView() {
        if (loading) return false;
        loading = true;
        setText(R.string.str_loading);
        showProgress(true);
        setIcon(-1);
        setVisibility(View.VISIBLE);
        return true;
    }

    /**
     * Re-enables the view, which noMore may have disabled; the background removed by noMore is not
     * restored.
     */
    public void stopLoadingView() {
        loading = false;
        setEnabled(true);
        setText(R.string.str_load_more);
        showProgress(false);
        setIcon(-1);
        setVisibility(View.VISIBLE);
    }
}

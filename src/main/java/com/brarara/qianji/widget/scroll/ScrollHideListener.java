package com.brarara.qianji.widget.scroll;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Hides a view (an add button, a bottom bar) while a list scrolls down and brings it back when the
 * list scrolls up or settles at its top. onShow hears each change once: true to show, false to
 * hide; subclasses animate the view there.
 */
public abstract class ScrollHideListener<T extends View> extends RecyclerView.OnScrollListener {

    /**
     * Scrolls shorter than this many pixels are taken as jitter and change nothing.
     */
    private static final int THRESHOLD = 8;

    private final T view;
    private boolean shown = true;

    public ScrollHideListener(T view) {
        this.view = view;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        if (dy > THRESHOLD && shown) {
            shown = false;
            onShow(view, false);
        } else if ((dy < -THRESHOLD || !recyclerView.canScrollVertically(-1)) && !shown) {
            shown = true;
            onShow(view, true);
        }
    }

    /**
     * Called when the view is to show (true) or hide (false).
     */
    protected void onShow(T view, boolean show) {
    }
}

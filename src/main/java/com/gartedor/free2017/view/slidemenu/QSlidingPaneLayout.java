package com.gartedor.free2017.view.slidemenu;

import android.content.Context;
import android.util.AttributeSet;

import androidx.slidingpanelayout.widget.SlidingPaneLayout;

/**
 * The sliding pane the side menu is built on: the platform SlidingPaneLayout, with its
 * PanelSlideListener, single listener and open state.
 */
public class QSlidingPaneLayout extends SlidingPaneLayout {

    public QSlidingPaneLayout(Context context) {
        super(context);
    }

    public QSlidingPaneLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public QSlidingPaneLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}

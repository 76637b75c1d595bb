package com.gartedor.free2017.view.slidemenu;

import android.content.Context;
import android.util.AttributeSet;

import androidx.slidingpanelayout.widget.SlidingPaneLayout;

import java.lang.reflect.Field;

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

    /**
     * How much of the content stays in view beside the open menu, in px. SlidingPaneLayout keeps
     * it in a private field that it reads when measuring, so it is set there.
     */
    public void setOverhangSize(int overhangSize) {
        try {
            Field field = SlidingPaneLayout.class.getDeclaredField("mOverhangSize");
            field.setAccessible(true);
            field.setInt(this, overhangSize);
            requestLayout();
        } catch (ReflectiveOperationException e) {
            e.printStackTrace();
        }
    }
}

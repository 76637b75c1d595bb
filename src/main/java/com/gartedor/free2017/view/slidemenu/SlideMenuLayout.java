/*
 * Sliding-pane layout that installs one internal slide listener at construction. That listener
 * forwards closed, opened and slide events to any number of registered listeners.
 * setPanelSlideListener is overridden as an empty final method, so outside code cannot replace the
 * forwarder. Touch interception can be switched off entirely. While the pane is closed, it can be
 * limited to touches that start within maxEdgeDistance of the left edge.
 */
package com.gartedor.free2017.view.slidemenu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 支持滑动维护监听集合
 */
public class SlideMenuLayout extends QSlidingPaneLayout {
    /**
     * Stays null until the first listener is added; null and duplicate listeners are never stored.
     */
    private List<PanelSlideListener> slideListeners;
    private boolean supportSlideMenu = true;
    /**
     * Zero or less disables the edge check. With 48, a touch-down at x=30 can start a slide, while
     * one at x=60 is left to the children.
     */
    private int maxEdgeDistance = 0;          //edge distance

    public SlideMenuLayout(Context context) {
        super(context);
        initListeners();
    }

    public SlideMenuLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initListeners();
    }

    public SlideMenuLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initListeners();
    }

    private void initListeners() {
        // Registered through super because this class's own setPanelSlideListener ignores its
        // argument.
        super.setPanelSlideListener(new PanelSlideListener() {
            @Override
            public void onPanelClosed(View panel) {
                if (slideListeners != null && !slideListeners.isEmpty()) {
                    for (PanelSlideListener panelListener : slideListeners) {
                        if (panelListener != null) {
                            panelListener.onPanelClosed(panel);
                        }
                    }
                }
            }

            @Override
            public void onPanelOpened(View panel) {
                if (slideListeners != null && !slideListeners.isEmpty()) {
                    for (PanelSlideListener panelListener : slideListeners) {
                        if (panelListener != null) {
                            panelListener.onPanelOpened(panel);
                        }
                    }
                }
            }

            @Override
            public void onPanelSlide(View panel, float slideOffset) {
                if (slideListeners != null && !slideListeners.isEmpty()) {
                    for (PanelSlideListener panelListener : slideListeners) {
                        if (panelListener != null) {
                            panelListener.onPanelSlide(panel, slideOffset);
                        }
                    }
                }
            }
        });
        setSliderFadeColor(0);
    }

    public void addOnSlideMenuListener(PanelSlideListener listener) {
        if (listener == null) {
            return;
        }
        if (slideListeners == null) {
            slideListeners = new ArrayList<>();
        }
        // Duplicate check uses equals, so adding the same listener twice notifies it once.
        if (!slideListeners.contains(listener)) {
            slideListeners.add(listener);
        }
    }

    public boolean isSupportSlideMenu() {
        return supportSlideMenu;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning false leaves every event to the children, so the pane cannot be dragged at
        // all.
        if (!supportSlideMenu) {
            return false;
        }

        // When open, the superclass always decides, so the edge limit only restricts opening
        // gestures.
        if (isOpen()) {
            return super.onInterceptTouchEvent(ev);
        }

        if (ev != null) {
            // Only the initial down event is tested; later events of the same gesture go to the
            // superclass check.
            if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                if (maxEdgeDistance > 0) {
                    if (ev.getX() > maxEdgeDistance) {
                        return false;
                    }
                }
            }
        }

        // Exceptions from the superclass are printed and treated as not intercepting, so the event
        // stays with the children.
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (Exception ig) {
            ig.printStackTrace();
        }

        return false;
    }

    /**
     * Prohibit the external layer directly set callback interface
     *
     * @param onSlideMenuListener Added interfaces
     */
    @Override
    @Deprecated
    public final void setPanelSlideListener(PanelSlideListener onSlideMenuListener) {

    }

    public void removeOnSlideMenuListener(PanelSlideListener listener) {
        if (slideListeners != null) {
            slideListeners.remove(listener);
        }
    }

    /**
     * Set the Edge Max Distance of MotionEvent
     *
     * @param maxEdgeDistance The Max Edge Distance of MotionEvent
     */
    public void setMaxEdgeDistance(int maxEdgeDistance) {
        this.maxEdgeDistance = maxEdgeDistance;
    }

    /**
     * Support Slide Menu
     *
     * @param supportSlideMenu : True: Yes
     *                             False: No
     */
    public void setSupportSlideMenu(boolean supportSlideMenu) {
        this.supportSlideMenu = supportSlideMenu;
    }
}

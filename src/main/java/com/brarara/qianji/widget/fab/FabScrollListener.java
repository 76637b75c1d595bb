package com.brarara.qianji.widget.fab;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.brarara.qianji.widget.scroll.ScrollHideListener;

/**
 * Hides the add button while the list scrolls down and shows it again when it scrolls up.
 */
public class FabScrollListener extends ScrollHideListener<FloatingActionButton> {

    public FabScrollListener(FloatingActionButton fab) {
        super(fab);
    }

    @Override
    protected void onShow(FloatingActionButton fab, boolean show) {
        super.onShow(fab, show);
        if (show) {
            fab.show();
        } else {
            fab.hide();
        }
    }
}

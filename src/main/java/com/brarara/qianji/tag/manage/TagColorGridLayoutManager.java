/*
 * Grid layout manager whose vertical scrolling can be turned off at runtime through scrollEnabled,
 * which starts true.
 */
package com.brarara.qianji.tag.manage;

import android.content.Context;

import androidx.recyclerview.widget.GridLayoutManager;

public final class TagColorGridLayoutManager extends GridLayoutManager {

    public boolean scrollEnabled;

    public TagColorGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
        this.scrollEnabled = true;
    }

    public final void setScrollEnabled(boolean enabled) {
        this.scrollEnabled = enabled;
    }

    @Override
    public boolean canScrollVertically() {
        // Both must hold, so disabling never makes a horizontal grid vertically scrollable.
        return this.scrollEnabled && super.canScrollVertically();
    }
}

/*
 * Holds the string resource ids of one tip's title and description, fixed at construction.
 */
package com.brarara.qianji.ui.tips;

public final class TipsItem {
    private final int descResId;
    private final int titleResId;

    public TipsItem(int titleResId, int descResId) {
        this.titleResId = titleResId;
        this.descResId = descResId;
    }

    public final int getDescResId() {
        return this.descResId;
    }

    public final int getTitleResId() {
        return this.titleResId;
    }
}

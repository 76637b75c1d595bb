/*
 * A single shared click listener that sets show_asset_hide_undo4 to false, so the hidden-asset tip
 * snackbar is not shown again.
 */
package com.brarara.qianji.asset.hide;

import android.view.View;

import lib.base.core.prefs.PrefUtils;

final class UndoClickListener implements View.OnClickListener {

    public static final UndoClickListener INSTANCE = new UndoClickListener();

    @Override
    public final void onClick(View it) {
        PrefUtils.put("show_asset_hide_undo4", Boolean.valueOf(false));
    }
}

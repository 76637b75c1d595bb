/*
 * Receives a tap on an action-sheet row: the sheet, the row view, the row's title or null, and its
 * adapter position.
 */
package com.brarara.qianji.ui.sheet;

import android.view.View;

import com.gartedor.free2017.view.sheet.BaseSheetFragment;

public interface ActionSheetListener {

    void onItemClick(BaseSheetFragment sheet, View clickedView, CharSequence title, int pos);

}

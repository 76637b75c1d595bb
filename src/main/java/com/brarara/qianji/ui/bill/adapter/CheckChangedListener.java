/*
 * Callback that reports a compound button's new checked state together with the list position it
 * belongs to.
 */
package com.brarara.qianji.ui.bill.adapter;

import android.widget.CompoundButton;

public interface CheckChangedListener {

    void onCheckChanged(CompoundButton buttonView, boolean isChecked, int position);

}

/*
 * Turns SwitchButton changes into category types: index 0 becomes type 0, and any other index
 * becomes 1. When no listener was given, changes are ignored.
 */
package com.brarara.qianji.statistics.list;

import com.brarara.qianji.ui.view.SwitchButton;

final class SwitchTypeListener implements SwitchButton.OnSwitchChangedListener {
    final PieChartViewHolder.OnSwitchCategoryTypeListener listener;

    @Override
    public final void onChanged(int idx) {
        int type = idx == 0 ? 0 : 1;
        if (listener != null) {
            listener.onSwitchCategoryType(type);
        }
    }

    SwitchTypeListener(PieChartViewHolder.OnSwitchCategoryTypeListener listener) {
        this.listener = listener;
    }

}

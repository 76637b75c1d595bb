/*
 * Makes grid positions 0 and 1 span all GridColumn (3) columns, so each takes a full row; every
 * later position fills one cell.
 */
package com.brarara.qianji.savingplan.ui.detail;

import androidx.recyclerview.widget.GridLayoutManager;

public final class PlanSpanSizeLookup extends GridLayoutManager.SpanSizeLookup {
    @Override
    public int getSpanSize(int position) {
        if (position != 0 && position != 1) {
            return 1;
        }
        return SavingPlanDetailAct.GridColumn;
    }

}

/*
 * Relays TypeFilterSheet callbacks to ExportBillFragment, dismissing the sheet and refreshing the
 * fragment's type label.
 */
package com.brarara.qianji.export;

import com.brarara.qianji.export.filter.TypeFilterSheet;
import com.brarara.qianji.filter.filters.TypesFilter;
import com.gartedor.free2017.view.sheet.BaseSheetFragment;

class ExportTypeListener implements TypeFilterSheet.TypeChooseListener {

    final ExportBillFragment fragment;

    ExportTypeListener(ExportBillFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onChoosedType(BaseSheetFragment sheet, TypesFilter filter) {
        // A choice that includes type -1 closes the sheet at once; other choices wait for
        // onConfirm.
        if(filter.contains(-1)) {
            sheet.dismiss();
            this.fragment.updateTypeLabel();
        }
    }

    @Override
    public void onConfirm(BaseSheetFragment sheet, TypesFilter filter) {
        sheet.dismiss();
        this.fragment.updateTypeLabel();
    }
}

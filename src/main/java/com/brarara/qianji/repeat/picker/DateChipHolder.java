/*
 * View holder that finds the chip in its item layout once, at construction, and shows a date
 * string as the chip's text; the chip itself is exposed so callers can style it or attach
 * listeners.
 */
package com.brarara.qianji.repeat.picker;

import android.view.View;

import com.google.android.material.chip.Chip;
import com.brarara.qianji.R;
import com.gartedor.easyandroid.ui.pulltorefresh.BaseViewHolder;

import kotlin.jvm.internal.Intrinsics;

public final class DateChipHolder extends BaseViewHolder {

    private final Chip chip;

    public DateChipHolder(View view) {
        super(view);
        View fview = fview(R.id.chip);
        Intrinsics.checkNotNullExpressionValue(fview, "fview(R.id.chip)");
        this.chip = (Chip) fview;
    }

    public final Chip getChip() {
        return this.chip;
    }

    /**
     * A null date is rejected with an exception before the text is set.
     */
    public final void bind(String date) {
        Intrinsics.checkNotNullParameter(date, "date");
        this.chip.setText(date);
    }
}

/*
 * Holds one day cell's TextView, looked up once in the constructor; bind writes the one-based day
 * number into it and sets the view's selected flag to the adapter's selection for that day.
 */
package com.brarara.qianji.repeat.picker;

import android.view.View;
import android.widget.TextView;

import com.brarara.qianji.R;
import com.gartedor.easyandroid.ui.pulltorefresh.BaseViewHolder;

import kotlin.jvm.internal.Intrinsics;

public final class MonthDayViewHolder extends BaseViewHolder {
    private final TextView textView;

    public final void bind(int day, boolean selected) {
        TextView dayText = this.textView;
        Intrinsics.checkExpressionValueIsNotNull(dayText, "textView");
        dayText.setText((CharSequence) String.valueOf(day));
        TextView selectedText = this.textView;
        Intrinsics.checkExpressionValueIsNotNull(selectedText, "textView");
        selectedText.setSelected(selected);
    }

    public MonthDayViewHolder(View view) {
        super(view);
        Intrinsics.checkParameterIsNotNull(view, "view");
        this.textView = (TextView) view.findViewById(R.id.repeattime_picker_week_item_text);
    }

}

/*
 * Holds one weekday cell's TextView, looked up once in the constructor by the same id the
 * day-of-month holder uses; bind writes the label supplied by the adapter and sets the view's
 * selected flag to match the adapter's selection.
 */
package com.brarara.qianji.repeat.picker;

import android.view.View;
import android.widget.TextView;

import com.brarara.qianji.R;
import com.gartedor.easyandroid.ui.pulltorefresh.BaseViewHolder;

import kotlin.jvm.internal.Intrinsics;

public final class WeekViewHolder extends BaseViewHolder {
    private final TextView textView;

    public final void bind(String weekName, boolean selected) {
        Intrinsics.checkParameterIsNotNull(weekName, "weekName");
        TextView nameText = this.textView;
        Intrinsics.checkExpressionValueIsNotNull(nameText, "textView");
        nameText.setText((CharSequence) weekName);
        TextView selectedText = this.textView;
        Intrinsics.checkExpressionValueIsNotNull(selectedText, "textView");
        selectedText.setSelected(selected);
    }

    public WeekViewHolder(View view) {
        super(view);
        Intrinsics.checkParameterIsNotNull(view, "view");
        this.textView = (TextView) view.findViewById(R.id.repeattime_picker_week_item_text);
    }

}

/*
 * Shows a list of options as rows built from the menu_item_custom layout. Each entry of list is a
 * string resource id used as the row title. The optional hints list supplies a second line for the
 * row at the same position. A check mark appears only on the row at checkedIndex.
 */
package com.brarara.qianji.repeat.plan.preview;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.ui.dialog.ViewAnimUtils;

import com.brarara.qianji.R;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.util.List;

public final class OptionListAdapter extends BaseAdapter {
    /**
     * Position that shows the check mark; a value outside 0..count-1 leaves every row unchecked.
     */
    private final int checkedIndex;
    /**
     * May be null, which hides every hint line; when it is set it needs at least as many entries
     * as list, because getView reads it by position.
     */
    private final List<Integer> hints;
    private final List<Integer> list;

    public OptionListAdapter(List<Integer> list, List<Integer> hints, int checkedIndex) {
        Intrinsics.checkNotNullParameter(list, "list");
        this.list = list;
        this.hints = hints;
        this.checkedIndex = checkedIndex;
    }

    // Default-arguments constructor: bit 2 leaves out the hints, bit 4 the checked index
    public OptionListAdapter(List list, List hints, int checkedIndex, int defaultsMask, DefaultConstructorMarker marker) {
        // For example, mask 6 gives (list, null, 0), while mask 2 keeps the given checkedIndex.
        this(list, (defaultsMask & 2) != 0 ? null : hints, (defaultsMask & 4) != 0 ? 0 : checkedIndex);
    }

    @Override // android.widget.Adapter
    public int getCount() {
        return this.list.size();
    }

    @Override // android.widget.Adapter
    public Integer getItem(int position) {
        // The item is the title's string resource id, not the text.
        return this.list.get(position);
    }

    @Override // android.widget.Adapter
    public long getItemId(int position) {
        return position;
    }

    @Override // android.widget.Adapter
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is not reused, so a new row is inflated on every call.
        View inflateForHolder = ViewAnimUtils.inflateForHolder(parent, R.layout.menu_item_custom);
        inflateForHolder.findViewById(R.id.list_sheet_item_icon).setVisibility(View.GONE);
        ((TextView) inflateForHolder.findViewById(R.id.list_sheet_item_title)).setText(this.list.get(position).intValue());
        TextView hintView = inflateForHolder.findViewById(R.id.list_sheet_item_hint);
        List<Integer> hintList = this.hints;
        if (hintList != null) {
            Intrinsics.checkNotNullExpressionValue(hintView, "hintView");
            hintView.setVisibility(View.VISIBLE);
            hintView.setText(hintList.get(position).intValue());
        } else {
            Intrinsics.checkNotNullExpressionValue(hintView, "hintView");
            hintView.setVisibility(View.GONE);
        }
        // The check mark is shown only where position equals checkedIndex.
        inflateForHolder.findViewById(R.id.list_sheet_item_check).setVisibility(position == this.checkedIndex ? View.VISIBLE : View.GONE);
        Intrinsics.checkNotNullExpressionValue(inflateForHolder, "view");
        return inflateForHolder;
    }
}

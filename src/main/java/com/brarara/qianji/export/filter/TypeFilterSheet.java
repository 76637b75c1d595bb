package com.brarara.qianji.export.filter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brarara.qianji.data.model.Bill;
import com.brarara.qianji.filter.filters.TypesFilter;
import com.gartedor.free2017.view.sheet.BaseSheetFragment;

/**
 * Bottom sheet that picks the bill types of an export: "all" (-1) or any mix of the others.
 * Each tap is reported at once; the confirm button reports the final choice.
 */
public class TypeFilterSheet extends BaseSheetFragment {

    public interface TypeChooseListener {
        void onChoosedType(BaseSheetFragment sheet, TypesFilter filter);

        void onConfirm(BaseSheetFragment sheet, TypesFilter filter);
    }

    private static final int[] TYPES = {-1, 0, 1, 2, 3, 5};

    private final TypesFilter filter;
    private final TypeChooseListener listener;
    private final CheckBox[] boxes = new CheckBox[TYPES.length];

    /**
     * Used when the system recreates the sheet: it starts from an empty choice and reports to no one.
     */
    public TypeFilterSheet() {
        this(new TypesFilter(), null);
    }

    public TypeFilterSheet(TypesFilter filter, TypeChooseListener listener) {
        this.filter = filter;
        this.listener = listener;
    }

    @Override
    public int getLayoutResId() {
        return -1;
    }

    @Override
    protected View createView(Context context) {
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        int pad = (int) (context.getResources().getDisplayMetrics().density * 16);
        root.setPadding(pad, pad, pad, pad);
        for (int i = 0; i < TYPES.length; i++) {
            final int type = TYPES[i];
            CheckBox box = new CheckBox(context);
            box.setText(Bill.getTypeString(type));
            box.setOnClickListener(v -> {
                filter.toggle(type);
                refresh();
                if (listener != null) {
                    listener.onChoosedType(this, filter);
                }
            });
            boxes[i] = box;
            root.addView(box);
        }
        TextView confirm = new TextView(context);
        confirm.setText(android.R.string.ok);
        confirm.setGravity(Gravity.CENTER);
        confirm.setPadding(pad, pad, pad, pad);
        confirm.setOnClickListener(v -> {
            if (listener != null) {
                listener.onConfirm(this, filter);
            }
        });
        root.addView(confirm);
        refresh();
        return root;
    }

    private void refresh() {
        for (int i = 0; i < TYPES.length; i++) {
            boxes[i].setChecked(filter.contains(TYPES[i]));
        }
    }
}

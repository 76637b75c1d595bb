package com.brarara.qianji.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

/**
 * 数据切换控件（4区）
 *
 */
public class Switch4Button extends Switch3Button {

    /**
     * Holds the fourth item view, which stays null until createView has run.
     */
    public TextView textView;
    public static final int FORTH = 3;
    public String label;

    public Switch4Button(Context context) {
        super(context);
    }

    public Switch4Button(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Switch4Button(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void createView() {
        super.createView();
        // The base items are added first, so this one is the fourth and matches index FORTH.
        textView = addItemView(label, selectedIndex == FORTH, view -> selectForth(view));
    }

    public final void selectForth(View view) {
        selectIndex(FORTH);
    }

    @Override
    public void readAttributes(TypedArray attributes) {
        super.readAttributes(attributes);
        // Index 4 of the styleable array holds the fourth label; a missing attribute gives null.
        label = attributes.getString(4);
    }

    @Override
    public void refreshState() {
        super.refreshState();
        // Without the base call the first three items would keep their old selected state.
        textView.setSelected(selectedIndex == FORTH);
    }

}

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
     * Holds the fourth item view, which stays null until initViews has run.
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
    protected void initViews() {
        super.initViews();
        // The base items are added first, so this one is the fourth and matches index FORTH.
        textView = addTab(label, -1, currentIndex == FORTH, view -> selectForth(view));
    }

    public final void selectForth(View view) {
        selectIndex(FORTH);
    }

    @Override
    public void readAttributes(TypedArray attributes) {
        super.readAttributes(attributes);
        // Index 9 follows the third tab's 7 and 8 and holds the fourth label; a missing attribute
        // gives null.
        label = attributes.getString(9);
    }

    @Override
    protected void updateSelection() {
        super.updateSelection();
        // Without the base call the first three items would keep their old selected state.
        textView.setSelected(currentIndex == FORTH);
    }

}

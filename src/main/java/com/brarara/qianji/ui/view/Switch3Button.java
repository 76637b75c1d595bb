/*
 * Extends the two-tab switch with a third tab, reading its text and background from the same
 * styled attributes and appending it after the base tabs.
 */
package com.brarara.qianji.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.TextView;

public class Switch3Button extends SwitchButton {

    /**
     * Value 2 follows indexes 0 and 1, so a default index of 2 from attributes selects the third tab.
     */
    public static final int THIRD = 2;

    private int thirdBackground;
    private String thirdText;

    protected TextView thirdView;


    public Switch3Button(Context context) {
        super(context);
    }

    public Switch3Button(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Switch3Button(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void readAttributes(TypedArray ta) {
        super.readAttributes(ta);

        // Runs inside the base constructor, before this class's field initializers, so the
        // third-tab fields must stay without initializers or they would reset these values once
        // super returns; 7 and 8 are positions in the SwitchButton styleable array.
        thirdBackground = ta.getResourceId(8, -1);
        thirdText = ta.getString(7);
    }

    @Override
    protected void updateSelection() {
        super.updateSelection();

        thirdView.setSelected(currentIndex == THIRD);
    }

    @Override
    protected void initViews() {
        super.initViews();

        // super.initViews runs first, so this tab lands after the first two.
        thirdView = addTab(thirdText, thirdBackground, currentIndex == THIRD, view -> selectIndex(THIRD));
    }
}

/*
 * A horizontal row of clickable text tabs that marks as selected the tab whose index matches
 * currentIndex. Each constructor reads styled attributes, sets currentIndex from the default
 * index, then builds the tabs through initViews and addTab; subclasses extend this by overriding
 * readAttributes, initViews and updateSelection. Taps go through selectIndex, which updates the
 * selection and notifies the listener, while setSelect changes the selection silently.
 */
package com.brarara.qianji.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.core.content.ContextCompat;

import com.brarara.qianji.R;

public class SwitchButton extends LinearLayout {

    public static final int FIRST = 0;
    public static final int SECOND = 1;

    private int firstTextAppearance = -1;
    private int firstBackground = -1;
    private int secondBackground = -1;
    private int dividerDrawableRes = -1;

    private String firstText = null;
    private String secondText = null;

    /**
     * Not range-checked, so a value outside the tab indexes leaves every tab unselected.
     */
    protected int currentIndex = 0;
    private int defaultIndex = 0;

    private TextView firstView;
    private TextView secondView;

    private OnSwitchChangedListener listener;

    public SwitchButton(Context context) {
        super(context);
        initAttributes(context, null);
    }

    private void initAttributes(Context context, AttributeSet attrs) {
        if (attrs != null) {
            final TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.SwitchButton);
            readAttributes(ta);
            ta.recycle();
        }

        // Set before initViews so each tab is built with its initial selected state.
        currentIndex = defaultIndex;
        setOrientation(LinearLayout.HORIZONTAL);

        initViews();
    }

    private TextView createTextView() {
        Context context = getContext();
        TextView tv = new TextView(context);
        tv.setSingleLine(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Every tab, the second and third included, uses the first tab's text appearance.
            tv.setTextAppearance(firstTextAppearance);
        } else {
            //noinspection deprecation
            tv.setTextAppearance(context, firstTextAppearance);
        }

        // param
        LinearLayoutCompat.LayoutParams lp = new LinearLayoutCompat.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        tv.setLayoutParams(lp);

        return tv;
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    public void setFirstText(int res) {
        if (firstView != null) firstView.setText(res);
    }

    public void setOnSwitchChangedListener(OnSwitchChangedListener listener) {
        this.listener = listener;
    }

    @Override
    public void setOrientation(int orientation) {
        // Ignores the argument, so the row stays horizontal whatever orientation is requested.
        super.setOrientation(LinearLayout.HORIZONTAL);
    }

    public void setSecondText(int res) {
        if (secondView != null) secondView.setText(res);
    }

    /**
     * Changes the selection without calling the listener; only taps through selectIndex notify it.
     * Passing the current index does nothing.
     */
    public final void setSelect(int index) {
        if (currentIndex != index) {
            currentIndex = index;
            updateSelection();
        }
    }

    /**
     * Overrides call super and then sync their own tabs.
     */
    protected void updateSelection() {
        firstView.setSelected(currentIndex == FIRST);
        secondView.setSelected(currentIndex == SECOND);
    }

    /**
     * Reads by index into the array obtained from R.styleable.SwitchButton; absent resources give
     * -1 so later checks skip them, and a missing default index gives 0.
     */
    protected void readAttributes(TypedArray ta) {
        // first
        firstTextAppearance = ta.getResourceId(4, -1);
        firstBackground = ta.getResourceId(1, -1);

        // second
        secondBackground = ta.getResourceId(3, -1);

        // text
        firstText = ta.getString(5);
        secondText = ta.getString(6);

        // default
        defaultIndex = ta.getInt(0, 0);

        // divider
        dividerDrawableRes = ta.getResourceId(2, -1);
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    protected void initViews() {
        // Middle dividers appear only between tabs, and only once a drawable from the attribute
        // has been set.
        setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
        if (dividerDrawableRes != -1) {
            Drawable buttomDrawable = ContextCompat.getDrawable(getContext(), dividerDrawableRes);
            if (buttomDrawable != null) this.setDividerDrawable(buttomDrawable);
        }
        // first
        firstView = addTab(firstText, firstBackground, currentIndex == 0, view -> selectIndex(0));
        // second
        secondView = addTab(secondText, secondBackground, currentIndex == SECOND, view -> selectIndex(SECOND));
    }

    public SwitchButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs);
    }

    /**
     * Reached from tab clicks; the listener gets the new index only when it differs, so tapping
     * the already selected tab is silent.
     */
    protected void selectIndex(int index) {
        if (currentIndex != index) {
            currentIndex = index;
            updateSelection();
            if (listener != null) listener.onChanged(index);
        }
    }

    /**
     * Tab order equals the order of addTab calls; the view is returned so the caller can update
     * its selected state later. A background of -1 keeps the default.
     */
    protected TextView addTab(String text, int background, boolean selected, View.OnClickListener clickListener) {
        TextView tab = createTextView();
        tab.setText(text);
        tab.setSelected(selected);
        tab.setOnClickListener(clickListener);
        if (background != -1) tab.setBackgroundResource(background);
        addView(tab);
        return tab;
    }

    public interface OnSwitchChangedListener {
        void onChanged(int index);
    }
}

/*
 * Lets a toolbar show its title in a child TextView from its own layout instead of the standard
 * title. After inflation, onFinishInflate looks up that TextView and an optional ImageView by id.
 * Once setCenterTitle(true) is called, both setTitle overloads write to the TextView, make it
 * visible and hide the icon. Otherwise they fall back to Toolbar's built-in title.
 */
package com.brarara.qianji.ui.base.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.brarara.qianji.R;

public class AppToolbar extends Toolbar {

    protected TextView titleView;
    protected ImageView titleIcon;
    private boolean centerTitle = false;

    public AppToolbar(Context context) {
        super(context);
    }

    public AppToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AppToolbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public TextView getToolbarTitleView() {
        return titleView;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Either lookup yields null if the inflated layout lacks that id, and setTitle then uses
        // the built-in title.
        this.titleView = (TextView) findViewById(R.id.tv_toolbar_title);
        this.titleIcon = (ImageView) findViewById(R.id.iv_toolbar_title);
    }

    /**
     * Only affects later setTitle calls; a title already shown stays where it was set.
     */
    public void setCenterTitle(boolean center) {
        this.centerTitle = center;
    }

    @Override
    public void setTitle(int resId) {
        // Both conditions are needed: with centering on but no title view found, the built-in
        // title is still used.
        if (centerTitle && titleView != null) {
            titleView.setVisibility(VISIBLE);
            titleView.setText(resId);
            if (titleIcon != null) {
                titleIcon.setVisibility(GONE);
            }
        } else {
            super.setTitle(resId);
        }
    }

    @Override
    public void setTitle(CharSequence title) {
        if (centerTitle && titleView != null) {
            titleView.setVisibility(VISIBLE);
            titleView.setText(title);
            if (titleIcon != null) {
                titleIcon.setVisibility(GONE);
            }
        } else {
            super.setTitle(title);
        }
    }

}

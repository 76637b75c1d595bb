package com.gartedor.easyandroid.ui.pulltorefresh.header;

import android.view.View;
import android.view.ViewGroup;

/**
 * The row at adapter position 0 of a list with a header.
 */
public interface HeaderView {
    View getItemView(ViewGroup parent, int viewType);

    void onBindItemView(View view);
}

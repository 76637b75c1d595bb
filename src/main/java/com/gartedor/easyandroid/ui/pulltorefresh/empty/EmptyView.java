package com.gartedor.easyandroid.ui.pulltorefresh.empty;

import android.view.View;
import android.view.ViewGroup;

/**
 * The single row a list shows while it has no data.
 */
public interface EmptyView {
    View getItemView(ViewGroup parent, int viewType);

    void onBindItemView(View view);
}

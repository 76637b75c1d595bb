/*
 * Callback receiving a clicked view together with an int position.
 */
package com.gartedor.easyandroid.ui.pulltorefresh;

import android.view.View;

public interface OnViewClickListener {
    void onClicked(View v, int position);
}

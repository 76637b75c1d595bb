/*
 * Plain holder for rows that need no binding; only itemView goes to the superclass.
 */
package com.brarara.qianji.ui.user.vip.adapter;

import android.view.View;

import com.gartedor.easyandroid.ui.pulltorefresh.BaseViewHolder;

public final class DefaultHolder extends BaseViewHolder {

    DefaultHolder(View view, View itemView) {
        super(itemView);
    }

}

/*
 * Row holder for the change-log list that looks up the row's text view once, at construction, so
 * binding only sets its text.
 */
package com.brarara.qianji.ui.changelog;

import android.view.View;
import android.widget.TextView;

import com.gartedor.easyandroid.ui.pulltorefresh.BaseViewHolder;

import me.zhanghai.android.materialprogressbar.R;

public final class ChangeLogViewHolder extends BaseViewHolder {

    private final TextView text;

    public ChangeLogViewHolder(View view) {
        super(view);
        // The id comes from the progress-bar library's R class, so the row layout has to use that
        // id.
        View fview = fview(R.id.text);
        this.text = (TextView) fview;
    }

    public final TextView getText() {
        return this.text;
    }
}

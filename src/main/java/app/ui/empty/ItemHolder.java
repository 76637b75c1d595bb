/*
 * A plain view holder over the pull-to-refresh library's base holder.
 */
package app.ui.empty;

import android.view.View;

import com.gartedor.easyandroid.ui.pulltorefresh.BaseViewHolder;

public class ItemHolder extends BaseViewHolder {

    public ItemHolder(View itemView) {
        super(itemView);
    }
}

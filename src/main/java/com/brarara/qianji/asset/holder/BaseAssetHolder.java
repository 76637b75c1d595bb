/*
 * Base row holder whose public onBind skips null data and otherwise passes the data and the
 * adapter's mode to the subclass's bind.
 */
package com.brarara.qianji.asset.holder;

import android.view.View;

import com.gartedor.easyandroid.ui.pulltorefresh.BaseViewHolder;

public abstract class BaseAssetHolder<T> extends BaseViewHolder {

    public BaseAssetHolder(View view) {
        super(view);
    }

    protected abstract void bind(T data, int mode);

    public final void onBind(T data, int mode) {
        if (data != null) {
            bind(data, mode);

        }
    }
}

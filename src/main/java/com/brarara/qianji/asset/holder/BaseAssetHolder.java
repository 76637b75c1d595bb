package com.brarara.qianji.asset.holder;

import android.view.View;

import com.gartedor.easyandroid.ui.pulltorefresh.BaseViewHolder;

public abstract class BaseAssetHolder<T> extends BaseViewHolder {

    public BaseAssetHolder(View view) {
        super(view);
    }

    protected abstract void bind(T arg1, int arg2);

    /**
     * Null data is ignored, so subclasses never see a null item; a skipped row keeps its earlier
     * content.
     */
    public final void onBind(T t, int i) {
        if (t != null) {
            bind(t, i);

        }
    }
}

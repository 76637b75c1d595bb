/*
 * Supplies the row that ChooseAssetFragment installs as its adapter's empty view through
 * setEmptyView. getItemView inflates listitem_empty_asset_list into the given parent.
 * onBindItemView only checks that the view is non-null, because the row has no data to bind.
 */
package com.brarara.qianji.asset.submit.mvp;

import android.view.View;
import android.view.ViewGroup;

import app.ui.dialog.ViewAnimUtils;

import com.brarara.qianji.R;
import com.gartedor.easyandroid.ui.pulltorefresh.empty.EmptyView;

import kotlin.jvm.internal.Intrinsics;

public final class EmptyAssetView implements EmptyView {
    /**
     * The constructor is package-private, so only classes in this package can create the view.
     */
    EmptyAssetView() {
    }

    @Override
    public View getItemView(ViewGroup viewGroup, int viewType) {
        Intrinsics.checkNotNullParameter(viewGroup, "viewGroup");
        View inflateForHolder = ViewAnimUtils.inflateForHolder(viewGroup, R.layout.listitem_empty_asset_list);
        Intrinsics.checkNotNullExpressionValue(inflateForHolder, "ViewHelper.inflateForHol\u2026istitem_empty_asset_list)");
        return inflateForHolder;
    }

    @Override
    public void onBindItemView(View view) {
        Intrinsics.checkNotNullParameter(view, "itemView");
    }
}

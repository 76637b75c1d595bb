/*
 * RecyclerView adapter with one row per InstallmentItem, in list order. Every position reports the
 * installment_preview_item layout id as its view type. onCreateViewHolder inflates the layout
 * named by the type and wraps it in a PreviewItemHolder, which onBindViewHolder then fills.
 */
package com.brarara.qianji.repeat.plan.preview.ui;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.ui.dialog.ViewAnimUtils;

import com.brarara.qianji.R;
import com.brarara.qianji.data.model.Installment;
import com.brarara.qianji.repeat.plan.preview.InstallmentItem;

import com.gartedor.easyandroid.ui.pulltorefresh.BaseViewHolder;
import com.gartedor.easyandroid.ui.pulltorefresh.SimpleViewHolder;

import kotlin.jvm.internal.Intrinsics;

import java.util.List;

public final class PreviewListAdapter extends RecyclerView.Adapter<BaseViewHolder> {
    private final List<InstallmentItem> itemList;

    public PreviewListAdapter(Installment installment, List<InstallmentItem> list) {
        Intrinsics.checkNotNullParameter(installment, "install");
        Intrinsics.checkNotNullParameter(list, "itemList");
        // Only the item list is kept; the installment is checked for null and not stored.
        this.itemList = list;
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public int getItemCount() {
        return this.itemList.size();
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public int getItemViewType(int position) {
        // The layout id doubles as the view type, so onCreateViewHolder can inflate it directly.
        return R.layout.installment_preview_item;
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        Intrinsics.checkNotNullParameter(holder, "holder");
        // Holders of any other type are left as they are.
        if (holder instanceof PreviewItemHolder) {
            ((PreviewItemHolder) holder).bind(this.itemList.get(position));
        }
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Intrinsics.checkNotNullParameter(parent, "parent");
        if (viewType == R.layout.installment_preview_space) {
            View inflateForHolder = ViewAnimUtils.inflateForHolder(parent, viewType);
            return new SimpleViewHolder(inflateForHolder);
        }
        // Any type other than the space layout gets a PreviewItemHolder over the inflated row.
        View inflateForHolder2 = ViewAnimUtils.inflateForHolder(parent, viewType);
        Intrinsics.checkNotNullExpressionValue(inflateForHolder2, "ViewHelper.inflateForHolder(parent, viewType)");
        return new PreviewItemHolder(inflateForHolder2);
    }
}

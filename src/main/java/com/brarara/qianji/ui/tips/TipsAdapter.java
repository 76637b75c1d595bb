/*
 * Shows a list of tips in a single row layout; each row sets a title and a description from the
 * string resource ids of one TipsItem, read on every bind. The list is used as given, so later
 * changes to it show only after the adapter is notified.
 */
package com.brarara.qianji.ui.tips;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brarara.qianji.R;
import com.gartedor.easyandroid.ui.pulltorefresh.BaseViewHolder;

import kotlin.jvm.internal.Intrinsics;

import app.ui.dialog.ViewAnimUtils;

import java.util.List;

public final class TipsAdapter extends RecyclerView.Adapter<TipsAdapter.TipsViewHolder> {
    private final List<TipsItem> items;

    public final class TipsViewHolder extends BaseViewHolder {
        /**
         * Looked up in field initializers, which Java runs only after super(view) returns.
         */
        private final TextView descView = (TextView) fview(R.id.desc_view);
        private final TextView titleView = (TextView) fview(R.id.item_title_view);

        public TipsViewHolder(View view) {
            super(view);
            Intrinsics.checkParameterIsNotNull(view, "itemView");
        }

        public final void bind(TipsItem tipsItem) {
            Intrinsics.checkParameterIsNotNull(tipsItem, "item");
            this.titleView.setText(tipsItem.getTitleResId());
            this.descView.setText(tipsItem.getDescResId());
        }
    }

    public TipsAdapter(List<TipsItem> list) {
        Intrinsics.checkParameterIsNotNull(list, "list");
        this.items = list;
    }

    @Override
    public int getItemCount() {
        // One row per item, with no header or footer.
        return this.items.size();
    }

    @Override
    public void onBindViewHolder(TipsViewHolder tipsViewHolder, int position) {
        Intrinsics.checkParameterIsNotNull(tipsViewHolder, "holder");
        tipsViewHolder.bind(this.items.get(position));
    }

    @Override
    public TipsViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        Intrinsics.checkParameterIsNotNull(viewGroup, "parent");
        // The view type is ignored because every row uses the same layout.
        View inflateForHolder = ViewAnimUtils.inflateForHolder(viewGroup, R.layout.listitem_tips_sheet_2_item);
        Intrinsics.checkExpressionValueIsNotNull(inflateForHolder, "ViewAnimUtils.inflateForHol…stitem_tips_sheet_2_item)");
        return new TipsViewHolder(inflateForHolder);
    }
}

/*
 * Binds the shared installment list to rows plus one trailing footer row, using layout ids as view
 * types. Tapping an item row opens that installment's detail screen, with the installment passed
 * as a Parcelable under "data". The footer row gets a click listener that does nothing.
 */
package com.brarara.qianji.repeat.installment.list.adapter;

import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;

import app.ui.dialog.ViewAnimUtils;

import com.brarara.qianji.R;
import com.brarara.qianji.data.model.Installment;
import com.brarara.qianji.ui.settings.CommonFragActivity;
import com.gartedor.easyandroid.ui.pulltorefresh.BaseRecyclerAdapter;
import com.gartedor.easyandroid.ui.pulltorefresh.BaseViewHolder;

import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;

public final class InstallmentAdapter extends BaseRecyclerAdapter<BaseViewHolder> {


    /**
     * This is the fragment's own list object, not a copy, so the fragment's edits show up here
     * once it notifies the adapter.
     */
    private final ArrayList<Installment> items;

    public InstallmentAdapter(ArrayList<Installment> list) {
        Intrinsics.checkNotNullParameter(list, "list");
        this.items = list;
    }

    @Override
    public int getDataCount() {
        // One extra slot for the footer. Example: 3 installments give a count of 4.
        return this.items.size() + 1;
    }

    @Override
    public int getOtherItemViewType(int pos) {
        // The last position is the footer. With 3 items, position 3 is the footer and positions 0
        // to 2 are installments.
        return pos == getDataCount() - 1 ? R.layout.mz_view_list_footer : R.layout.mz_item_installment;
    }

    @Override
    public void onBindOtherViewHolder(BaseViewHolder holder, int position) {
        if (holder instanceof InstallmentViewHolder) {
            InstallmentViewHolder viewHolder = (InstallmentViewHolder) holder;

            // Only item holders reach here, so position is below items.size().
            Installment installment = this.items.get(position);
            Intrinsics.checkNotNullExpressionValue(installment, "list[pos]");
            viewHolder.bind(installment);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {

                    // A negative position means the holder is no longer bound to a data row, so
                    // the tap is ignored.
                    int position = holder.getAdapterPosition();
                    if (position < 0) {
                        return;
                    }
                    Bundle bundle = new Bundle();

                    // Reads the position at click time rather than the bound one, so a row that moved after
                    // binding opens the right item.
                    bundle.putParcelable("data", (Parcelable) items.get(position));

                    Intrinsics.checkNotNullExpressionValue(view, "it");
                    CommonFragActivity.start(view.getContext(), R.string.title_item_installment, bundle);
                }
            });
        } else if (holder != null) {
            View itemView = holder.itemView;
            if (itemView != null) {
                // Gives the footer a shared click listener that does nothing.
                itemView.setOnClickListener(NoOpClickListener.INSTANCE);
            }
        }
    }

    @Override
    public BaseViewHolder onCreateOtherViewHolder(ViewGroup viewGroup, int viewType) {

        // The view type is a layout id, so it is inflated directly.
        View inflateForHolder = ViewAnimUtils.inflateForHolder(viewGroup, viewType);
        if (viewType == R.layout.mz_item_installment) {
            Intrinsics.checkNotNullExpressionValue(inflateForHolder, "view");
            return new InstallmentViewHolder(inflateForHolder);
        }
        // The footer gets the same inflated view for both arguments.
        return new FooterViewHolder(inflateForHolder, inflateForHolder);
    }

    public static final class FooterViewHolder extends BaseViewHolder {

        FooterViewHolder(View view, View view2) {
            // Only the second view reaches the base holder; the first is unused.
            super(view2);
        }
    }

    static final class NoOpClickListener implements View.OnClickListener {

        /**
         * A single shared instance, since the listener keeps no state.
         */
        public static final NoOpClickListener INSTANCE = new NoOpClickListener();

        @Override public final void onClick(View view) {
        }
    }
}

/*
 * Binds a list of import packs to rows of a base list adapter that handles the extra, non-data
 * positions itself. The list passed in is kept by reference, not copied, so items the owner
 * removes from it disappear here once the adapter is notified. Each row shows the pack name and a
 * line with its time and item count. Clicks on the row or its delete view go to a listener with
 * the holder's current adapter position, and that listener may be set at any time.
 */
package com.brarara.qianji.dataimport.manage;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.device.vendor.DateUtils;
import app.device.vendor.FunctionUtils;
import app.ui.dialog.ViewAnimUtils;

import com.brarara.qianji.R;
import com.brarara.qianji.data.model.ImportPack;
import com.brarara.qianji.ui.adapter.BaseListAdapter;
import com.gartedor.easyandroid.ui.pulltorefresh.BaseViewHolder;

import kotlin.jvm.internal.Intrinsics;

import java.util.List;

public final class ImportPackAdapter extends BaseListAdapter<ImportPackAdapter.PackViewHolder> {

    private OnPackItemListener listener;
    /**
     * Same object as the constructor argument; the cast only changes the element type.
     */
    private final List<ImportPack> packs;

    public interface OnPackItemListener {
        void onItemClicked(View view, int position);

        void onMoreClicked(View view, int position);
    }

    public ImportPackAdapter(List<? extends ImportPack> list) {
        super();
        Intrinsics.checkParameterIsNotNull(list, "list");
        this.packs = (List<ImportPack>) list;
    }

    @Override
    public int getDataCount() {
        return this.packs.size();
    }

    public final void setOnPackItemListener(OnPackItemListener onPackItemListener) {
        Intrinsics.checkParameterIsNotNull(onPackItemListener, "onPackItemListener");
        listener = onPackItemListener;
    }

    @Override
    public void onBindOtherViewHolder(PackViewHolder packViewHolder, int position) {
        Intrinsics.checkParameterIsNotNull(packViewHolder, "holder");
        // The position is assumed to be a data position; the base adapter routes other positions
        // elsewhere.
        ImportPack importPack = this.packs.get(position);
        packViewHolder.bind(importPack);
    }

    @Override
    public PackViewHolder onCreateOtherViewHolder(ViewGroup viewGroup, int viewType) {
        Intrinsics.checkParameterIsNotNull(viewGroup, "parent");
        // viewType is a layout resource id here, because getOtherItemViewType returns the row
        // layout, so inflating by it yields the pack row.
        View inflateForHolder = ViewAnimUtils.inflateForHolder(viewGroup, viewType);
        Intrinsics.checkExpressionValueIsNotNull(inflateForHolder, "ViewAnimUtils.inflateForHolder(parent, viewType)");
        return new PackViewHolder(inflateForHolder);
    }

    @Override
    public int getOtherItemViewType(int position) {
        // Every data row shares this one view type.
        return R.layout.pack_list_item;
    }

    public final class PackViewHolder extends BaseViewHolder {
        private final TextView titleView;
        private final TextView descView;
        private final View deleteView;

        public PackViewHolder(View view) {
            super(view);
            Intrinsics.checkParameterIsNotNull(view, "itemView");
            View findViewById = view.findViewById(R.id.pack_item_title);
            Intrinsics.checkExpressionValueIsNotNull(findViewById, "itemView.findViewById(R.id.pack_item_title)");
            this.titleView = (TextView) findViewById;
            View findViewById2 = view.findViewById(R.id.pack_item_desc);
            Intrinsics.checkExpressionValueIsNotNull(findViewById2, "itemView.findViewById(R.id.pack_item_desc)");
            this.descView = (TextView) findViewById2;
            View findViewById3 = view.findViewById(R.id.pack_item_delete);
            Intrinsics.checkExpressionValueIsNotNull(findViewById3, "itemView.findViewById(R.id.pack_item_delete)");
            this.deleteView = findViewById3;
        }

        /**
         * A null pack leaves the recycled holder showing whatever it was last bound to.
         */
        public final void bind(ImportPack importPack) {
            if (importPack == null) {
                return;
            }
            this.titleView.setText(importPack.getName());
            TextView textView = this.descView;
            // The stored time is multiplied by 1000 before formatting, so it is treated as
            // seconds; a time of 90 becomes 90000. Two spaces separate it from the count, which is
            // followed by the item string.
            textView.setText(DateUtils.formatDateTime(importPack.getTime() * 1000) + "  " + importPack.getCount() + FunctionUtils.getString(R.string.item));

            // Listeners are reassigned on each bind. The listener field is read at click time, so
            // one set after binding is still used, and a click with none set does nothing.
            this.deleteView.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    OnPackItemListener onPackItemListener = listener;
                    if (onPackItemListener != null) {
                        Intrinsics.checkExpressionValueIsNotNull(view, "v");
                        // The position is read at click time, so it follows later insertions and
                        // removals; RecyclerView gives NO_POSITION (-1) when the holder is not
                        // bound to an item, which receivers must check.
                        onPackItemListener.onMoreClicked(view, getAdapterPosition());
                    }
                }
            });
            this.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    OnPackItemListener onPackItemListener = listener;
                    if (onPackItemListener != null) {
                        Intrinsics.checkExpressionValueIsNotNull(view, "v");
                        onPackItemListener.onItemClicked(view, getAdapterPosition());
                    }
                }
            });
        }
    }
}

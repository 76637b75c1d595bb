/*
 * Adds optional header, load-more footer and empty-state rows around a subclass's data rows in a
 * RecyclerView adapter. getItemCount and getItemViewType decide which slot a position falls in.
 * onCreateViewHolder and onBindViewHolder then send those slots to the EmptyView, HeaderView or
 * LoadMoreView, wrapping their views in a SimpleViewHolder, and send data rows to the abstract
 * onCreateOtherViewHolder and onBindOtherViewHolder. Outside the empty state, a set header sits at
 * adapter position 0 and a set footer at the last position. Data rows also get click and
 * long-click listeners that report to the adapter's OnItemClickListener.
 */
package com.gartedor.easyandroid.ui.pulltorefresh;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.gartedor.easyandroid.R;
import com.gartedor.easyandroid.ui.pulltorefresh.empty.EmptyView;
import com.gartedor.easyandroid.ui.pulltorefresh.header.HeaderView;
import com.gartedor.easyandroid.ui.pulltorefresh.interfaces.LoadMoreAdapter;
import com.gartedor.easyandroid.ui.pulltorefresh.interfaces.LoadMoreView;

public abstract class BaseRecyclerAdapter<VH extends BaseViewHolder> extends
        RecyclerView.Adapter<VH> implements LoadMoreAdapter {

    private LoadMoreView loadMoreView;
    private HeaderView headerView;
    private EmptyView emptyView;

    protected OnItemClickListener itemClickListener;

    /**
     * Count of data rows only, without header, footer or empty row; getItemCount adds those slots
     * on top of it.
     */
    public abstract int getDataCount();

    /**
     * Receives the adapter position, which is one past the list index when a header is set;
     * convert it with getPosOfList.
     */
    public abstract void onBindOtherViewHolder(final VH vh, final int position);

    /**
     * Called for every view type except the three reserved ids, which onCreateViewHolder
     * intercepts first.
     */
    public abstract VH onCreateOtherViewHolder(final ViewGroup parent, final int viewType);

    private boolean isHeaderPosition(int position) {
        return hasHeaderView() && position == 0;
    }

    private boolean isLoadMorePosition(int position) {
        // Relies on getItemCount, so the footer is the final position, e.g. index 6 when there are
        // 7 rows.
        return hasLoadMoreView() && position == getItemCount() - 1;
    }

    private boolean hasLoadMoreView() {
        return this.loadMoreView != null;
    }

    @Override
    public EmptyView getEmptyView() {
        return emptyView;
    }

    public int getHeaderCount() {
        return this.hasHeaderView() ? 1 : 0;
    }

    @Override
    public HeaderView getHeaderView() {
        return this.headerView;
    }

    /**
     * Final so that the slot layout matches getItemViewType and onBindViewHolder. Example: 5 data
     * rows plus header and footer give 7; 0 data rows with an empty view give 1 even when header
     * and footer are set; 0 rows with header and footer but no empty view give 2.
     */
    @Override
    public final int getItemCount() {
        int itemCount = this.getDataCount();
        if (itemCount == 0 && this.emptyView != null) {
            return 1;
        }

        if (this.hasHeaderView()) {
            itemCount++;
        }

        if (this.hasLoadMoreView()) {
            itemCount++;
        }

        return itemCount;
    }

    @Override
    public final int getItemViewType(int position) {
        // Checked first, so in the empty state position 0 is the empty row even when a header is
        // set.
        if (getDataCount() == 0 && emptyView != null) {
            return R.id.view_type_empty_builder;
        }

        if (isHeaderPosition(position)) {
            return R.id.view_type_header_builder;
        }

        if (isLoadMorePosition(position)) {
            return R.id.view_type_loadmore_builder;
        }

        // Subclass types must not reuse the three reserved ids, or they would be routed to the
        // empty, header or load-more helper.
        return this.getOtherItemViewType(position);
    }

    @Override
    public LoadMoreView getLoadMoreView() {
        return this.loadMoreView;
    }


    /**
     * 根据在数据列表中的位置获取在Adapter中的位置，如果有 Header，则后移1位
     *
     * @param positionOfList 在当前数据列表中的位置
     * @return 在当前Adapter中的位置
     */
    public int getPosOfAdapter(int positionOfList) {
        // Example: with a header, list index 0 maps to adapter position 1; without one it stays 0.
        return positionOfList + this.getHeaderCount();
    }

    /**
     * 根据在Adapter中的位置获取在数据列表中的位置
     *
     * @param adapterPosition 当前位置
     * @return 在数据列表中的位置
     */
    public int getPosOfList(int adapterPosition) {
        return adapterPosition - this.getHeaderCount();
    }

    /**
     * Receives the adapter position, header offset included, not the list index.
     */
    public abstract int getOtherItemViewType(int position);

    public void setEmptyView(@Nullable EmptyView emptyView) {
        this.emptyView = emptyView;
    }

    public void setHeaderView(@Nullable HeaderView headerView) {
        this.headerView = headerView;
    }

    public void setLoadMoreView(LoadMoreView view) {
        this.loadMoreView = view;
    }

    public void setOnAdapterItemClickListener(@Nullable OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public void setOnItemViewClickListener(@Nullable OnViewClickListener listener) {

    }

    private boolean hasHeaderView() {
        return this.headerView != null;
    }

    @Override
    public final void onBindViewHolder(VH vh, int position) {
        // With no data nothing else is bound here; only the empty view, when present, gets its
        // item view.
        if (getDataCount() == 0) {
            if (emptyView != null) {
                emptyView.onBindItemView(vh.itemView);
            }
            return;
        }

        /* Header */
        if (isHeaderPosition(position)) {
            headerView.onBindItemView(vh.itemView);
            return;
        }

        /* 加载更多 */
        if (isLoadMorePosition(position)) {
            loadMoreView.onBindItemView(vh.itemView);
            return;
        }

        this.onBindOtherViewHolder(vh, position);

        // Listeners are set again on every bind and replace the ones from the holder's previous
        // binding.
        if (itemClickListener != null) {
            vh.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Reads the position at click time rather than the bound one, so it follows
                    // later moves; the value still includes the header offset.
                    itemClickListener.onItemClicked(view, vh.getAdapterPosition());
                }
            });

            vh.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    itemClickListener.onItemLongClicked(view, vh.getAdapterPosition());
                    // Returning true consumes the long press, so no ordinary click follows it.
                    return true;
                }
            });
        }

    }

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {

        // The reserved types get a SimpleViewHolder cast to VH, built around the view returned by
        // the matching helper's getItemView.
        if (viewType == R.id.view_type_empty_builder) {
            return (VH) new SimpleViewHolder(emptyView.getItemView(parent, viewType));
        }

        /* Header 初始化 */
        if (viewType == R.id.view_type_header_builder) {
            return (VH) new SimpleViewHolder(headerView.getItemView(parent, viewType));
        }

        /* 加载更多View 初始化 */
        if (viewType == R.id.view_type_loadmore_builder) {
            return (VH) new SimpleViewHolder(loadMoreView.getItemView(parent, viewType));
        }

        return this.onCreateOtherViewHolder(parent, viewType);
    }

}

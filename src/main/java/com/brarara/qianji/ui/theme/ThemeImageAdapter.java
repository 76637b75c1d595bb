/*
 * Binds a two-column grid of header image thumbnails from a list the caller owns, sizes each cell
 * to a fixed 4:3 box and marks one cell as selected. A click on a new cell first notifies the
 * listener set through setAdapterItemClickListener, then moves the mark by rebinding the old and
 * the new cell.
 */
package com.brarara.qianji.ui.theme;

import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import app.base.context.AppContextHolder;
import app.device.vendor.DimenUtils;
import app.ui.dialog.ViewAnimUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.brarara.qianji.R;
import com.brarara.qianji.ui.adapter.BaseListAdapter;
import com.gartedor.easyandroid.ui.pulltorefresh.BaseViewHolder;
import com.gartedor.easyandroid.ui.pulltorefresh.OnItemClickListener;

import java.util.List;

public class ThemeImageAdapter extends BaseListAdapter<BaseViewHolder> {

    private OnItemClickListener itemClickListener;
    private List<String> items;
    private ColorDrawable placeholderDrawable;
    private int itemWidth;
    private int itemHeight;
    /**
     * -1 means nothing is selected yet; it holds an adapter position, not a list index.
     */
    private int selectedPosition = -1;

    public ThemeImageAdapter(List<String> items) {
        // Flat light grey shown while a thumbnail loads.
        this.placeholderDrawable = new ColorDrawable(0xffe0e0e0);
        this.items = items;
        // Two columns separated by 2dp spacing
        this.itemWidth = (DimenUtils.getScreenWidth(AppContextHolder.getContext()) - 3 * DimenUtils.dpToPx(2.0f)) / 2;
        this.itemHeight = (this.itemWidth * 3) / 4;
    }

    @Override
    public int getDataCount() {
        return items.size();
    }

    @Override
    public int getOtherItemViewType(int position) {
        return R.layout.item_theme_image;
    }

    @Override
    public void onBindOtherViewHolder(final BaseViewHolder holder, int position) {
        ViewGroup.LayoutParams params = holder.itemView.getLayoutParams();
        // The params are written only when they differ, so a recycled holder that already has the
        // size is left alone.
        if (!(params.width == this.itemWidth && params.height == this.itemHeight)) {
            params.width = this.itemWidth;
            params.height = this.itemHeight;
        }
        // The bound position goes through getPosOfList before indexing the list.
        String url = items.get(getPosOfList(position));
        // An empty entry returns before loading, marking or wiring the click, so a recycled cell
        // keeps whatever it showed before.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        ImageViewHolder holderL = (ImageViewHolder) holder;
        // Load the small thumbnail variant of the image
        Glide.with(holderL.itemView.getContext()).load(url.replace("!headimages", "!headimagessm")).diskCacheStrategy(DiskCacheStrategy.ALL).centerCrop().placeholder(this.placeholderDrawable).into(holderL.imageView);
        holderL.selectedView.setVisibility(position == this.selectedPosition ? View.VISIBLE : View.GONE);
        holderL.unselectedView.setVisibility(position != this.selectedPosition ? View.GONE : View.VISIBLE);
        holderL.itemView.setOnClickListener(view -> {
            // The position is read from the holder at click time, since the position captured at
            // bind time can be stale after list changes.
            int pos = holder.getAdapterPosition();
            // Clicking the cell that is already selected does nothing and does not notify the
            // listener.
            if (ThemeImageAdapter.this.selectedPosition == pos) {
                return;
            }
            if (ThemeImageAdapter.this.itemClickListener != null) {
                ThemeImageAdapter.this.itemClickListener.onItemClicked(view, pos);
            }
            int oldSelected = ThemeImageAdapter.this.selectedPosition;
            ThemeImageAdapter.this.selectedPosition = pos;
            // Both cells are rebound so the mark leaves the old cell and appears on the new one;
            // the listener is told before the selection moves.
            ThemeImageAdapter.this.notifyItemChanged(oldSelected);
            ThemeImageAdapter.this.notifyItemChanged(ThemeImageAdapter.this.selectedPosition);
        });
    }

    @Override
    public BaseViewHolder onCreateOtherViewHolder(ViewGroup parent, int viewType) {
        View view = ViewAnimUtils.inflateForHolder(parent, R.layout.item_theme_image);
        return new ThemeImageAdapter.ImageViewHolder(view);
    }

    public void setAdapterItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    /**
     * Caches the image, background and selection mark views of one grid cell so binding does not
     * look them up again.
     */
    class ImageViewHolder extends BaseViewHolder {

        private ImageView imageView;
        private View selectedView;
        private View unselectedView;

        ImageViewHolder(View itemView) {
            super(itemView);
            this.imageView = itemView.findViewById(R.id.image_view);
            this.unselectedView = itemView.findViewById(R.id.background_view);
            this.selectedView = itemView.findViewById(R.id.selected_mark_view);
        }
    }
}

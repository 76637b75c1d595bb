/*
 * Shows the photos as thumbnail cells plus, while below the limit, a trailing add cell, using the
 * layout resource ID as the view type. Thumbnail cells get a PhotoViewHolder bound to their photo;
 * the add cell is a plain holder whose click asks the listener to add an image. Clicks report the
 * position read at click time, so they stay correct after items shift.
 */
package com.brarara.qianji.bill.add.image;

import androidx.recyclerview.widget.RecyclerView;

import app.ui.dialog.ViewAnimUtils;
import com.brarara.qianji.R;

public final class PhotoAdapter extends RecyclerView.Adapter<com.gartedor.easyandroid.ui.pulltorefresh.BaseViewHolder> {
  /**
   * Limit on thumbnails; at or above it the add cell is not shown.
   */
  private final int maxCount;
  private final java.util.ArrayList<com.gartedor.free2017.util.photopicker.entity.Photo> photos;
  private PhotoActionListener listener;
  public interface PhotoActionListener {
    void onAddImage();

    void onImageClicked(com.gartedor.free2017.util.photopicker.entity.Photo photo, int index);

    void onRemoveImage(com.gartedor.free2017.util.photopicker.entity.Photo photo, int index);
  }

  public PhotoAdapter(int maxCount, java.util.ArrayList<com.gartedor.free2017.util.photopicker.entity.Photo> list, PhotoActionListener listener) {
    super();
    this.maxCount = maxCount;
    this.photos = list;
    this.listener = listener;
  }

  @Override
  public int getItemCount() {
    // With no photos the count stays 0, so no add cell appears. For example, maxCount 9 with 3
    // photos gives 4 items; with 9 photos it gives 9.
    int size = photos.size();
    if (size > 0) {
      // one extra slot for the add button while below the limit
      if (size < maxCount) {
        size++;
      }
    }
    return size;
  }

  @Override
  public int getItemViewType(int position) {
    int size = photos.size();
    // Only the position just past the last photo, below the limit, uses the add layout. For
    // example, with 3 photos and a limit of 9, positions 0 to 2 are photos and 3 is the add cell.
    return (size >= maxCount || position != size) ? R.layout.item_bill_image : R.layout.item_bill_image_add;
  }

  @Override
  public void onBindViewHolder(com.gartedor.easyandroid.ui.pulltorefresh.BaseViewHolder holder, int position) {
    if (holder instanceof PhotoViewHolder) {
      // PhotoViewHolder is created only for photo positions, which are all below photos.size(), so
      // get(position) is in range.
      final com.gartedor.free2017.util.photopicker.entity.Photo photo = photos.get(position);
      ((PhotoViewHolder) holder).bind(photo, listener);
      holder.fview(R.id.add_bill_image_content, new android.view.View.OnClickListener() {
        @Override
        public final void onClick(android.view.View it) {
          PhotoActionListener actionListener = listener;
          if (actionListener != null) {
            actionListener.onImageClicked(photo, ((PhotoViewHolder) holder).getAdapterPosition());
          }
        }
      });
    } else {
      holder.fview(R.id.add_bill_image, new android.view.View.OnClickListener() {
        @Override
        public final void onClick(android.view.View it) {
          PhotoActionListener actionListener = listener;
          if (actionListener != null) {
            actionListener.onAddImage();
          }
        }
      });
    }
  }

  @Override
  public com.gartedor.easyandroid.ui.pulltorefresh.BaseViewHolder onCreateViewHolder(android.view.ViewGroup parent, int viewType) {
    android.view.View view = ViewAnimUtils.inflateForHolder(parent, viewType);
    // Only the thumbnail layout gets a PhotoViewHolder, which is what the instanceof check in
    // onBindViewHolder relies on.
    if (viewType == R.layout.item_bill_image) {
      return new PhotoViewHolder(view);
    }
    return new com.gartedor.easyandroid.ui.pulltorefresh.SimpleViewHolder(view);
  }
}

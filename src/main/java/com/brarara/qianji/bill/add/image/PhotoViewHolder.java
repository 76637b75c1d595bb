/*
 * Binds one photo cell: a spinning loading view while the photo has no key, a rounded Glide
 * thumbnail and a delete button. Photos with a uri load from it with no disk caching. Photos
 * without one load from the URL Bill.parseLargeImage gives for their key, with full disk caching.
 * The image view's tag keeps the last loaded source, so rebinding the same photo skips the reload.
 */
package com.brarara.qianji.bill.add.image;

import android.text.TextUtils;

import com.brarara.qianji.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.brarara.qianji.data.model.Bill;
import com.brarara.qianji.glide.RoundedCornersTransformation;

import app.device.vendor.DimenUtils;
import app.ui.dialog.ViewAnimUtils;

public final class PhotoViewHolder extends com.gartedor.easyandroid.ui.pulltorefresh.BaseViewHolder {
  private android.widget.ImageView deleteButton;
  private android.widget.ImageView imageView;
  private android.view.View loadingView;
  public PhotoViewHolder(android.view.View itemView) {
    super(itemView);
    this.imageView = (android.widget.ImageView) fview(R.id.add_bill_image);
    this.deleteButton = (android.widget.ImageView) fview(R.id.add_bill_image_delete);
    this.loadingView = fview(R.id.loading_view);
  }

  public final void bind(final com.gartedor.free2017.util.photopicker.entity.Photo photo, final PhotoAdapter.PhotoActionListener listener) {
    // A non-empty key marks the photo ready, so the loading view is hidden and its rotation
    // cleared.
    if (!TextUtils.isEmpty(photo.getImageKey())) {
      ViewAnimUtils.hideView(loadingView);
      loadingView.clearAnimation();
    } else {
      ViewAnimUtils.showView(loadingView);
      ViewAnimUtils.rotateView(loadingView);
    }
    // Both load paths decode to a thumb-by-thumb square with this corner radius.
    int thumb = DimenUtils.getDimen(R.dimen.photo_item_thumb_size);
    android.view.View itemView = this.itemView;
    android.content.Context context = itemView.getContext();
    float radius = DimenUtils.getDimen(R.dimen.photo_item_radius);
    // the tag holds the source already loaded, so the same image is not loaded twice
    java.lang.Object tag = imageView.getTag(R.id.tag_image_source);
    // A uri is checked before the key, so a photo that just finished uploading keeps its tagged
    // local source and is not reloaded from the URL.
    if (photo.getUri() != null) {
      if (!java.util.Objects.equals(tag, photo.getUri())) {
        RequestBuilder request = Glide.with(context).load(photo.getUri()).transform( new RoundedCornersTransformation(radius));
        ((RequestBuilder) ((RequestBuilder) request.diskCacheStrategy(DiskCacheStrategy.NONE)).override(thumb, thumb)).into(imageView);
        imageView.setTag(R.id.tag_image_source, photo.getUri());
      }
    } else {
      java.lang.String url = Bill.parseLargeImage(photo.getImageKey());
      if (!java.util.Objects.equals(tag, url)) {
        RequestBuilder request = Glide.with(context).load(url).transform( new RoundedCornersTransformation(radius));
        ((RequestBuilder) ((RequestBuilder) request.diskCacheStrategy(DiskCacheStrategy.ALL)).override(thumb, thumb)).into(imageView);
        imageView.setTag(R.id.tag_image_source, url);
      }
    }
    // Set again on every bind because holders are recycled; the position is read at click time.
    deleteButton.setOnClickListener(new android.view.View.OnClickListener() {
      @Override
      public final void onClick(android.view.View it) {
        PhotoAdapter.PhotoActionListener photoActionListener = listener;
        if (photoActionListener != null) {
          photoActionListener.onRemoveImage(photo, PhotoViewHolder.this.getAdapterPosition());
        }
      }
    });
  }
}

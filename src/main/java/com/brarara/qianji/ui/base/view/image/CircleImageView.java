/*
 * A circular image view whose showImage loads a URL into itself as a bitmap through Glide, with
 * disk caching set to ALL and no animation. It does nothing when there is no context.
 */
package com.brarara.qianji.ui.base.view.image;

import android.content.Context;
import android.util.AttributeSet;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

public class CircleImageView extends com.gartedor.easyandroid.ui.imageview.CircleImageView {
  public CircleImageView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public CircleImageView(Context context) {
    super(context);
  }

  public CircleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  public void showImage(String url) {
    if (getContext() == null) {
      return;
    }
    Glide.with(getContext())
        .asBitmap()
        .load(url)
        .diskCacheStrategy(DiskCacheStrategy.ALL)
        .dontAnimate()
        .into(this);
  }
}

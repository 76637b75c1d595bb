/*
 * One pager page that shows a single Image in a zoomable PhotoView and closes the whole activity
 * on a tap. parseArguments takes the image from the arguments set by newInstance. initViews then
 * picks the first available source: a local file path, then a local Uri, then the remote url. For
 * the last two it shows a spinning loading view until Glide reports the image ready.
 */
package com.brarara.qianji.ui.imagepreview;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import app.device.vendor.DimenUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.brarara.qianji.R;
import com.brarara.qianji.data.model.Image;
import com.brarara.qianji.ui.fragment.BaseFragment;

import java.io.File;

import uk.co.senab.photoview.PhotoView;

public class ImagePreviewFragment extends BaseFragment {

    private PhotoView photoView;
    private ImageView loadingView;
    private Image image;

    public static ImagePreviewFragment newInstance(Image image) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("preview_image", image);
        ImagePreviewFragment imageViewfragment = new ImagePreviewFragment();
        imageViewfragment.setArguments(bundle);
        return imageViewfragment;
    }

    private void closeActivity() {
        // Ends the host activity, not just this page.
        getActivity().finish();
    }

    public int getLayout() {
        return R.layout.fragment_image_preview;
    }

    public void initViews() {
        this.photoView = fview(R.id.preview_photo);
        this.loadingView = fview(R.id.preview_image_loading);
        // Without an image the page stays blank and gets no tap handlers.
        if (this.image == null) {
            return;
        }
        int width = DimenUtils.getScreenWidth(getContext());
        int height = DimenUtils.getScreenHeight(getContext());
        // Caps the decode size on wide screens; e.g. a 1440-wide screen loads at 720 by 1080
        // whatever its height, while a 720-wide screen keeps its own size.
        if (width > 720) {
            height = 1080;
            width = 720;
        }
        if (!TextUtils.isEmpty(this.image.getLocalPath())) {
            // A local file skips Glide's disk cache and shows no loading view.
            Glide.with(getContext()).load(new File(this.image.getLocalPath())).diskCacheStrategy(DiskCacheStrategy.NONE).override(width, height).into(this.photoView);
        } else {
            this.loadingView.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.loading_rotate));
            this.loadingView.setVisibility(View.VISIBLE);
            RequestBuilder<Drawable> request;
            // A local Uri also skips the disk cache and uses the same size cap.
            if (this.image.localUri != null) {
                request = Glide.with(getContext()).load(this.image.localUri).diskCacheStrategy(DiskCacheStrategy.NONE).override(width, height);
                request.listener(new RequestListener<Drawable>() {

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        loadingView.clearAnimation();
                        loadingView.setVisibility(View.GONE);
                        // Returning false lets Glide go on to set the drawable on photoView.
                        return false;
                    }

                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        return false;
                    }
                });
                request.into(this.photoView);
            } else {
                // Remote images are cached on disk as both source data and decoded result, and
                // load without the size cap.
                request = Glide.with(getContext()).load(this.image.url).diskCacheStrategy(DiskCacheStrategy.ALL);
                request.listener(new RequestListener<Drawable>() {

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        loadingView.clearAnimation();
                        loadingView.setVisibility(View.GONE);
                        return false;
                    }

                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        return false;
                    }
                });
                request.into(this.photoView);
            }
        }
        this.photoView.setOnViewTapListener((imageView, v, v1) -> closeActivity());
        // rootView catches taps outside the photo.
        this.rootView.setOnClickListener(view -> closeActivity());
    }

    public boolean parseArguments() {
        Bundle b = getArguments();
        if (b != null) {
            this.image = b.getParcelable("preview_image");
        }
        return true;
    }
}

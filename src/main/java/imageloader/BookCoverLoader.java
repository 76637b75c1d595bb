/*
 * Each call builds one Glide request: fill-crop, full disk caching and an optional rounded-corner
 * transform, then starts the load into the view.
 */
package imageloader;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.brarara.qianji.glide.RoundedCornersTransformation;

import android.graphics.drawable.Drawable;

/**
 * Loads a book cover image into a view, cropped to fill it, cached on disk.
 */
public class BookCoverLoader {

    public static void loadBookCover(ImageView view, String url, boolean roundCorners) {
        RequestBuilder<Drawable> request = Glide.with(view.getContext()).load(url).centerCrop()
                .diskCacheStrategy(DiskCacheStrategy.ALL);
        if (roundCorners) {
            // Reassigned because each builder call returns the builder that the later steps must
            // use.
            request = request.transform(new RoundedCornersTransformation());
        }
        // The request is bound to the view's context and loads into this view.
        request.into(view);
    }
}

/*
 * Glide bitmap transformation that center-crops a loaded image to the requested output size and
 * then repaints it with rounded corners. transform hands the cropped bitmap from
 * TransformationUtils to roundCorners, which draws it into a same-sized ARGB_8888 bitmap taken
 * from the pool. Any Throwable on that path is printed and sent to the analytics error log, and
 * the result is then null. The corner radius belongs to each instance: 6 by default, or the value
 * given to the float constructor.
 */
package com.brarara.qianji.glide;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;
import com.brarara.qianji.analytics.FlurryAnalytics;

import java.security.MessageDigest;

public class RoundedCornersTransformation extends BitmapTransformation {

    private float radius = 6f;

    public RoundedCornersTransformation() {
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        try {
            Bitmap cropped = TransformationUtils.centerCrop(pool, toTransform, outWidth, outHeight);
            return roundCorners(pool, cropped);
        } catch (Throwable ex) {
            ex.printStackTrace();
            FlurryAnalytics.logError("ExceptionKey", ex);
        }
        return null;
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {

    }

    public RoundedCornersTransformation(float radius) {
        this.radius = radius;
    }

    private Bitmap roundCorners(BitmapPool pool, Bitmap source) {
        if (source == null) {
            return null;
        }
        // The output takes the cropped bitmap's size, not the original's, so the corners are cut
        // on the final image.
        Bitmap result = pool.get(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        // The source becomes the paint's shader, so filling the rounded rect paints the image
        // pixels inside it; the rect covers exactly the source bounds.
        paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        paint.setAntiAlias(true);
        RectF rectF = new RectF(0f, 0f, source.getWidth(), source.getHeight());
        canvas.drawRoundRect(rectF, radius, radius, paint);
        return result;
    }
}

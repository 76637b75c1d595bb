/*
 * Glide module that teaches Glide to load SVG data: streams are decoded into AssetTypeView
 * objects, which are then transcoded into PictureDrawable for display.
 */
package com.brarara.qianji.third.glide;

import android.content.Context;
import android.graphics.drawable.PictureDrawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Registry;

import java.io.InputStream;

import mh.SvgDecoder;
import mh.SvgDrawableTranscoder;

import com.bumptech.glide.module.AppGlideModule;

import x4.AssetTypeView;

public class SvgModule extends AppGlideModule {
    @Override
    public boolean isManifestParsingEnabled() {
        // Stops Glide from scanning the manifest for older-style module declarations.
        return false;
    }

    @Override
    public void registerComponents(Context context, Glide glide, Registry registry) {
        registry.register(AssetTypeView.class, PictureDrawable.class, new SvgDrawableTranscoder()).append(InputStream.class, AssetTypeView.class, new SvgDecoder());
    }
}

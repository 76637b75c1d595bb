/*
 * Reads the crop model out of the result intent that CropImageActivity returns, and falls back to
 * 0 when there is no intent or no such extra.
 */
package com.brarara.qianji.ui.base.view.image.crop;

import android.content.Intent;

/**
 * Reads what CropImageActivity hands back; the cropped bitmap itself is in ImageCache under
 * CropImageActivity.CACHE_KEY.
 */
public final class CropResultHelper {

    private CropResultHelper() {
    }

    /**
     * The crop model the screen was opened with, 0 when the result carries none.
     */
    public static int getCropModel(Intent result) {
        return result == null ? 0 : result.getIntExtra("allow_crop_model", 0);
    }
}

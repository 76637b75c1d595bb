package com.gartedor.easyandroid.ui.util;

import android.graphics.Bitmap;

public class BlurUtil {

    static {
        try {
            System.loadLibrary("bitmap_native");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * blur one bitmap
     *
     * @param bmp         bimtap source
     * @param cal_radius: [1,...]
     * @return the blured bitmap
     */
    public static Bitmap blurBitmap(Bitmap bmp, int cal_radius) {
        // A radius of 1 or less returns the bitmap untouched. Otherwise the same bitmap object is
        // blurred in place and returned.
        if(cal_radius>1)blur_bitmap(bmp, cal_radius);
       return bmp;
    }

    /**
     * @param bmp
     * @param cal_radius: [1,...]
     */
    private static native void blur_bitmap(Bitmap bmp, int cal_radius);
}

/*
 * Supplies UI colors from three sources: a fixed six-entry palette loaded from resources when the
 * class loads, attributes of a given context's theme, and income and spend colors that swap
 * between red and green by a stored preference. The preference and both money colors are cached in
 * static fields, with -1 meaning unread. setColorMode clears these caches and broadcasts a switch
 * action.
 */
package com.brarara.qianji.app.theme;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;

import lib.base.core.prefs.PrefUtils;
import app.device.vendor.FunctionUtils;

import com.brarara.qianji.broadcast.BroadcastSender;

import androidx.appcompat.R;

public class ThemeColors {

    public static final int COLOR_CLEAR = -404;
    private static int[] categoryColors;
    private static int colorModeRedCache = -1;
    private static int incomeColorCache = -1;
    private static int spendColorCache = -1;

    static {
        // Runs once at class load, so the palette is read from the resources available then and is
        // kept for the life of the class.
        Resources resources = FunctionUtils.getResources();
        categoryColors = new int[]{
                resources.getColor(com.brarara.qianji.R.color.category_color_1),
                resources.getColor(com.brarara.qianji.R.color.category_color_2),
                resources.getColor(com.brarara.qianji.R.color.category_color_3),
                resources.getColor(com.brarara.qianji.R.color.category_color_4),
                resources.getColor(com.brarara.qianji.R.color.category_color_5),
                resources.getColor(com.brarara.qianji.R.color.category_color_6)
        };
    }

    public static int getCategoryColor(int position) {
        // Wraps around the palette, for example position 7 gives 7 % 6 = 1. Position must not be
        // negative, since Java's remainder would then be negative.
        return categoryColors[position % categoryColors.length];
    }

    public static int getThemeColor(Context context, int attr){
        return resolveAttrColor(context,attr);
    }

    public static int getColorAccent(Context context) {
        return resolveAttrColor(context, R.attr.colorAccent);
    }

    public static int getColorOnPrimary(Context context) {
        return resolveAttrColor(context, com.brarara.qianji.R.attr.colorOnPrimary);
    }


    public static int getColorOnSecondary(Context context) {
        return resolveAttrColor(context, com.brarara.qianji.R.attr.colorOnSecondary);
    }



    public static int getColorBaoxiao(Context context) {
        return getColorAccent(context);
    }

    public static int getColorPrimary(Context context) {
        return resolveAttrColor(context, R.attr.colorPrimary);
    }

    public static int getColorSurface(Context context) {
        return resolveAttrColor(context, com.brarara.qianji.R.attr.colorSurface);
    }

    public static int getColorTextTitle(Context context) {
        return resolveAttrColor(context, com.brarara.qianji.R.attr.colorTextTitle);
    }

    public static int getColorTransfer(Context context) {
        return getColorAccent(context);
    }

    public static int getColorWindowBackground(Context context) {
        return resolveAttrColor(context, android.R.attr.windowBackground);
    }

    public static int getDebtColor() {
        return getIncomeColor();
    }

    public static int getDescColor(Context context) {
        return resolveAttrColor(context, android.R.attr.textColorSecondary);
    }


    public static int getIncomeColor() {
        if (incomeColorCache == -1) {
            // Red mode, the default, shows income in red; spend always uses the opposite color.
            incomeColorCache = FunctionUtils.getColor(isColorModeRed() ? com.brarara.qianji.R.color.money_red : com.brarara.qianji.R.color.money_green);
        }
        return incomeColorCache;
    }

    public static int getLoanColor() {
        return getSpendColor();
    }

    public static int getMemberColor(int index) {
        int length = categoryColors.length;
        // Walks the palette backwards: index 0 gives 0, 1 gives 5, and 7 gives 5. The outer
        // remainder keeps even negative indexes in range, so -1 gives 1.
        return categoryColors[(length - (index % length)) % length];
    }

    public static int getSpendColor() {
        if (spendColorCache == -1) {
            spendColorCache = FunctionUtils.getColor(isColorModeRed() ? com.brarara.qianji.R.color.money_green : com.brarara.qianji.R.color.money_red);
        }
        return spendColorCache;
    }

    private static int resolveAttrColor(Context context, int attr) {
        // Without a context, a fixed fallback color is returned instead of a theme color.
        if (context == null)
            return 0xFF0000FF;
        // Reads one attribute from the context's theme; an attribute the theme lacks yields 0.
        // recycle in finally releases the array even if getColor throws.
        TypedArray typedArray = context.obtainStyledAttributes(null, new int[]{attr});
        try {
            return typedArray.getColor(0, 0);
        } finally {
            typedArray.recycle();
        }
    }

    public static boolean isColorModeRed() {
        if (colorModeRedCache == -1) {
            colorModeRedCache = PrefUtils.getBoolean("app_color_mode_red", true) ? 1 : 0;
        }
        return (colorModeRedCache == 1);
    }

    public static boolean setColorMode(boolean colorModeRed) {
        // Only a request for red while red is already set is a no-op returning false. Asking for
        // green always rewrites the preference, clears the caches and broadcasts, even when green
        // is already set.
        if (isColorModeRed() && colorModeRed) {
            return false;
        }
        PrefUtils.put("app_color_mode_red", Boolean.valueOf(colorModeRed));
        colorModeRedCache = -1;
        spendColorCache = -1;
        incomeColorCache = -1;
        BroadcastSender.sendEmptyAction("com.free2017.broadcast.money_color_switch");
        return true;
    }
}

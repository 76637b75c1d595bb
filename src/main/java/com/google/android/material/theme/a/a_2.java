/*
 * Chooses the context a themed view should be built with. It reads an overlay theme from the
 * view's attributes and default style and wraps the context in it. It then reapplies any theme set
 * directly on the view, so that one stays on top.
 */
package com.google.android.material.theme.a;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.view.ContextThemeWrapper;

import app.material.res.values.Attr;

public class a_2 {
    /**
     * Index 0 is the platform theme attribute and index 1 the app's, matching the getResourceId
     * indexes used with it.
     */
    private static final int[] a = {android.R.attr.theme, Attr.theme};
    private static final int[] b_4 = {Attr.materialThemeOverlay};

    // android:theme wins over the app theme attribute
    private static int a(Context context, AttributeSet attrs) {
        TypedArray ta = context.obtainStyledAttributes(attrs, a);
        int androidThemeId = ta.getResourceId(0, 0);
        int themeId = ta.getResourceId(1, 0);
        ta.recycle();
        return androidThemeId != 0 ? androidThemeId : themeId;
    }

    // Wraps the context in the overlay theme, then re-applies the theme set on the view itself
    public static Context b(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        int themeId = a(context, attrs, defStyleAttr, defStyleRes);
        // Skips wrapping when no overlay is set or the context already wraps that exact theme, so
        // repeated calls don't stack identical wrappers.
        boolean force = context instanceof ContextThemeWrapper && ((ContextThemeWrapper) context).getThemeResId() == themeId;
        if (themeId == 0 || force) return context;

        Context wrapped = new ContextThemeWrapper(context, themeId);
        int viewThemeId = a(context, attrs);
        if (viewThemeId != 0) wrapped.getTheme().applyStyle(viewThemeId, true);

        return wrapped;
    }

    private static int a(
            Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        TypedArray ta = context.obtainStyledAttributes(attrs, b_4, defStyleAttr, defStyleRes);
        int themeId = ta.getResourceId(0, 0);
        ta.recycle();
        return themeId;
    }

}

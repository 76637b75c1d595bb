/*
 * Text input field whose getHint, on Meizu devices before Android P, reads TextView's private
 * mHint field by reflection instead of calling the inherited getHint. If the field lookup or the
 * read fails, it falls back to the inherited hint. It also keeps a lazily created cache of child
 * view lookups keyed by id.
 */
package com.gartedor.free2017.view;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import app.device.vendor.ManufacturerChecks;

import com.google.android.material.textfield.TextInputEditText;

import java.lang.reflect.Field;
import java.util.HashMap;

public final class FixedTextInputEditText extends TextInputEditText {
    public FixedTextInputEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // Reads TextView's private hint field directly via reflection
    private final CharSequence getSuperHintHack() throws IllegalAccessException, NoSuchFieldException {
        Field field = TextView.class.getDeclaredField("mHint");
        field.setAccessible(true);
        Object v = field.get(this);
        // A null value or one that is not a CharSequence yields null rather than a
        // ClassCastException.
        return (CharSequence) (v instanceof CharSequence ? v : null);
    }

    @Override
    public CharSequence getHint() {
        // Only the pre-P Meizu case takes the reflective path; every other device returns the
        // inherited hint.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
            return super.getHint();
        else if (!ManufacturerChecks.INSTANCE.isMeizu())
            return super.getHint();
        else {
            CharSequence charSequence;
            try {
                charSequence = getSuperHintHack();
            } catch (Exception e) {
                charSequence = super.getHint();
            }

            return charSequence;
        }
    }

    private HashMap cachedViews;

    public View _$_findCachedViewById(int numericName) {
        if (this.cachedViews == null)
            this.cachedViews = new HashMap();

        // Ids are boxed to Integer keys. A failed lookup stores null, and because null reads as
        // absent, the next call searches again.
        View view = (View) cachedViews.get(numericName);
        if (view == null) {
            view = findViewById(numericName);
            cachedViews.put(numericName, view);
        }

        return view;
    }

    /**
     * Clears the entries but keeps the map, so later lookups start from an empty cache.
     */
    public void _$_clearFindViewByIdCache() {
        if (cachedViews != null)
            cachedViews.clear();
    }
}

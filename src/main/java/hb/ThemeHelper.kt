/*
 * Resolves a theme attribute to the color integer that views and widgets draw with.
 */
package hb

import android.content.res.Resources
import android.util.TypedValue

object ThemeHelper {
    /** The theme's colorSecondary (material attribute). */
    @JvmStatic
    fun getColorSecondary(theme: Resources.Theme): Int {
        val value = TypedValue()
        // Passing true follows attribute references to the final value; if the attribute is
        // absent, data keeps the new TypedValue's initial 0.
        theme.resolveAttribute(com.google.android.material.R.attr.colorSecondary, value, true)
        return value.data
    }
}

/*
 * Stand-in for MagicIndicator (com.github.hackware1993:MagicIndicator, served by no registry).
 * The indicator of a CommonNavigator (a View laid over the whole title row, behind the titles).
 */
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

import android.view.View;

/**
 * The library's interface has scroll, selection and position-data callbacks instead of this one.
 */
public interface IPagerIndicator {
    /** The selected title view, or null when no title is selected. */
    void onTitleSelected(View title);
}

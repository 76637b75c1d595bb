/*
 * Stand-in for MagicIndicator (com.github.hackware1993:MagicIndicator, served by no registry).
 * What a CommonNavigator shows: the number of titles, each title view and the indicator.
 */
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

import android.content.Context;

/**
 * The library's adapter also has getTitleWeight and notifyDataSetChanged.
 */
public abstract class CommonNavigatorAdapter {
    public abstract int getCount();

    public abstract IPagerTitleView getTitleView(Context context, int index);

    public abstract IPagerIndicator getIndicator(Context context);
}

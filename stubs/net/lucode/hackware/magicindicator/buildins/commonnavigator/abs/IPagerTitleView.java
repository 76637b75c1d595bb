/*
 * Stand-in for MagicIndicator (com.github.hackware1993:MagicIndicator, served by no registry).
 * A title view of a CommonNavigator (a View), told whether its page is the selected one.
 */
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

/**
 * The library's interface also has onLeave and onEnter for scroll progress.
 */
public interface IPagerTitleView {
    void onSelected(int index, int totalCount);

    void onDeselected(int index, int totalCount);
}

/*
 * Defines what the grid adapter needs from each entry: whether it is a parent cell or a sub-list
 * row, whether tapping it opens a sub-list, its data, and its layout id.
 */
package com.brarara.qianji.ui.expandable;

public abstract class ExpandableItem<D> {

    public abstract boolean canOpen();

    public abstract int getLayoutResId();

    public abstract D getParentData();

    public abstract boolean isParentItem();

    public abstract boolean isSubListItem();

}

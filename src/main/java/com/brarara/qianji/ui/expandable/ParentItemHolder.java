/*
 * Base holder for parent cells. The adapter calls bind with the entry, the selected position and
 * the selected data on every rebind.
 */
package com.brarara.qianji.ui.expandable;

import android.view.View;

public abstract class ParentItemHolder<D> extends BaseViewHolder<D> {

    public ParentItemHolder(View view) {
        super(view);
    }

    public abstract void bind(ExpandableItem<D> expandableItem, int selectedPos, D selectedData);
}

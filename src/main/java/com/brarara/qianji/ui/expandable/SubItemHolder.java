/*
 * Base holder for sub-list rows. bind receives whether this row is the open one, the parent data
 * it expands, the current selection, the column of the selected position, and a listener for
 * reporting a chosen sub item back to the adapter.
 */
package com.brarara.qianji.ui.expandable;

import android.view.View;

public abstract class SubItemHolder<D> extends BaseViewHolder<D> {

    public SubItemHolder(View view) {
        super(view);
    }

    public abstract void bind(boolean subListSelected,
                              D subListData,
                              D selectedData,
                              int selectedPos,
                              ExpandableGridAdapter.OnDataSelectedListener<D> onDataSelectedListener
    );
}

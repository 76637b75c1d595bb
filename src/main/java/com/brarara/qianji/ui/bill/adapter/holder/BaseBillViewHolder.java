/*
 * Base for rows bound to a bill group. The package-private constructor limits subclasses to this
 * package, and bind does nothing unless it is overridden.
 */
package com.brarara.qianji.ui.bill.adapter.holder;

import android.view.View;

import com.brarara.qianji.bill.group.BillGroup;
import com.gartedor.easyandroid.ui.pulltorefresh.BaseViewHolder;

public abstract class BaseBillViewHolder<T extends BillGroup> extends BaseViewHolder {

    BaseBillViewHolder(View itemView) {
        super(itemView);
    }

    public void bind(T billGroup) {
    }

}

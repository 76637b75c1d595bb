/*
 * Shows the bills that belong to one repeat task, grouped by month, by filling in the hooks of the
 * shared bill list fragment. The base class asks for an adapter, a presenter keyed by the pack id
 * and a month bill list. The adapter reads the list from getBillList(). A per-id map caches view
 * lookups and is emptied when the view hierarchy is destroyed.
 */
package com.brarara.qianji.repeat.repeattask.billlist;

import android.view.View;

import com.brarara.qianji.bill.group.MonthBillList;
import com.brarara.qianji.bill.group.MonthGroup;
import com.brarara.qianji.repeat.billlist.BillListFragment;
import com.brarara.qianji.ui.bill.adapter.BaseBillAdapter;
import com.brarara.qianji.ui.bill.adapter.GroupBillAdapter;
import com.gartedor.easyandroid.ui.pulltorefresh.PtrRecyclerView;

import kotlin.jvm.internal.Intrinsics;

import java.util.HashMap;

public final class RepeatTaskBillListFragment extends BillListFragment<MonthGroup> {
    private HashMap viewCache17;

    @Override
    public BaseBillAdapter<MonthGroup> buildAdapter(PtrRecyclerView ptrRecyclerView) {
        // A null recycler view throws here, with "v" as the name. The adapter itself is built from
        // getBillList(), not from the passed view.
        Intrinsics.checkParameterIsNotNull(ptrRecyclerView, "v");
        return new GroupBillAdapter(getBillList(), false);
    }

    @Override
    public RepeatTaskBillListPresenterImpl buildPresenter(long packID) {
        // The pack id becomes the presenter's task id, which it uses to build its per-task time
        // key.
        return new RepeatTaskBillListPresenterImpl(this, packID);
    }

    @Override
    public MonthBillList buildBillList() {
        // -1L is passed to MonthBillList unchanged.
        return new MonthBillList(-1L);
    }

    @Override
    public void _$_clearFindViewByIdCache() {
        // The map exists only after the first lookup, so it may still be null here.
        HashMap hashMap = this.viewCache17;
        if (hashMap != null) {
            hashMap.clear();
        }
    }

    @Override 
    public View _$_findCachedViewById(int i) {
        if (this.viewCache17 == null) {
            this.viewCache17 = new HashMap();
        }
        View view = (View) this.viewCache17.get(Integer.valueOf(i));
        // On a miss the id is looked up in the fragment's root view and the result is stored. With
        // no root view yet, or after destruction, this returns null and caches nothing.
        if (view == null) {
            View view2 = getView();
            if (view2 == null) {
                return null;
            }
            view = view2.findViewById(i);
            this.viewCache17.put(Integer.valueOf(i), view);
        }
        return view;
    }

    @Override 
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared after the super call, so a recreated view never gets views from the destroyed
        // hierarchy.
        _$_clearFindViewByIdCache();
    }
}

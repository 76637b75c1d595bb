/*
 * Shows a given list of bills inside a sheet fragment as a vertical RecyclerView. initViews wraps
 * the list in a RecordsBillList with sorting turned off and hands it to a BillListAdapter. The
 * other methods keep a per-fragment cache of view lookups, which is emptied when the view is
 * destroyed.
 */
package com.brarara.qianji.repeat.repeattask.submit;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brarara.qianji.R;
import com.brarara.qianji.bill.group.GroupedBillList;
import com.brarara.qianji.bill.group.RecordsBillList;
import com.brarara.qianji.bill.group.RecordsGroup;
import com.brarara.qianji.data.model.Bill;
import com.brarara.qianji.ui.bill.adapter.BillListAdapter;
import com.gartedor.free2017.view.sheet.BaseSheetFragment;

import java.util.HashMap;
import java.util.List;

public final class BillListFragment extends BaseSheetFragment {
    private final List<Bill> billList;
    private HashMap findViewCache;

    protected void initViews() {
        super.initViews();
        RecyclerView recyclerView = (RecyclerView)this.fview(R.id.records_list);
        // 1 is LinearLayoutManager.VERTICAL, and false keeps the item order unreversed.
        recyclerView.setLayoutManager(new LinearLayoutManager(this.getContext(),
            1, false));
        GroupedBillList<RecordsGroup> groupedBillList = new RecordsBillList();
        groupedBillList.setSortList(false);
        groupedBillList.setBillList(this.billList);
        recyclerView.setAdapter(new BillListAdapter(groupedBillList, true, true, true));
    }

    public int getLayoutResId() {
        return R.layout.view_reocrds_list;
    }

    public BillListFragment() {
        this(null);
    }

    public BillListFragment(List<? extends Bill> list) {
        super();
        // The list is stored as given; the unchecked cast only widens the element type and makes
        // no copy.
        this.billList = (List<Bill>) list;
    }

    public void _$_clearFindViewByIdCache() {
        if(this.findViewCache != null) {
            this.findViewCache.clear();
        }
    }

    public View _$_findCachedViewById(int i) {
        if(this.findViewCache == null) {
            this.findViewCache = new HashMap();
        }

        // A miss, including an id whose earlier lookup found nothing, falls through to
        // findViewById on the current root; with no view present it returns null and caches
        // nothing.
        View cached = (View)this.findViewCache.get(i);
        if(cached == null) {
            View root = this.getView();
            if(root == null) {
                return null;
            }

            View found = root.findViewById(i);
            this.findViewCache.put(i, found);
            return found;
        } else {
            return cached;
        }
    }

    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the cache here stops it from returning views of the destroyed hierarchy once
        // the fragment builds a new one.
        this._$_clearFindViewByIdCache();
    }
}

/*
 * Shows an optional title and a vertical list of tips through TipsAdapter. A title resource of -1
 * hides the title view. A lazily built map caches views found by id, and onDestroyView empties it.
 */
package com.brarara.qianji.ui.tips;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brarara.qianji.R;
import com.gartedor.free2017.view.sheet.BaseSheetFragment;

import kotlin.jvm.internal.Intrinsics;

import java.util.HashMap;
import java.util.List;

public final class TipsSheetFragment extends BaseSheetFragment {
    /**
     * Maps view ids to views; stays null until the first lookup.
     */
    private HashMap _$_findViewCache;
    private final List<TipsItem> items;
    private final int titleResId;

    public TipsSheetFragment(int titleResId, List<TipsItem> list) {
        Intrinsics.checkParameterIsNotNull(list, "list");
        this.titleResId = titleResId;
        this.items = list;
    }

    @Override
    public void _$_clearFindViewByIdCache() {
        HashMap hashMap = this._$_findViewCache;
        if (hashMap != null) {
            hashMap.clear();
        }
    }

    @Override
    public View _$_findCachedViewById(int i) {
        if (this._$_findViewCache == null) {
            this._$_findViewCache = new HashMap();
        }
        View view = (View) this._$_findViewCache.get(Integer.valueOf(i));
        // A miss, or a cached null, falls back to findViewById; before the fragment has a view,
        // null is returned and nothing is cached.
        if (view == null) {
            View view2 = getView();
            if (view2 == null) {
                return null;
            }
            view = view2.findViewById(i);
            this._$_findViewCache.put(Integer.valueOf(i), view);
        }
        return view;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_tips_sheet_fragment;
    }

    @Override
    protected void initViews() {
        super.initViews();
        // -1 stands for no title, so the title view is removed from the layout.
        if (this.titleResId == -1) {
            fview(R.id.title_view).setVisibility(View.GONE);
        } else {
            ((TextView) fview(R.id.title_view)).setText(this.titleResId);
        }
        RecyclerView recyclerView = fview(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        // The item list is handed over as it is.
        recyclerView.setAdapter(new TipsAdapter(this.items));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing after the view is destroyed stops views from the old hierarchy being returned
        // once a new view is built.
        _$_clearFindViewByIdCache();
    }
}

/*
 * Sheet fragment whose final getTheme always returns the BottomSheetInput style, which
 * BaseSheetFragment.onCreateDialog uses in place of its fallback. It also keeps its own view cache
 * with the same lazy lookup as the base class.
 */
package com.gartedor.free2017.view.sheet;

import android.view.View;

import com.brarara.qianji.R;
import java.util.HashMap;

public abstract class ThemedSheetFragment extends BaseSheetFragment {

    private HashMap findViewCache;

    @Override
    public void _$_clearFindViewByIdCache() {
        HashMap cache = this.findViewCache;
        if (cache != null) {
            cache.clear();
        }
    }

    @Override
    public View _$_findCachedViewById(int id) {
        if (findViewCache == null) {
            findViewCache = new HashMap<>();
        }
        View view = (View) findViewCache.get(id);
        if (view == null) {
            View fragmentView = getView();
            if (fragmentView == null) {
                return null;
            }
            view = fragmentView.findViewById(id);
            findViewCache.put(id, view);
        }
        return view;
    }

    @Override
    public final int getTheme() {
        // style resource for the bottom sheet dialog
        return R.style.BottomSheetInput;
    }

    @Override
    public void onDestroyView() {
        // The base onDestroyView already calls the cache-clearing method, which resolves to this
        // override. This cache is therefore cleared twice, and the base class's map is never
        // filled through these overrides.
        super.onDestroyView();
        _$_clearFindViewByIdCache();
    }
}

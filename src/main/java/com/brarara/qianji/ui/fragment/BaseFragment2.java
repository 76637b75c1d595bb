/*
 * Lazy-loading fragment base that passes its hash code to the request-cancel call when it
 * detaches. It also caches view lookups by id, but only within its current view.
 */
package com.brarara.qianji.ui.fragment;

import android.view.View;

import java.util.HashMap;

import app.ui.fragment.LazyFragment;
import app.volley.VolleyManager;

public abstract class BaseFragment2 extends LazyFragment {

    private Object isLazyInited() {
        return hashCode();
    }

    @Override
    public void onDetach() {
        VolleyManager.cancelRequest(isLazyInited());
        super.onDetach();
    }

    private HashMap _$_findViewCache;

    public void _$_clearFindViewByIdCache() {
        if (this._$_findViewCache != null)
            this._$_findViewCache.clear();
    }

    public View _$_findCachedViewById(int i) {
        if (this._$_findViewCache == null) {
            this._$_findViewCache = new HashMap();
        }
        View view = (View) this._$_findViewCache.get(Integer.valueOf(i));
        if (view == null) {
            View view2 = getView();
            // Before a view exists, or after it is gone, the lookup returns null and caches
            // nothing.
            if (view2 == null) {
                return null;
            }
            view = view2.findViewById(i);
            this._$_findViewCache.put(Integer.valueOf(i), view);
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the cache once the view is destroyed stops a new view from receiving views
        // cached from the old one.
        _$_clearFindViewByIdCache();
    }
}

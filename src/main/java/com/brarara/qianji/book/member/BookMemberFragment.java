/*
 * Shows a bottom sheet built from the dialog_book_members layout and keeps a per-instance map from
 * view id to found view, so repeated lookups skip findViewById; onDestroyView empties the map.
 */
package com.brarara.qianji.book.member;

import android.view.View;

import com.brarara.qianji.R;
import com.gartedor.free2017.view.sheet.BaseSheetFragment;

import java.util.HashMap;

public final class BookMemberFragment extends BaseSheetFragment {
    private HashMap viewCache7;

    @Override
    public void _$_clearFindViewByIdCache() {
        HashMap cache = this.viewCache7;
        if (cache != null) {
            cache.clear();
        }

    }

    @Override
    public View _$_findCachedViewById(int viewId) {
        if (this.viewCache7 == null) {
            this.viewCache7 = new HashMap();
        }

        // Returns null while the fragment has no view; on a miss the view is looked up in the root
        // view and stored under its id, even when nothing was found.
        View view = (View) this.viewCache7.get(Integer.valueOf(viewId));
        if (view == null) {
            View rootView = this.getView();
            if (rootView == null) {
                return null;
            }

            view = rootView.findViewById(viewId);
            this.viewCache7.put(Integer.valueOf(viewId), view);
        }

        return view;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.dialog_book_members;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing after the view is gone stops later lookups from returning views of the
        // destroyed hierarchy.
        this._$_clearFindViewByIdCache();
    }
}

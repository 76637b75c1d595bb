/*
 * Sheet that lists the entries of the change_logs string array and can show an intro view that
 * opens a page in a web view. initViews sets the list's layout manager, wires the intro click and
 * attaches a ChangeLogAdapter over a copy of the array. onDestroyView empties the view cache that
 * _$_findCachedViewById fills.
 */
package com.brarara.qianji.ui.changelog;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brarara.qianji.R;
import com.gartedor.free2017.view.sheet.BaseSheetFragment;

import kotlin.collections.CollectionsKt;

import java.util.ArrayList;
import java.util.HashMap;

public final class ChangeLogSheet extends BaseSheetFragment {

    private HashMap _$_findViewCache;

    public void _$_clearFindViewByIdCache() {
        if (this._$_findViewCache != null) {
            this._$_findViewCache.clear();
        }
    }

    public int getLayoutResId() {
        return R.layout.sheet_change_log;
    }

    public void initViews() {
        super.initViews();
        RecyclerView recyclerView = fview(R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        View fview = fview(R.id.intro);
        // Checks the same constant as ChangeLogHelper.introUrl; while it is non-empty, the intro
        // view is made visible and its clicks open that address through UrlClickListener.
        if (!TextUtils.isEmpty("https://api.ledger.example/clientweb/versionintro")) {
            fview.setVisibility(View.VISIBLE);
            fview.setOnClickListener(new UrlClickListener("https://api.ledger.example/clientweb/versionintro"));
        }
        Context context = getContext();
        if (context != null) {
            String[] stringArray = context.getResources().getStringArray(R.array.change_logs);
            ArrayList arrayList = new ArrayList();
            // Copies the resource array into a list for the adapter, which keeps that list as its
            // data.
            CollectionsKt.addAll(arrayList, stringArray);
            ChangeLogAdapter changeLogAdapter = new ChangeLogAdapter(arrayList);
            recyclerView.setAdapter(changeLogAdapter);
            return;
        }
        // Reached only when the fragment has no context; the list is then left without an adapter.
        throw new NullPointerException();
    }

    public void onDestroyView() {
        super.onDestroyView();
        // Cleared because the cached views belong to the view hierarchy that was just destroyed.
        _$_clearFindViewByIdCache();
    }

    /**
     * Returns null while the fragment has no view; a found view is cached by id until
     * onDestroyView clears the cache.
     */
    public View _$_findCachedViewById(int i) {
        if (this._$_findViewCache == null) {
            this._$_findViewCache = new HashMap();
        }
        View view = (View) this._$_findViewCache.get(Integer.valueOf(i));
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
}

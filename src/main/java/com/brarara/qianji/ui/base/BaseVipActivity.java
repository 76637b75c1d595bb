/*
 * Logged-in screen base that also closes itself after creation whenever checkVip() returns true.
 * It keeps a map from view ids to the views found with findViewById.
 */
package com.brarara.qianji.ui.base;

import android.os.Bundle;
import android.view.View;

import java.util.HashMap;

import com.brarara.qianji.ui.user.vip.VipPermissions;

public abstract class BaseVipActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (checkVip()) {
            finish();
        }
    }

    protected boolean checkVip() {
        return VipPermissions.INSTANCE.checkVipToast(this);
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
        // A null lookup result is stored as null and looked up again next time. Only
        // _$_clearFindViewByIdCache empties this cache.
        View view = (View) this._$_findViewCache.get(Integer.valueOf(i));
        if (view == null) {
            view = findViewById(i);
            this._$_findViewCache.put(Integer.valueOf(i), view);
        }
        return view;
    }
}

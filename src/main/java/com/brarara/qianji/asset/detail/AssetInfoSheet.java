/*
 * Bottom sheet with one asset's details: whether it counts toward totals, when it was created, and
 * its initial amount when there is one. It also has an edit button that opens the asset editor and
 * a delete button that hands control back to the caller through the delete callback. A lazily
 * built id-to-view cache is emptied whenever the sheet's view is destroyed.
 */
package com.brarara.qianji.asset.detail;

import android.view.View;
import android.widget.TextView;

import app.device.vendor.DateUtils;
import app.ui.dialog.ViewAnimUtils;

import com.brarara.qianji.R;
import com.brarara.qianji.asset.submit.mvp.SubmitAssetActivity;
import com.brarara.qianji.data.model.AssetAccount;
import com.gartedor.free2017.view.sheet.BaseSheetFragment;

import java.util.HashMap;

public final class AssetInfoSheet extends BaseSheetFragment {

    /**
     * Created on first lookup and cleared in onDestroyView, so it never holds views from an
     * earlier view hierarchy.
     */
    private HashMap _$_findViewCache;
    private final AssetAccount asset;
    /**
     * May be null. The delete button then only closes the sheet.
     */
    private BaseAssetDetailFragment.AssetDeleteListener callback;

    @Override
    public int getLayoutResId() {
        return R.layout.dialog_asset_info;
    }

    public AssetInfoSheet(AssetAccount asset, BaseAssetDetailFragment.AssetDeleteListener callback) {
        super();
        this.asset = asset;
        this.callback = callback;
    }

    @Override
    protected void initViews() {
        super.initViews();

        fview(R.id.editBtn).setOnClickListener((View v) -> {
            SubmitAssetActivity.startEdit(getContext(), asset);
            dismiss();
        });
        // The callback runs before dismiss. In BaseAssetDetailFragment this opens the delete
        // confirmation, so the asset is not deleted here.
        fview(R.id.deleteBtn).setOnClickListener(v -> {
            if (null != callback) callback.onDelete();
            //关闭当前页面
            dismiss();
        });
        ((TextView) fview(R.id.state)).setText(asset.isIncount() ? R.string.asset_normal : R.string.asset_stop);
        ((TextView) fview(R.id.createTime)).setText(DateUtils.formatDateTime(asset.getCreatetime() * 1000));

        // The initial-amount row is only made visible here. Nothing in this method hides it when
        // there is no initial amount.
        if (null != asset.extra && asset.extra.hasInitMoney()) {
            fview(R.id.group_init_money).setVisibility(View.VISIBLE);
            TextView initMoney = fview(R.id.initMoney);
            ViewAnimUtils.showMoney(initMoney, asset.extra.getInitmoney());
        }
    }

    @Override
    public void _$_clearFindViewByIdCache() {
        HashMap cache = this._$_findViewCache;
        if (cache == null) {
            return;
        }
        cache.clear();
    }

    /**
     * Returns the cached view if present. Otherwise it looks the view up in getView() and caches
     * the result. It returns null while the sheet has no view. A null lookup result is also cached
     * but is looked up again on the next call, because get returns null.
     */
    @Override
    public View _$_findCachedViewById(int id) {
        View view;
        if (_$_findViewCache == null) {
            _$_findViewCache = new HashMap();
        }
        View view2 = (View) _$_findViewCache.get(Integer.valueOf(id));
        if (view2 == null) {
            View view3 = getView();
            if (view3 == null) {
                return null;
            }
            view = view3.findViewById(id);
            _$_findViewCache.put(Integer.valueOf(id), view);
        } else {
            view = view2;
        }
        return view;
    }

    /**
     * The cache is cleared after the view is destroyed, so views from an old hierarchy are never
     * returned.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        _$_clearFindViewByIdCache();
    }
}

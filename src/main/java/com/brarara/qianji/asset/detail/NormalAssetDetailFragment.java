/*
 * Detail screen for ordinary assets. It shows a balance header and the base month-grouped bill
 * list, and opens the plain info sheet from the more menu. Each time an asset is shown, the
 * add-bill button is bound and a scroll listener is added that slides the button away while
 * scrolling. A lazily built view cache is cleared with the view.
 */
package com.brarara.qianji.asset.detail;

import android.content.Context;
import android.view.View;

import com.brarara.qianji.R;
import com.brarara.qianji.assetlist.BaseAssetItem;
import com.brarara.qianji.bill.add.AddBillActivity;
import com.brarara.qianji.data.model.AssetAccount;

import java.util.HashMap;

public final class NormalAssetDetailFragment extends BaseAssetDetailFragment {

    private HashMap _$_findViewCache;

    @Override
    protected AssetInfoSheet buildInfoSheet(AssetDeleteListener callback) {
        // The info sheet receives the current asset and the delete callback that leads to the base
        // confirmation dialogs.
        return new AssetInfoSheet(this.asset, callback);
    }

    @Override
    protected AssetMoneyHeaderItem buildTopHeaderItem() {
        // The provider reads the field on every bind, so the header balance follows each newer
        // asset.
        return new AssetMoneyHeaderItem(new BaseAssetItem.AssetProvider() {
            @Override
            public AssetAccount getAsset() {
                return asset;
            }
        });
    }

    /**
     * This runs from initViews and again whenever the presenter sends an asset. Each call binds
     * the add button again and adds another scroll listener to the list.
     */
    @Override
    public void showAsset(AssetAccount asset) {
        super.showAsset(asset);

        View addBtn = bindClick(R.id.add, new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                AssetAccount current = NormalAssetDetailFragment.this.asset;
                // Debt-loan assets cannot add bills from this button.
                if (!current.isDebtLoan()) {
                    Context context = getContext();
                    Long id = current.getId();
                    AddBillActivity.start(context, id.longValue());
                }
            }
        });

        // The add button is passed twice, and the listener uses only the second argument.
        billRecyclerView.addOnScrollListener(new NormalAssetScrollListener(addBtn, addBtn));
    }

    @Override
    public int getLayout() {
        return R.layout.fragment_asset_detail_normal;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared after the view is destroyed, so stale views are never returned.
        _$_clearFindViewByIdCache();
    }

    public void _$_clearFindViewByIdCache() {
        HashMap cache = this._$_findViewCache;
        if (cache == null) {
            return;
        }
        cache.clear();
    }

    /**
     * Returns the cached view. Otherwise it looks the view up in getView() and caches it. It
     * returns null while there is no view.
     */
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
}

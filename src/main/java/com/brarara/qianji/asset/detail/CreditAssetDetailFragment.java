/*
 * Detail screen for credit assets. The header shows credit information, and bills are grouped by
 * statement cycle or by month depending on the statement day. Add-bill and transfer buttons are
 * wired here, along with a repeat menu item, and a floating add view that slides away while the
 * list scrolls. It fills the base class hooks and keeps a lazily built view cache that is cleared
 * with the view.
 */
package com.brarara.qianji.asset.detail;

import android.content.Context;
import android.view.MenuItem;
import android.view.View;

import com.brarara.qianji.R;
import com.brarara.qianji.asset.model.CreditInfo;
import com.brarara.qianji.assetlist.BaseAssetItem;
import com.brarara.qianji.bill.add.AddBillActivity;
import com.brarara.qianji.data.model.AssetAccount;
import com.brarara.qianji.bill.group.CycleBillList;
import com.brarara.qianji.bill.group.GroupedBillList;
import com.brarara.qianji.bill.group.MonthBillList;
import com.brarara.qianji.repeat.RepeatHomeAct;
import com.brarara.qianji.ui.bill.adapter.BaseBillAdapter;
import com.brarara.qianji.ui.bill.adapter.SimpleBillAdapter;

import java.util.HashMap;

public final class CreditAssetDetailFragment extends BaseAssetDetailFragment {

    private HashMap _$_findViewCache;

    @Override
    protected AssetActionDialog buildInfoSheet(final AssetDeleteListener callback) {
        // The credit screen uses an action dialog in place of the plain info sheet.
        return new AssetActionDialog(this.asset, callback);
    }

    @Override
    protected CreditInfoItem buildTopHeaderItem() {
        // The provider reads the field on every call, so the header follows updates from showAsset
        // and onGetRecords.
        return new CreditInfoItem(new BaseAssetItem.AssetProvider() {
            @Override
            public AssetAccount getAsset() {
                return asset;
            }
        });
    }

    @Override
    protected BaseBillAdapter createAdapter(GroupedBillList list) {
        // Cycle-grouped lists get SimpleBillAdapter. Month lists fall back to the base
        // GroupBillAdapter.
        return list instanceof CycleBillList ?
                new SimpleBillAdapter((GroupedBillList) list) :
                super.createAdapter(list);
    }

    @Override
    protected GroupedBillList buildBillList() {
        CreditInfo creditInfo = asset.getCreditInfo();
        // Without credit info, statedate is -1 and the counting flag is false, so the month list
        // is used. Statement day 15 gives CycleBillList(id, 15, flag). A HuaBei asset with
        // statement day 1 groups by month instead of by cycle.
        int statedate = creditInfo != null ? creditInfo.getStatedate() : -1;
        boolean statecount =
                creditInfo != null ? creditInfo.isStateIncount() : false;
        if (asset.isHuaBei() && statedate == 1) {
            long id = asset.getId();
            return new MonthBillList(id);
        } else if (statedate > 0) {
            long id2 = asset.getId();
            return new CycleBillList(id2, statedate, statecount);
        } else {
            GroupedBillList list = super.buildBillList();
            return list;
        }
    }

    @Override
    public int getLayout() {
        return R.layout.fragment_asset_detail_credit;
    }

    @Override
    public int getMenuResId() {
        return R.menu.menu_asset_detail_credit;
    }

    @Override
    public void initViews() {
        super.initViews();

        bindClick(R.id.add, new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                AssetAccount current = CreditAssetDetailFragment.this.asset;
                // Debt-loan assets cannot add bills from this button.
                if (!current.isDebtLoan()) {
                    Context context = getContext();
                    Long id = current.getId();
                    AddBillActivity.start(context, id.longValue());
                }
            }
        });

        bindClick(R.id.moveMoney, new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                AssetAccount current = CreditAssetDetailFragment.this.asset;
                // Only credit assets open the transfer screen, which is given this asset's id.
                if (current.isCredit()) {
                    AddBillActivity.startForTransfer(getContext(), current.getId(),
                            3);
                }
            }
        });

        // The same view is passed as both constructor arguments, and the listener uses only the
        // second.
        View globalAddBtn = fview(R.id.globalAdd);

        billRecyclerView.addOnScrollListener(new CreditAssetScrollListener(globalAddBtn, globalAddBtn));
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // A null item or any item other than the repeat action goes to the base handler, which
        // handles the more menu.
        if (item == null || item.getItemId() != R.id.action_repeat) {
            return super.onMenuItemClick(item);
        }
        RepeatHomeAct.RepeatHomeCompanion companion = RepeatHomeAct.Companion;
        Context context = getContext();
        // Opens the repeat screen and returns false, as the base handler does.
        companion.start(context, 0);
        return false;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared after the view is destroyed, so cached lookups never return views from an old
        // hierarchy.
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

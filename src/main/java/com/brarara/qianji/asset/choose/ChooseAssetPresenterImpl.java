/*
 * Presenter for choosing an asset account. It builds the list from the local database, filtered by
 * the constructor options and sorted by a saved preference. showAssets shows the local data at
 * once, then calls refreshAssetList when the list is empty or the last refresh is over 12 hours
 * old. That refresh saves the server data, rebuilds the list through loadFromLocal and sends it to
 * the view. A broadcast receiver registered in the constructor reloads the list when an account is
 * added, then asks the view to select that new account.
 */
package com.brarara.qianji.asset.choose;

import android.content.Intent;

import com.brarara.qianji.data.db.dbhelper.AssetAccountDbHelper;
import com.brarara.qianji.data.db.dbhelper.AssetGroupDbHelper;
import com.brarara.qianji.data.model.AssetAccount;
import com.brarara.qianji.data.model.AssetGroup;
import com.brarara.qianji.mvp.BasePX;
import com.brarara.qianji.network.api.asset.AssetApi;
import com.brarara.qianji.network.api.asset.AssetListBean;

import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import assetcache.AssetCache;

import assetlist.AssetListData;

import app.base.receiver.BaseActionReceiver;

import app.net.RequestListener;

import chooseasset.AssetTypeView;
import chooseasset.ChooseAssetPresenter;

import currency.CurrencyManager;

import lib.base.core.prefs.PrefUtils;

import com.brarara.qianji.AppHelper;

import com.brarara.qianji.app.account.AccountManager;

import app.ui.dialog.CollectionUtils;

public class ChooseAssetPresenterImpl extends BasePX<AssetTypeView> implements ChooseAssetPresenter {

    /**
     * Account type to keep; -1 keeps every type.
     */
    public int accountType;

    /**
     * Passed to setAccountList to decide whether hidden accounts are listed.
     */
    public boolean showHidden;

    /**
     * Chooses -1 rather than 0 as the option value passed to setAccountList.
     */
    public boolean hasDefaultOption;

    /**
     * Ids of accounts to leave out; null excludes none. It is a raw Set, checked with contains
     * against each account id.
     */
    public Set excludedIds;

    public ChooseAssetPresenterImpl(AssetTypeView assetTypeView, boolean showHidden, int accountType, boolean hasDefaultOption, Set<Long> excludedIds) {
        super(assetTypeView);
        this.accountType = accountType;
        this.showHidden = showHidden;
        this.hasDefaultOption = hasDefaultOption;
        this.excludedIds = excludedIds;
        // Listens for the asset-add action; events are dropped when the view or its context is
        // null.
        registerBroadcast(new BaseActionReceiver() {
            @Override
            public void handleAction(Intent intent) {
                String action = intent.getAction();
                if (ChooseAssetPresenterImpl.this.view == null || ((AssetTypeView) ChooseAssetPresenterImpl.this.view).getContext() == null) {
                    return;
                }
                // The action is handled only when the added account comes in the data extra.
                // showAssets runs first, so the new account is already in the list when the view
                // is asked to select it.
                if (action.equals("com.free2017.broadcast.asset.add") && intent.hasExtra("data")) {
                    AssetAccount assetAccount = (AssetAccount) intent.getParcelableExtra("data");
                    ChooseAssetPresenterImpl.this.showAssets();
                    if (ChooseAssetPresenterImpl.this.view != null) {
                        ((AssetTypeView) ChooseAssetPresenterImpl.this.view).onSelectAssetByAdd(assetAccount);
                    }
                }
            }
        }, "com.free2017.broadcast.asset.add");
    }

    public AssetListData loadFromLocal() {
        // listAll is kept whole for the currency map below, while listNew receives only the
        // accounts that pass the filters.
        List<AssetAccount> listAll = new AssetAccountDbHelper().listAll(AccountManager.getInstance().getLoginUserID(), -1, false, -1);
        // Saved sort preference, default 3: a value of 1 sets sortFlag, 3 groups the list, and any
        // other value does neither.
        int sortType = PrefUtils.getInt("choose_asset_sort2", 3);
        List<AssetAccount> listNew = new ArrayList<>();
        for (AssetAccount assetAccount : listAll) {
            // Debt and loan accounts and their wrappers are never offered. Excluded ids are then
            // dropped and, unless accountType is -1, only matching types are kept. For example,
            // accountType 2 with excludedIds {5} keeps a type-2 account with id 7 but drops the
            // one with id 5.
            if (!assetAccount.isDebtLoan() && !assetAccount.isDebtLoanWrapper()) {
                Set set = this.excludedIds;
                if (set == null || !set.contains(assetAccount.getId())) {
                    int type = this.accountType;
                    if (type != -1) {
                        if (assetAccount.getType() == type) {
                            listNew.add(assetAccount);
                        }
                    } else {
                        listNew.add(assetAccount);
                    }
                }
            }
        }
        boolean groupBySort = false;
        List<AssetGroup> groupList = new AssetGroupDbHelper().listAll(AccountManager.getInstance().getLoginUserID());
        boolean sortFlag = sortType == 1;
        if (sortType == 3) {
            groupBySort = true;
        }
        AssetListData assetListData = new AssetListData(groupBySort);
        // The currency map is built from the unfiltered listAll, so it also covers accounts that
        // were filtered out.
        assetListData.setAccountList(listNew, this.showHidden, false, sortFlag, CurrencyManager.INSTANCE.loadCurrencyMap(listAll), this.hasDefaultOption ? -1 : 0, groupList);
        return assetListData;
    }

    public final void refreshAssetList() {
        // A one-slot array lets the anonymous callback hand the list built in onExecuteRequest
        // over to onFinish; it stays null when the response is not a success.
        final AssetListData[] assetListData = new AssetListData[1];
        addRequest(new AssetApi().list(0, new RequestListener<AssetListBean>() {
            @Override
            public void onExecuteRequest(AssetListBean assetListBean) {
                super.onExecuteRequest(assetListBean);
                // On success the server data is saved and the refresh time is recorded for the
                // 12-hour check in showAssets. Groups are saved, with their own time stamp, only
                // when the response has them.
                if (assetListBean.isSuccess()) {
                    AssetAccountDbHelper assetAccountDbHelper = new AssetAccountDbHelper();
                    assetAccountDbHelper.savePreviewAssetList(AccountManager.getInstance().getLoginUserID(), assetListBean.getData());
                    AppHelper.recordTimeUser("last_refresh_asset_list");
                    List<AssetGroup> groups = assetListBean.getGroups();
                    if (groups != null) {
                        new AssetGroupDbHelper().saveList(groups, true);
                        AppHelper.recordTimeUser("last_update_asset_group");
                    }
                    // The list is rebuilt from the data just written, so the view gets the same
                    // filters and sort as showAssets applies.
                    assetListData[0] = ChooseAssetPresenterImpl.this.loadFromLocal();
                    // AssetCache gets a separate list loaded with 0 as the second argument, not
                    // narrowed by this presenter's filters.
                    List<AssetAccount> listAll = assetAccountDbHelper.listAll(AccountManager.getInstance().getLoginUserID(), 0, false, -1);
                    AssetCache.INSTANCE.replaceAssetList(listAll);
                }
            }

            @Override
            public void onFinish(AssetListBean assetListBean) throws apierror.ApiException, NoSuchAlgorithmException {
                // The second argument is false here, while showAssets passes true for its first
                // local result.
                super.onFinish(assetListBean);
                ((AssetTypeView) ChooseAssetPresenterImpl.this.view).onGetAssets(assetListData[0], false);
            }

            @Override
            public void onError(int code, String message) {
                super.onError(code, message);
                // On error the view receives a null list.
                if (ChooseAssetPresenterImpl.this.view != null) {
                    ((AssetTypeView) ChooseAssetPresenterImpl.this.view).onGetAssets(null, false);
                }
            }
        }));
    }

    @Override
    public void showAssets() {
        // Local data goes to the view before any network call, so the screen fills without waiting
        // for the server.
        AssetListData assetListDataLoadFromLocal = loadFromLocal();
        AssetTypeView v = this.view;
        if (v != null) {
            ((AssetTypeView) v).onGetAssets(assetListDataLoadFromLocal, true);
        }
        // Refresh from the server when nothing is cached or the last refresh is older than 12 hours
        if (CollectionUtils.isEmpty(assetListDataLoadFromLocal.getAssetList()) || AppHelper.timeoutUser("last_refresh_asset_list", 43200000L)) {
            refreshAssetList();
        }
    }
}

/*
 * Lists hidden assets and lets the user act on one. It builds a pull-to-refresh list whose adapter
 * wraps accountList and asks HideAssetPresenter for data. The presenter calls back onGetList with
 * the assets and whether they came from cache, and onHide after hideAsset; a successful onHide
 * reloads the list. A tap opens the asset detail screen, and a long press opens an action sheet
 * whose single option shows a progress dialog and calls presenter.hideAsset. After a non-cached,
 * non-empty load, a tip snackbar appears until the user dismisses it for good with its action.
 */
package com.brarara.qianji.asset.hide;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.snackbar.Snackbar;
import com.brarara.arc.mvp.base.XPresenter;
import com.brarara.qianji.R;
import com.brarara.qianji.asset.detail.AssetDetailAct;
import com.brarara.qianji.asset.model.AssetItemList;
import com.brarara.qianji.asset.model.AssetListItem;
import com.brarara.qianji.data.model.AssetAccount;
import com.brarara.qianji.asset.holder.AssetListAdapter;
import com.brarara.qianji.config.RemoteConfig;
import com.brarara.qianji.ui.fragment.BaseFragment;
import com.brarara.qianji.ui.sheet.ActionSheet;
import com.brarara.qianji.ui.sheet.ActionSheetListener;
import com.brarara.qianji.ui.webview.WebViewActivity;
import com.gartedor.easyandroid.ui.pulltorefresh.BaseRecyclerAdapter;
import com.gartedor.easyandroid.ui.pulltorefresh.DefaultItemClickListener;
import com.gartedor.easyandroid.ui.pulltorefresh.OnPtrListener;
import com.gartedor.easyandroid.ui.pulltorefresh.PtrRecyclerView;
import com.gartedor.free2017.view.sheet.BaseSheetFragment;

import kotlin.jvm.internal.Intrinsics;

import lib.base.core.prefs.PrefUtils;
import app.ui.empty.EmptyItem;
import app.ui.dialog.DialogHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class HideAssetFragment extends BaseFragment implements HideAssetView {

    private PtrRecyclerView listView;

    private HideAssetPresenter presenter;
    /**
     * Stays false until the first refresh, so the first pull passes false to loadList and every
     * later pull passes true.
     */
    private boolean loaded;

    /**
     * Built over the same accountList instance, so refilling accountList and then calling
     * notifyDataSetChanged redraws the list.
     */
    private final AssetListAdapter adapter;
    private final AssetItemList accountList;
    /**
     * Per-id view cache used by _$_findCachedViewById and cleared in onDestroyView, so views from
     * a destroyed hierarchy are not returned.
     */
    private HashMap _$_findViewCache;

    /**
     * Returns the cached view for id p1, or else looks it up in the fragment's root view and
     * caches it. It returns null when the fragment has no view. A null lookup is stored, but the
     * next call looks it up again because a null get counts as a miss.
     */
    public View _$_findCachedViewById(int p1) {
        if (this._$_findViewCache == null) {
            this._$_findViewCache = new HashMap();
        }

        View v1 = (View) this._$_findViewCache.get(Integer.valueOf(p1));
        if (v1 == null) {
            View rootView = this.getView();
            if (rootView == null) {
                return null;
            }


            v1 = rootView.findViewById(p1);
            this._$_findViewCache.put(Integer.valueOf(p1), v1);
        }

        return v1;
    }

    public void _$_clearFindViewByIdCache() {
        if (this._$_findViewCache != null) {
            this._$_findViewCache.clear();
        }
    }

    /**
     * Creates the list model first so that the adapter can wrap that same instance.
     */
    public HideAssetFragment() {
        AssetItemList accountList2 = new AssetItemList();
        accountList = accountList2;
        adapter = new AssetListAdapter(accountList2, false, false, null, false);
    }

    @Override
    public void initViews() {
        SwipeRefreshLayout refreshLayout = (SwipeRefreshLayout) this.fview(R.id.refresh_layout);
        View v0 = this.fview(R.id.recyclerview);
        // Throws IllegalStateException if fview found no recyclerview.
        Intrinsics.checkExpressionValueIsNotNull(v0, "fview(R.id.recyclerview)");
        this.listView = (PtrRecyclerView) v0;
        if (this.listView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("rv");
        }

        ((PtrRecyclerView) v0).bindSwipeRefresh(refreshLayout);

        PtrRecyclerView rv = this.listView;
        if (rv == null) {
            Intrinsics.throwUninitializedPropertyAccessException("rv");
        }

        rv.setLayoutManager((RecyclerView.LayoutManager) new LinearLayoutManager(this.getContext()));
        if (this.listView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("rv");
        }

        ((PtrRecyclerView) v0).setOnPtrListener(new OnPtrListener() {
            public void onLoadMore() {
            }

            // Passes the current loaded flag before setting it, so only the first refresh asks for
            // a load that is not forced from the network.
            public void onRefresh() {
                HideAssetFragment.this.presenter.loadList(HideAssetFragment.this.loaded);
                HideAssetFragment.this.loaded = true;
            }
        });

        // Shown when the list is empty. Tapping it opens the hide-asset guide page whose address
        // comes from RemoteConfig.
        BaseRecyclerAdapter emptyItem = (BaseRecyclerAdapter) this.adapter;
        EmptyItem.Builder builder = new EmptyItem.Builder();
        builder.setTextRes(R.string.view_has_no_hide_asset);
        builder.setClickListener(new View.OnClickListener() {
            public final void onClick(View it) {
                WebViewActivity.start(HideAssetFragment.this.getActivity(), RemoteConfig.getHideAssetGuideUrl(), null);
            }
        });
        emptyItem.setEmptyView(builder.build());

        this.adapter.setOnAdapterItemClickListener(new DefaultItemClickListener() {
            public void onItemClicked(View view, int position) {
                super.onItemClicked(view, position);
                // Converts the adapter position with getPosOfList before indexing accountList.
                // Rows with no item or no account are ignored.
                int pos2 = HideAssetFragment.this.adapter.getPosOfList(position);
                AssetListItem item = (AssetListItem) HideAssetFragment.this.accountList.getItem(pos2);
                if ((item != null ? item.account : null) != null) {
                    AssetDetailAct.start(HideAssetFragment.this.getContext(), item.account, 0);
                }
            }

            public void onItemLongClicked(View view, int position) {
                super.onItemLongClicked(view, position);
                int pos2 = HideAssetFragment.this.adapter.getPosOfList(position);
                AssetListItem item = (AssetListItem) HideAssetFragment.this.accountList.getItem(pos2);
                if ((item != null ? item.account : null) != null) {
                    HideAssetFragment.this.showAssetOptions(item.account);
                }
            }
        });
        if (this.listView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("rv");
        }

        ((PtrRecyclerView) v0).setAdapter((RecyclerView.Adapter) this.adapter);
        // The presenter is created and attached before startRefresh, so the refresh listener that
        // calls presenter.loadList has a presenter to use.
        this.presenter = new HideAssetPresenter(this);
        this.attachPresenter((XPresenter) this.presenter);
        this.accountList.setCanCollapse(false);
        if (this.listView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("rv");
        }

        ((PtrRecyclerView) v0).startRefresh();
    }

    @Override
    public int getLayout() {
        return R.layout.fragment_hide_asset;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        this._$_clearFindViewByIdCache();
    }

    @Override
    public void onGetList(List<? extends AssetAccount> assetAccounts, boolean fromCache) {
        // Only a non-cached result ends the refresh indicator and may show the tip. A cached
        // result just fills the list and leaves the indicator running.
        if (!fromCache) {
            PtrRecyclerView rv = this.listView;
            if (rv == null) {
                Intrinsics.throwUninitializedPropertyAccessException("rv");
            }

            rv.onRefreshComplete();
            if (assetAccounts != null && !assetAccounts.isEmpty()) {
                PtrRecyclerView p1 = this.listView;
                if (p1 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("rv");
                }

                // The tip is posted 300 ms later on the list view, and only when at least one
                // asset came back.
                p1.postDelayed(new Runnable() {
                    public final void run() {
                        HideAssetFragment.this.showUndoSnackbar();
                    }
                }, 300L);
            }
        }

        // A null list keeps the current items. Otherwise accountList is replaced and the adapter
        // redraws.
        if (assetAccounts != null) {
            this.accountList.setAccountList((List) assetAccounts, false, false);
            this.adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onHide(AssetAccount asset, boolean success) {
        Intrinsics.checkParameterIsNotNull(asset, "asset");
        this.dismissDialog();
        if (success) {
            this.presenter.loadList(false);
        }
    }

    /**
     * The sheet has one option, action_show, so position 0 is the only choice. It shows a progress
     * dialog, which onHide later dismisses, and then passes the asset to presenter.hideAsset.
     */
    private final void showAssetOptions(final AssetAccount asset) {
        ArrayList options = new ArrayList();
        options.add(Integer.valueOf(R.string.action_show));
        ActionSheet sheet = new ActionSheet(null, options, null, null, (ActionSheetListener) new ActionSheetListener() {
            @Override
            public void onItemClick(BaseSheetFragment baseSheetFragment, View view, CharSequence text, int position) {
                Intrinsics.checkParameterIsNotNull(baseSheetFragment, "sheet");
                Intrinsics.checkParameterIsNotNull(view, "view");
                baseSheetFragment.dismiss();
                if (position == 0) {
                    DialogHelper dialogHelper = DialogHelper.INSTANCE;
                    Context context = HideAssetFragment.this.getContext();
                    // getContext is null when the fragment is detached, and throwNpe then throws
                    // before any dialog is built.
                    if (context == null) {
                        Intrinsics.throwNpe();
                    }

                    Intrinsics.checkExpressionValueIsNotNull(context, "context!!");
                    HideAssetFragment.this.showDialog(dialogHelper.buildSimpleProgressDialog(context));
                    HideAssetFragment.this.presenter.hideAsset(asset);
                }
            }
        }, null, 32, null);
        sheet.show(this.getChildFragmentManager(), "asset_option_sheet");
    }

    /**
     * Shown only while show_asset_hide_undo4 is true, which is its default. Duration -2 is
     * Snackbar.LENGTH_INDEFINITE, so the snackbar stays until its action is tapped, and that tap
     * clears the preference through UndoClickListener.
     */
    private final void showUndoSnackbar() {
        if (!PrefUtils.getBoolean("show_asset_hide_undo4", true)) {
            return;
        }

        Snackbar snackbar = Snackbar.make((View) this.rootView, R.string.view_has_hide_asset_tip, -2);
        snackbar.setAction(R.string.got, UndoClickListener.INSTANCE);

        snackbar.show();
    }
}

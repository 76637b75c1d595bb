/*
 * Shows the account list in a pull-to-refresh list and routes taps on it. The first row is a
 * header, an add row opens a bottom sheet of asset types, and any other row with an account opens
 * that account's detail screen. The presenter starts a load through startLoad, which records
 * whether a local-database result is expected and begins the refresh that calls loadAssets.
 * Results come back through onGetAssetsFromDB or onGetAssetsFromApi, and both feed showAccounts,
 * which builds the adapter when the first data arrives. The list fields are set in initViews, so
 * the other methods depend on it having run.
 */
package com.brarara.qianji.asset.account.mvp;

import android.app.Dialog;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;

import com.brarara.qianji.R;
import com.brarara.qianji.asset.account.adapter.AssetAccountAdapter;
import com.brarara.qianji.asset.detail.AssetDetailAct;
import com.brarara.qianji.asset.model.AssetAccountList;
import com.brarara.qianji.asset.model.AssetListItem;
import com.brarara.qianji.asset.model.AssetType;
import com.brarara.qianji.asset.submit.mvp.AssetTypeContract;
import com.brarara.qianji.asset.submit.mvp.AssetTypePresenterImpl;
import com.brarara.qianji.asset.submit.mvp.AssetTypeViewImpl;
import com.brarara.qianji.asset.submit.mvp.SubmitAssetActivity;
import com.brarara.qianji.data.model.AssetAccount;
import com.brarara.qianji.mvp.BaseV;
import com.gartedor.easyandroid.ui.pulltorefresh.OnItemClickListener;
import com.gartedor.easyandroid.ui.pulltorefresh.OnPtrListener;
import com.gartedor.easyandroid.ui.pulltorefresh.PtrRecyclerView;

import java.util.List;

/**
 * 账户首页的View
 */

public class AssetPreviewViewImpl extends BaseV<AssetPreviewContract.Presenter> implements AssetPreviewContract.View {

    private AssetAccountAdapter adapter;
    private PtrRecyclerView recyclerView;

    /**
     * True while a refresh started for a local-database load is pending. It is passed to
     * loadAssets, and it makes onGetAssetsFromDB end the refresh indicator, which then clears it.
     */
    private boolean refreshPending = false;

    /**
     * The single model the adapter reads. New data replaces its contents rather than the object,
     * so the adapter always sees this same instance.
     */
    private AssetAccountList accountList = new AssetAccountList();

    /**
     * On the first call, builds the adapter around accountList, attaches it to the list and
     * installs the tap handler. Later calls only swap in the data and redraw every row.
     */
    private void showAccounts(List<AssetAccount> list) {
        if (adapter == null) {
            adapter = new AssetAccountAdapter(accountList);

            accountList.setAccountList(list);
            recyclerView.setAdapter(adapter);
            adapter.setOnAdapterItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClicked(View view, int position) {
                    // position 0 is the header
                    if (position == 0) {
                    } else {
                        if (adapter.isAddItem(position)) {
                            showAssetTypeSheet();
                        } else {
                            // Adapter positions count the header, so getPosOfList turns the row
                            // position into an index into accountList. Rows that have no account
                            // ignore the tap.
                            AssetListItem listItem = accountList.getItem(adapter.getPosOfList(position));
                            if (listItem.account != null) {
                                AssetDetailAct.start(getContext(), listItem.account);
                            }
                        }
                    }
                }

                @Override
                public void onItemLongClicked(View view, int position) {

                }
            });

        } else {
            accountList.setAccountList(list);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * The asset type sheet and its view are created on the first add tap and reused after that.
     */
    private Dialog dialog;
    AssetTypeContract.View assetTypeView;

    /**
     * The first call inflates the sheet, pairs a new AssetTypeViewImpl with a new presenter, and
     * calls onShow after the dialog is shown. Later calls only show the same dialog again, so
     * onShow and init are not repeated.
     */
    private void showAssetTypeSheet() {
        if (dialog != null) {
            dialog.show();
        } else {
            View root = LayoutInflater.from(getContext()).inflate(R.layout.bottom_sheet_asset_type, null);

            AssetTypePresenterImpl presenter = new AssetTypePresenterImpl();
            assetTypeView = new AssetTypeViewImpl();
            assetTypeView.setOnAssetChooseListener(new AssetTypeContract.OnAssetTypeChooseListener() {
                @Override
                public void onChoosed(AssetType type) {
                    SubmitAssetActivity.startAdd(getContext(), type);
                    // The dialog field is assigned before the sheet is shown, so it is already set
                    // by the time a choice can fire.
                    dialog.dismiss();
                }
            });

            assetTypeView.setPresenter(presenter);
            assetTypeView.init(root);

            dialog = new BottomSheetDialog(getContext());
            dialog.setContentView(root);
            dialog.show();
            assetTypeView.onShow();
        }
    }

    @Override
    protected void initViews() {
        SwipeRefreshLayout swipeRefreshLayout = findView(R.id.swipe_refresh_layout);
        recyclerView = findView(R.id.recyclerview);

        recyclerView.bindSwipeRefresh(swipeRefreshLayout);
        recyclerView.setOnPtrListener(new OnPtrListener() {
            @Override
            public void onLoadMore() {

            }

            @Override
            public void onRefresh() {
                // Passes the flag last set by startLoad. It is false once onGetAssetsFromDB has
                // handled a pending database load.
                presenter.loadAssets(refreshPending);
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));

    }

    @Override
    public void onGetAssetsFromApi(boolean removeAll, List<AssetAccount> list) {
        // When removeAll is false, the shown list stays as it is and only the refresh indicator
        // stops.
        if (removeAll) {
            showAccounts(list);
        }
        recyclerView.onRefreshComplete();
    }

    @Override
    public void onGetAssetsFromDB(List<AssetAccount> list) {
        showAccounts(list);
        // This ends only refreshes that startLoad began with loadFromLocalDB true. Other refreshes
        // end in onGetAssetsFromApi.
        if (refreshPending) {
            recyclerView.onRefreshComplete();
            refreshPending = false;
        }
    }

    @Override
    public void refreshHeaderImage() {
        // Row 0 is the header. This needs data to have been shown already, because the adapter is
        // only created in showAccounts.
        adapter.notifyItemChanged(0);
    }

    @Override
    public void scrollToTop() {
        recyclerView.smoothScrollToPosition(0);
    }

    @Override
    public void startLoad(boolean loadFromLocalDB) {
        // Stored before startRefresh so that the refresh it begins sees the new value when
        // onRefresh calls loadAssets.
        refreshPending = loadFromLocalDB;

        recyclerView.startRefresh();
    }

}

/*
 * Presents asset accounts in a bottom sheet for the user to pick one. The sheet is created on the
 * first show call with the view's root as content and is reused afterwards, and hide dismisses it
 * only while it is visible. Each onGetAssets call loads the accounts into a shared list model,
 * builds a fresh adapter with an empty-list row and a click handler, and sets it on the recycler
 * view.
 */
package com.brarara.qianji.asset.submit.mvp;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.brarara.qianji.R;
import com.brarara.qianji.asset.account.adapter.AssetAccountAdapter;
import com.brarara.qianji.asset.model.AssetAccountList;
import com.brarara.qianji.asset.model.AssetListItem;
import com.brarara.qianji.common.adapter.EmptyViewBuilder;
import com.brarara.qianji.data.model.AssetAccount;
import com.brarara.qianji.mvp.BaseV;
import com.gartedor.easyandroid.ui.pulltorefresh.OnItemClickListener;
import app.ui.dialog.ViewAnimUtils;

import java.util.List;

public class ChooseAssetViewImpl extends BaseV<ChooseAssetContract.Presenter>
        implements ChooseAssetContract.View {

    private BottomSheetDialog bottomSheetDialog;

    private RecyclerView recyclerView;

    private AssetAccountAdapter adapter;

    /**
     * Holds the rows the adapter displays. Click positions are looked up here, so it must stay in
     * step with the adapter.
     */
    AssetAccountList assetAccounts = new AssetAccountList();

    private ChooseAssetContract.OnAssetAccountChooseListener chooseListener;

    @Override
    protected void initViews() {
        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
    }

    @Override
    public void setOnChooseAssetListener(ChooseAssetContract.OnAssetAccountChooseListener listener) {
        this.chooseListener = listener;
    }

    @Override
    public void show() {
        // The dialog is created once, so the root view is set as content only one time and later
        // calls reuse the same dialog.
        if (bottomSheetDialog == null) {
            bottomSheetDialog = new BottomSheetDialog(getContext());
            bottomSheetDialog.setContentView(rootView);
        }
        bottomSheetDialog.show();
    }

    @Override
    public void hide() {
        // Does nothing if the dialog was never created or is already dismissed.
        if (bottomSheetDialog != null && bottomSheetDialog.isShowing()) {
            bottomSheetDialog.dismiss();
        }
    }

    @Override
    public void onGetAssets(List<AssetAccount> assets) {
        assetAccounts.setAccountList(assets);
        // A new adapter replaces the previous one on every call, so the click listener below is
        // attached again each time.
        adapter = new AssetAccountAdapter(assetAccounts, false, false);
        adapter.setEmptyBuilder(new EmptyViewBuilder() {
            @Override
            public View getItemView(ViewGroup viewGroup, int i) {
                return ViewAnimUtils.inflateForHolder(viewGroup, R.layout.listitem_empty_asset_list);
            }

            @Override
            public void onBindItemView(View view) {

            }
        });
        recyclerView.setAdapter(adapter);
        adapter.setOnAdapterItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClicked(View view, int position) {
                AssetListItem item = assetAccounts.getItem(position);
                // Rows without an account are ignored, as are clicks made before a choose listener
                // is set.
                if (item.account != null && chooseListener != null) {
                    chooseListener.onChooseAsset(item.account);
                }
            }

            @Override
            public void onItemLongClicked(View view, int position) {

            }
        });
    }

}

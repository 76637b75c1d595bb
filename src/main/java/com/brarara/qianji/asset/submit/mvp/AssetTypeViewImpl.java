/*
 * Shows asset types in a vertical list and passes the chosen type to a listener. Setting up the
 * views asks the presenter to load cached types and, only if it reports that a refresh is needed,
 * to start one. Results arrive through onGetList, which refills the same list object the adapter
 * was built on.
 */
package com.brarara.qianji.asset.submit.mvp;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;

import com.brarara.qianji.R;
import com.brarara.qianji.asset.account.adapter.AssetTypeAdapter;
import com.brarara.qianji.asset.model.AssetTypeItem;
import com.brarara.qianji.mvp.BaseV;
import com.gartedor.easyandroid.ui.pulltorefresh.OnItemClickListener;

import java.util.ArrayList;
import java.util.List;

public class AssetTypeViewImpl extends BaseV<AssetTypeContract.Presenter>
        implements AssetTypeContract.View {

    private RecyclerView recyclerView;
    private AssetTypeAdapter adapter;

    private AssetTypeContract.OnAssetTypeChooseListener chooseListener;

    /**
     * Given to the adapter at construction. It is refilled in place rather than replaced, so the
     * adapter keeps working on the same list object.
     */
    private List<AssetTypeItem> assetTypes = new ArrayList<>();

    @Override
    protected void initViews() {
        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        adapter = new AssetTypeAdapter(assetTypes);
        adapter.setOnAdapterItemClickListener(itemClickListener);
        adapter.setEmptyBuilder(null);
        recyclerView.setAdapter(adapter);

        // Without a presenter nothing is loaded, and the list stays empty until onGetList is
        // called.
        if (presenter != null) {
            presenter.loadCacheTypes();
            if (presenter.needRefresh()) {
                presenter.startRefresh();
            }
        }

    }

    @Override
    public void setOnAssetChooseListener(AssetTypeContract.OnAssetTypeChooseListener onAssetChooseListener) {
        this.chooseListener = onAssetChooseListener;
    }

    @Override
    public void onGetList(List<AssetTypeItem> list) {
        // A null list leaves the current rows unchanged, while an empty list clears them.
        if (list != null) {
            assetTypes.clear();
            assetTypes.addAll(list);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onShow() {
        if (recyclerView != null) {
            recyclerView.scrollToPosition(0);
        }
    }

    private OnItemClickListener itemClickListener = new OnItemClickListener() {
        @Override
        public void onItemClicked(View view, int position) {
            // Rows without a type are ignored, as are clicks made before a choose listener is set.
            AssetTypeItem item = assetTypes.get(position);
            if (item.type != null && chooseListener != null) {
                chooseListener.onChoosed(item.type);
            }
        }

        @Override
        public void onItemLongClicked(View view, int position) {

        }
    };

}

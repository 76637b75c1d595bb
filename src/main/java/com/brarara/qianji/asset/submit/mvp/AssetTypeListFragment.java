/*
 * Shows a sheet listing asset type entries and reports the type the user taps to an optional
 * AssetTypeChooseListener. A presenter is created with this fragment as its view and is tied to
 * the fragment lifecycle. It calls onStartLoading when a load begins and onGetList with each
 * result. The loading layout moves between three states: a progress state, a retry state when the
 * server returns nothing, and hidden once entries are shown. A retry tap asks the presenter to
 * refresh again.
 */
package com.brarara.qianji.asset.submit.mvp;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.dialog.CollectionUtils;
import app.ui.dialog.ViewAnimUtils;

import com.brarara.qianji.R;
import com.brarara.qianji.asset.holder.AssetTypeAdapter;
import com.brarara.qianji.asset.model.AssetTypeEntry;
import com.brarara.qianji.ui.view.CommonLoadingLayout;
import com.gartedor.easyandroid.ui.pulltorefresh.DefaultItemClickListener;
import com.gartedor.free2017.view.sheet.BaseSheetFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class AssetTypeListFragment extends BaseSheetFragment implements AssetTypeView {
    private AssetTypeAdapter adapter;
    private HashMap<Integer, View> viewCache;
    private CommonLoadingLayout loadingLayout;
    private AssetTypeChooseListener listener;
    private RecyclerView recyclerView;
    /**
     * Backing list that the adapter is built on; onGetList clears and refills this same instance,
     * so the adapter keeps a valid reference.
     */
    private final ArrayList<AssetTypeEntry> items = new ArrayList<>();
    /**
     * Built during construction with this fragment as its view, so it exists before initViews
     * registers it and starts the first refresh.
     */
    private final AssetTypePresenter presenter = new AssetTypePresenterImpl(this);
    private final DefaultItemClickListener itemClickListener = new DefaultItemClickListener() {
        @Override
        public void onItemClicked(View view, int position) {
            // The adapter position indexes straight into items, which holds exactly what the
            // adapter was given.
            AssetTypeEntry assetTypeEntry = AssetTypeListFragment.this.items.get(position);
            // Entries without a type are not choosable and are ignored.
            if (assetTypeEntry.type == null) {
                return;
            }
            // With no listener set, the tap is dropped.
            if (AssetTypeListFragment.this.getListener() != null) {
                AssetTypeChooseListener listener = AssetTypeListFragment.this.getListener();
                listener.onChoosed(assetTypeEntry.type);
            }
        }
    };

    public AssetTypeChooseListener getListener() {
        return this.listener;
    }

    public void setListener(AssetTypeChooseListener assetTypeChooseListener) {
        this.listener = assetTypeChooseListener;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_asset_type_list;
    }

    @Override
    protected void initViews() {
        super.initViews();
        this.recyclerView = fview(R.id.fragment_recyclerview);
        RecyclerView recyclerView = this.recyclerView;
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        this.adapter = new AssetTypeAdapter(this.items);
        AssetTypeAdapter assetTypeAdapter = this.adapter;
        assetTypeAdapter.setOnAdapterItemClickListener(this.itemClickListener);
        AssetTypeAdapter assetTypeAdapter2 = this.adapter;
        assetTypeAdapter2.setEmptyView(null);
        RecyclerView recyclerView2 = this.recyclerView;
        AssetTypeAdapter assetTypeAdapter3 = this.adapter;
        recyclerView2.setAdapter(assetTypeAdapter3);
        this.loadingLayout = fview(R.id.common_loading_layout);
        CommonLoadingLayout commonLoadingLayout = this.loadingLayout;
        // The loading layout may be absent from the layout; every use of it is null-checked or
        // goes through ViewAnimUtils.
        if (commonLoadingLayout != null) {
            commonLoadingLayout.setCallBack(new CommonLoadingLayout.RetryCallback() {
                @Override
                public final void startRetry() {
                    AssetTypeListFragment.this.presenter.startRefresh(true);
                }
            });
        }
        // The presenter is added as a lifecycle observer before the first refresh. That first
        // refresh passes false, while the retry callback passes true.
        getLifecycle().addObserver(this.presenter);
        this.presenter.startRefresh(false);
    }

    @Override
    public void onGetList(List<AssetTypeEntry> list, boolean fromServer) {
        if (CollectionUtils.isEmpty(list)) {
            if (fromServer) {
                setLoadingVisible(false);
                return;
            }
            return;
        }
        // The list is replaced in place rather than reassigned, so the adapter sees the new
        // entries after notifyDataSetChanged.
        this.items.clear();
        ArrayList<AssetTypeEntry> arrayList = this.items;
        arrayList.addAll(list);
        AssetTypeAdapter assetTypeAdapter = this.adapter;
        assetTypeAdapter.notifyDataSetChanged();
        setLoadingVisible(true);
    }

    @Override
    public void onStartLoading() {
        // Shows the loading layout in its in-progress state; setLoadingVisible later hides it or
        // switches it to retry.
        ViewAnimUtils.showView(this.loadingLayout);
        CommonLoadingLayout commonLoadingLayout = this.loadingLayout;
        if (commonLoadingLayout != null) {
            commonLoadingLayout.onLoading();
        }
    }

    // true hides the loading layout, false shows it in retry state
    private final void setLoadingVisible(boolean z) {
        if (z) {
            ViewAnimUtils.goneView(this.loadingLayout);
            return;
        }
        ViewAnimUtils.showView(this.loadingLayout);
        CommonLoadingLayout commonLoadingLayout = this.loadingLayout;
        if (commonLoadingLayout != null) {
            commonLoadingLayout.onRetry();
        }
    }

    @Override
    public void _$_clearFindViewByIdCache() {
        // Emptying the cache drops references to views from a destroyed hierarchy.
        HashMap<Integer, View> hashMap = this.viewCache;
        if (hashMap != null) {
            hashMap.clear();
        }
    }

    @Override
    public View _$_findCachedViewById(int i) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap<>();
        }
        View view = this.viewCache.get(i);
        if (view == null) {
            View view2 = getView();
            if (view2 == null) {
                return null;
            }
            view = view2.findViewById(i);
            this.viewCache.put(i, view);
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        // The cache is cleared after the view hierarchy goes, so later lookups search the new
        // hierarchy.
        super.onDestroyView();
        _$_clearFindViewByIdCache();
    }
}

/*
 * Shows a bottom-sheet grid of asset types loaded through an AssetTypePresenter and hands the
 * picked type to an AssetTypeSheetListener. initViews wires the grid, the adapter, the loading
 * layout and the cancel button. It then ties the presenter to the sheet's lifecycle and asks it
 * for a first refresh with false. The presenter answers through onStartLoading and onGetList. The
 * single items list is shared by the adapter, the span lookup and the click handler, so a position
 * names the same item in all three. Retrying from the loading layout repeats the refresh with
 * true.
 */
package com.brarara.qianji.asset.submit.mvp;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.dialog.ViewAnimUtils;

import com.brarara.qianji.R;
import com.brarara.qianji.ui.view.CommonLoadingLayout;

import hc.AssetTypeItem;

import hl.BottomSheetDialog2;

import java.util.ArrayList;
import java.util.List;

import com.gartedor.easyandroid.ui.pulltorefresh.OnItemClickListener;

import kotlin.jvm.internal.Intrinsics;

import xb.AssetTypeAdapter;

import app.ui.dialog.CollectionUtils;

public final class AssetTypeSheet extends BottomSheetDialog2 implements AssetTypeView {
    public AssetTypeAdapter adapter;
    public AssetTypeSheetListener listener;
    public CommonLoadingLayout loadingLayout;
    public RecyclerView recyclerView;
    /**
     * Built in a field initializer with this sheet as its view, so it exists before initViews. It
     * is registered and started only at the end of initViews.
     */
    public final AssetTypePresenter presenter = new AssetTypePresenterImpl(this);
    /**
     * Number of grid columns. A group item spans all four, and every other item takes one.
     */
    public final int spanCount = 4;
    /**
     * Filled in place by onGetList and never reassigned, because the adapter was created over this
     * exact list object.
     */
    public final ArrayList<AssetTypeItem> items = new ArrayList<>();
    /**
     * Looks the clicked position up in items. An item whose type is null, or a click made while no
     * listener is set, produces no callback.
     */
    public final OnItemClickListener itemClickListener = new OnItemClickListener() {
        @Override // uk.OnItemClickListener
        public void onItemClicked(View view, int position) {
            AssetTypeItem assetTypeItem = AssetTypeSheet.this.items.get(position);
            Intrinsics.checkNotNullExpressionValue(assetTypeItem, "get(...)");
            AssetTypeItem assetTypeItem2 = assetTypeItem;
            if (assetTypeItem2.type == null || AssetTypeSheet.this.getListener() == null) {
                return;
            }
            AssetTypeSheetListener listener = AssetTypeSheet.this.getListener();
            Intrinsics.checkNotNull(listener);
            listener.onChoosed(assetTypeItem2.type);
        }
    };

    public AssetTypeSheet(Context context) {
        super(context, null, 0, false, 14, null);
        Intrinsics.checkNotNullParameter(context, "context");
    }

    /**
     * Retry path from the loading layout. It refreshes with true, unlike the false used when the
     * views are first set up.
     */
    public static final void initViews$lambda$1(AssetTypeSheet assetTypeSheet) {
        Intrinsics.checkNotNullParameter(assetTypeSheet, "this$0");
        assetTypeSheet.presenter.startRefresh(true);
    }

    public static final void initViews$lambda$2(AssetTypeSheet assetTypeSheet, View view) {
        Intrinsics.checkNotNullParameter(assetTypeSheet, "this$0");
        assetTypeSheet.dismiss();
    }

    /**
     * When loaded is true the loading layout is hidden. Otherwise it is shown and onRetry is
     * called on it. The layout may be absent from the inflated view, hence the null checks.
     */
    public final void updateLoadingView(boolean loaded) {
        if (loaded) {
            ViewAnimUtils.goneView(this.loadingLayout);
            return;
        }
        ViewAnimUtils.showView(this.loadingLayout);
        CommonLoadingLayout commonLoadingLayout = this.loadingLayout;
        if (commonLoadingLayout != null) {
            commonLoadingLayout.onRetry();
        }
    }

    @Override // hl.BottomSheetDialog2
    public int getLayoutResId() {
        return R.layout.dlg_assets_type;
    }

    public AssetTypeSheetListener getListener() {
        return this.listener;
    }

    /**
     * An empty or null list from the cache is ignored, so the loading view stays up until the
     * server answers. An empty server answer switches the layout to its retry state. A non-empty
     * list replaces items wholesale, refreshes the adapter and hides the loading view.
     */
    @Override // com.brarara.qianji.asset.submit.mvp.AssetTypeView
    public void onGetList(List<AssetTypeItem> list, boolean fromServer) {
        if (CollectionUtils.isEmpty(list)) {
            if (fromServer) {
                updateLoadingView(false);
                return;
            }
            return;
        }
        this.items.clear();
        ArrayList<AssetTypeItem> arrayList = this.items;
        Intrinsics.checkNotNull(list);
        arrayList.addAll(list);
        AssetTypeAdapter assetTypeAdapter = this.adapter;
        if (assetTypeAdapter == null) {
            // Throws if initViews has not created the adapter yet, so this callback must not
            // arrive before initViews.
            Intrinsics.throwUninitializedPropertyAccessException("adapter");
            assetTypeAdapter = null;
        }
        assetTypeAdapter.notifyDataSetChanged();
        updateLoadingView(true);
    }

    @Override // com.brarara.qianji.asset.submit.mvp.AssetTypeView
    public void onStartLoading() {
        // Shows the loading layout and puts it into its loading state. It is skipped when the
        // layout was not found.
        ViewAnimUtils.showView(this.loadingLayout);
        CommonLoadingLayout commonLoadingLayout = this.loadingLayout;
        if (commonLoadingLayout != null) {
            commonLoadingLayout.onLoading();
        }
    }

    @Override // hl.BottomSheetDialog2
    public void initViews() {
        super.initViews();
        this.recyclerView = (RecyclerView) findView(R.id.recyclerview);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), this.spanCount);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override // androidx.recyclerview.widget.GridLayoutManager.SpanSizeLookup
            public int getSpanSize(int position) {
                // Indexes the same items list the adapter shows, so span sizes stay in step with
                // the adapter's positions.
                AssetTypeItem assetTypeItem = AssetTypeSheet.this.items.get(position);
                Intrinsics.checkNotNullExpressionValue(assetTypeItem, "get(...)");
                // group headers take the whole row
                return assetTypeItem.isGroup() ? AssetTypeSheet.this.spanCount : 1;
            }
        });
        RecyclerView recyclerView = this.recyclerView;
        Intrinsics.checkNotNull(recyclerView);
        recyclerView.setLayoutManager(gridLayoutManager);
        this.adapter = new AssetTypeAdapter(this.items);
        this.adapter.setOnAdapterItemClickListener(this.itemClickListener);
        AssetTypeAdapter assetTypeAdapter2 = null;
        AssetTypeAdapter assetTypeAdapter3 = this.adapter;
        if (assetTypeAdapter3 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("adapter");
            assetTypeAdapter3 = null;
        }
        assetTypeAdapter3.setEmptyView(null);
        RecyclerView recyclerView2 = this.recyclerView;
        Intrinsics.checkNotNull(recyclerView2);
        AssetTypeAdapter assetTypeAdapter4 = this.adapter;
        if (assetTypeAdapter4 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("adapter");
        } else {
            assetTypeAdapter2 = assetTypeAdapter4;
        }
        recyclerView2.setAdapter(assetTypeAdapter2);
        // The retry callback is attached only when the layout exists in this sheet's view.
        CommonLoadingLayout commonLoadingLayout = (CommonLoadingLayout) findView(R.id.loadinglayout);
        this.loadingLayout = commonLoadingLayout;
        if (commonLoadingLayout != null) {
            commonLoadingLayout.setCallBack(new CommonLoadingLayout.CallBack() {
                @Override // com.brarara.qianji.ui.view.CommonLoadingLayout.CallBack
                public final void retryLoad() {
                    AssetTypeSheet.initViews$lambda$1(AssetTypeSheet.this);
                }
            });
        }
        findView(R.id.view_cancel).setOnClickListener(view -> initViews$lambda$2(this, view));
        // Ties the presenter to this sheet's lifecycle, then asks for data with false so that no
        // reload is forced.
        getLifecycle().addObserver(this.presenter);
        this.presenter.startRefresh(false);
    }

    public void setListener(AssetTypeSheetListener assetTypeSheetListener) {
        this.listener = assetTypeSheetListener;
    }
}

/*
 * Shows a bottom sheet that lists asset accounts to pick from, plus a button that opens an
 * asset-type sheet to start adding a new account. Callers configure it through setConfigs,
 * setTitle and setOnChooseAssetListener before its views are built, because initViews reads those
 * values only once. initViews creates a ChooseAssetPresenterImpl from this fragment, configFlag
 * and filterType, registers it on the fragment lifecycle and asks it for assets. The list is drawn
 * only when onGetAssets is later called. Both a pick from the list and an account passed to
 * onSelectAssetByAdd go to the AssetChooseListener, with this fragment as the sheet.
 */
package com.brarara.qianji.asset.submit.mvp;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.dialog.ViewAnimUtils;

import com.brarara.arc.mvp.base.XView;
import com.brarara.qianji.R;
import com.brarara.qianji.asset.model.AssetItemList;
import com.brarara.qianji.asset.model.AssetListItem;
import com.brarara.qianji.asset.model.AssetType;
import com.brarara.qianji.data.model.AssetAccount;
import com.brarara.qianji.helper.ClickFeedback;
import com.brarara.qianji.asset.holder.AssetListAdapter;
import com.gartedor.easyandroid.ui.pulltorefresh.DefaultItemClickListener;
import com.gartedor.free2017.view.sheet.BaseSheetFragment;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.util.HashMap;
import java.util.List;

public class ChooseAssetFragment extends BaseSheetFragment implements XView, ChooseAssetView {
    private RecyclerView rv;
    private AssetListAdapter adapter;

    /**
     * Backing model for the adapter. It is created once per fragment, refilled by every
     * onGetAssets call, and read by the item click handler.
     */
    private final AssetItemList assetList;

    /**
     * Passed unchanged to the presenter. The no-argument constructor sets it to -1.
     */
    private final int filterType;

    private ChooseAssetPresenter presenter;

    /**
     * Copied into the presenter only when initViews runs, so a later setConfigs call does not
     * reach a presenter that already exists.
     */
    private boolean configFlag;

    /**
     * String resource for the toolbar title. The value 0 leaves the layout's own title in place.
     */
    private int titleRes;
    private AssetChooseListener onChooseAssetListener;
    /**
     * Lazily created map from view id to View, used by _$_findCachedViewById and emptied in
     * onDestroyView.
     */
    private HashMap findViewCache;

    public ChooseAssetFragment() {
        // Mask 1 has bit 0 set, so the 0 passed here is discarded and filterType becomes -1.
        this(0, 1, null);
    }

    public ChooseAssetFragment(int filterType) {
        this.filterType = filterType;
        this.assetList = new AssetItemList(false);
    }

    /**
     * Opens an AssetTypeListFragment. Choosing a type launches SubmitAssetActivity in add mode for
     * that type and then dismisses the type sheet. The sheet is dismissed even when there is no
     * context to launch from.
     */
    private final void showAssetTypeSheet() {
        final AssetTypeListFragment sheet = new AssetTypeListFragment();
        sheet.setListener(new AssetTypeChooseListener() {
            @Override
            public final void onChoosed(AssetType type) {
                if (ChooseAssetFragment.this.getContext() != null) {
                    SubmitAssetActivity.startAdd(ChooseAssetFragment.this.getContext(), type);
                }
                sheet.dismiss();
            }
        });
        FragmentManager fragmentManager = getFragmentManager();
        if (fragmentManager != null) {
            sheet.show(fragmentManager, "asset_type_sheet");
        } else {
            // Without a fragment manager the type sheet cannot be shown, and a
            // NullPointerException is thrown instead.
            Intrinsics.throwNpe();
            throw null;
        }
    }

    /**
     * Gives the item click handler the current adapter. It throws an uninitialized-property
     * exception if onGetAssets has not yet created one.
     */
    public static final AssetListAdapter access$getAdapter$p(ChooseAssetFragment chooseAssetFragment) {
        AssetListAdapter assetListAdapter = chooseAssetFragment.adapter;
        if (assetListAdapter != null) {
            return assetListAdapter;
        }
        Intrinsics.throwUninitializedPropertyAccessException("adapter");
        throw null;
    }

    public static final void access$setAdapter$p(ChooseAssetFragment chooseAssetFragment, AssetListAdapter assetListAdapter) {
        chooseAssetFragment.adapter = assetListAdapter;
    }

    public AssetChooseListener getOnChooseAssetListener() {
        return this.onChooseAssetListener;
    }

    /**
     * Every required field is checked below, and a null one throws an uninitialized-property
     * exception. For example, the layout must contain choose_asset_rv.
     */
    @Override
    protected void initViews() {
        super.initViews();
        this.rv = fview(R.id.choose_asset_rv);
        RecyclerView recyclerView = this.rv;
        if (recyclerView != null) {
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
            fview(R.id.choose_asset_add_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    ChooseAssetFragment.this.showAssetTypeSheet();
                }
            });
            if (this.titleRes != 0) {
                ((TextView) fview(R.id.tv_toolbar_title)).setText(this.titleRes);
            }
            // The presenter takes the values of configFlag and filterType as they are at this
            // moment. It is added as a lifecycle observer before showAssetsWithoutLoan is called,
            // so it is already observing when the request starts.
            this.presenter = new ChooseAssetPresenterImpl(this, this.configFlag, this.filterType);
            Lifecycle lifecycle = getLifecycle();
            ChooseAssetPresenter chooseAssetPresenter = this.presenter;
            if (chooseAssetPresenter != null) {
                lifecycle.addObserver(chooseAssetPresenter);
                ChooseAssetPresenter chooseAssetPresenter2 = this.presenter;
                if (chooseAssetPresenter2 != null) {
                    chooseAssetPresenter2.showAssetsWithoutLoan();
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("presenter");
                    throw null;
                }
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("presenter");
                throw null;
            }
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("rv");
            throw null;
        }
    }

    /**
     * Does nothing when list is null and allowEmpty is false, which leaves the progress indicator
     * visible. Otherwise it refills assetList and builds a fresh adapter, replacing any earlier
     * adapter together with its empty view and click listener.
     */
    @Override
    public void onGetAssets(List<AssetAccount> list, boolean listFlag, boolean allowEmpty) {
        if (list != null || allowEmpty) {
            this.assetList.setAccountList(list, listFlag, false, true);
            this.adapter = new AssetListAdapter(this.assetList, true, false, null, false);
            AssetListAdapter assetListAdapter = this.adapter;
            if (assetListAdapter != null) {
                assetListAdapter.setEmptyView(new EmptyAssetView());
                RecyclerView recyclerView = this.rv;
                if (recyclerView != null) {
                    AssetListAdapter assetListAdapter2 = this.adapter;
                    if (assetListAdapter2 != null) {
                        recyclerView.setAdapter(assetListAdapter2);
                        AssetListAdapter assetListAdapter3 = this.adapter;
                        if (assetListAdapter3 != null) {
                            assetListAdapter3.setOnAdapterItemClickListener(new DefaultItemClickListener() {
                                @Override
                                public void onItemClicked(View view, int position) {
                                    // Adapter positions can differ from list positions, so the
                                    // position is mapped first. A mapped index at or past the
                                    // count is ignored; for example, index 5 in a 5-item list is
                                    // ignored.
                                    int posOfList = ChooseAssetFragment.access$getAdapter$p(ChooseAssetFragment.this).getPosOfList(position);
                                    if (posOfList >= ChooseAssetFragment.this.assetList.getCount()) {
                                        return;
                                    }
                                    AssetListItem item = ChooseAssetFragment.this.assetList.getItem(posOfList);
                                    // Only null-placeholder items and items that carry an account
                                    // count as picks. For a null item the listener receives
                                    // item.account, so it can receive a null account.
                                    if (item != null && (item.isNullItem() || item.account != null)) {
                                        // The click sound plays even when no listener is set.
                                        ClickFeedback.INSTANCE.playSwitch();
                                        if (ChooseAssetFragment.this.getOnChooseAssetListener() != null) {
                                            AssetChooseListener onChooseAssetListener = ChooseAssetFragment.this.getOnChooseAssetListener();
                                            if (onChooseAssetListener == null) {
                                                Intrinsics.throwNpe();
                                                throw null;
                                            }
                                            onChooseAssetListener.onChooseAsset(ChooseAssetFragment.this, item.account);
                                        }
                                    }
                                }
                            });
                            // The progress view is hidden only after the adapter and its click
                            // listener are in place.
                            ViewAnimUtils.hideView(fview(R.id.listfragment_progress), true);
                        } else {
                            Intrinsics.throwUninitializedPropertyAccessException("adapter");
                            throw null;
                        }
                    } else {
                        Intrinsics.throwUninitializedPropertyAccessException("adapter");
                        throw null;
                    }
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("rv");
                    throw null;
                }
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("adapter");
                throw null;
            }
        }
    }

    /**
     * Sends an account chosen through the add flow to the same listener that list picks use. If no
     * listener is set, the account is dropped.
     */
    @Override
    public void onSelectAssetByAdd(AssetAccount assetAccount) {
        if (getOnChooseAssetListener() != null) {
            AssetChooseListener onChooseAssetListener = getOnChooseAssetListener();
            if (onChooseAssetListener != null) {
                onChooseAssetListener.onChooseAsset(this, assetAccount);
            } else {
                Intrinsics.throwNpe();
                throw null;
            }
        }
    }

    public void setConfigs(boolean configFlag) {
        this.configFlag = configFlag;
    }

    public void setOnChooseAssetListener(AssetChooseListener assetChooseListener) {
        this.onChooseAssetListener = assetChooseListener;
    }

    @Override
    public void setTitle(int titleRes) {
        this.titleRes = titleRes;
    }

    // bit 0 of mask selects the default filter type -1
    public ChooseAssetFragment(int filterType, int mask, DefaultConstructorMarker marker) {
        // Bit 0 of mask picks -1 over the given filterType, as in the no-argument constructor.
        this((mask & 1) != 0 ? -1 : filterType);
    }

    @Override
    public void _$_clearFindViewByIdCache() {
        HashMap hashMap = this.findViewCache;
        if (hashMap != null) {
            hashMap.clear();
        }
    }

    /**
     * On a cache miss, looks the id up in the fragment's root view and caches the result. Before
     * the view exists, or after it is destroyed, it returns null and caches nothing.
     */
    @Override
    public View _$_findCachedViewById(int id) {
        if (this.findViewCache == null) {
            this.findViewCache = new HashMap();
        }
        View view = (View) this.findViewCache.get(Integer.valueOf(id));
        if (view == null) {
            View view2 = getView();
            if (view2 == null) {
                return null;
            }
            view = view2.findViewById(id);
            this.findViewCache.put(Integer.valueOf(id), view);
        }
        return view;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_choose_asset;
    }

    @Override
    public void onDestroyView() {
        // The cache is cleared after the view is destroyed, so views from a destroyed layout are
        // not handed out later.
        super.onDestroyView();
        _$_clearFindViewByIdCache();
    }
}

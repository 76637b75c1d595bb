/*
 * Shows a pull-to-refresh list of the loan or debt accounts under one wrapper account, which
 * newInstance passes in the arguments along with a status where 1 means detail mode.
 * parseArguments reads these into currentAsset and status. initViews then builds the list, creates
 * the presenter and starts a refresh, whose results come back through onGetLoanList into assetStat
 * and the adapter. Outside detail mode it also adds a header with the summed total, a help menu,
 * add and detail buttons, and a bottom bar that hides on scroll. Broadcasts about loans and assets
 * either reload the list through the presenter or remove one account locally.
 */
package com.brarara.qianji.asset.detail.loanwrapper;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.activity.ComponentActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.appbar.MaterialToolbar;
import com.brarara.qianji.R;
import com.brarara.qianji.asset.detail.AssetDetailAct;
import com.brarara.qianji.asset.model.AssetItemList;
import com.brarara.qianji.asset.model.AssetListItem;
import com.brarara.qianji.asset.model.AssetType;
import com.brarara.qianji.asset.submit.mvp.SubmitAssetActivity;
import com.brarara.qianji.asset.holder.AssetListAdapter;
import com.brarara.qianji.config.RemoteConfig;
import com.brarara.qianji.data.model.AssetAccount;
import com.brarara.qianji.ui.fragment.BaseFragment;
import com.brarara.qianji.ui.webview.WebViewActivity;
import com.gartedor.easyandroid.ui.pulltorefresh.DefaultItemClickListener;
import com.gartedor.easyandroid.ui.pulltorefresh.OnPtrListener;
import com.gartedor.easyandroid.ui.pulltorefresh.PtrRecyclerView;
import com.gartedor.easyandroid.ui.pulltorefresh.header.HeaderView;

import app.base.receiver.BaseActionReceiver;
import app.ui.dialog.ViewAnimUtils;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Acts as the LoanListView for LoanHomePresenterImpl. assetStat is the one data source shared by
 * the adapter, the header sum and the broadcast handlers.
 */
public final class AssetLoanFragment extends BaseFragment implements LoanListView {

    public static final Companion Companion = new Companion(null);
    /**
     * Holds the accounts the adapter shows. updateAssetList replaces its contents, and remove
     * trims it in the delete and finished broadcasts.
     */
    private final AssetItemList assetStat = new AssetItemList(false);
    private AssetListAdapter adapter;
    private AssetAccount currentAsset;
    /**
     * False until the first refresh, so the first loadAssetList call gets false and every later
     * pull refresh gets true.
     */
    private boolean hasLoaded;
    private LoanListPresenter presenter;
    private PtrRecyclerView recyclerView;
    /**
     * Copied from the arguments; 1 means detail mode, which hides the bottom bar, header, menu and
     * add buttons.
     */
    private int status;
    /**
     * Id-to-view cache for _$_findCachedViewById, created lazily and emptied when the view is
     * destroyed.
     */
    private HashMap viewCache;

    public static final class Companion {
        private Companion() {
        }

        /**
         * Stores the account and status in the arguments under the keys parseArguments reads back;
         * a null account makes the check throw.
         */
        public final AssetLoanFragment newInstance(AssetAccount assetAccount, int status) {
            Intrinsics.checkNotNullParameter(assetAccount, "asset");
            Bundle bundle = new Bundle();
            bundle.putParcelable("extra_asset", assetAccount);
            bundle.putInt("extra_asset_status", status);
            AssetLoanFragment assetLoanFragment = new AssetLoanFragment();
            assetLoanFragment.setArguments(bundle);
            return assetLoanFragment;
        }

        public /* synthetic */ Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }


    private final boolean isDetailMode() {
        return this.status == 1;
    }

    /**
     * Reloads assetStat from the list and redraws it; throws if called before initViews has
     * created the adapter.
     */
    private final void updateAssetList(List<? extends AssetAccount> list) {
        this.assetStat.setAccountList((List) list, false, true);
        AssetListAdapter assetListAdapter = this.adapter;
        if (assetListAdapter != null) {
            assetListAdapter.notifyDataSetChanged();
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("adapter");
            throw null;
        }
    }

    @Override
    public void initViews() {
        int addBtnTextRes;
        // Both flags need parseArguments to have set currentAsset and status first; isDebtAsset
        // throws if currentAsset is null.
        final boolean isDebtAsset = isDebtAsset();
        final boolean isDetailMode = isDetailMode();
        MaterialToolbar toolbar = (MaterialToolbar) fview(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                ComponentActivity activity = AssetLoanFragment.this.getActivity();
                if (activity != null) {
                    activity.onBackPressed();
                }
            }
        });
        // The recycler view is bound to the swipe layout so that pulling it down reaches onRefresh
        // below.
        View rvView = fview(R.id.recyclerview);
        Intrinsics.checkNotNullExpressionValue((Object) rvView, "fview(R.id.recyclerview)");
        this.recyclerView = (PtrRecyclerView) rvView;
        View swipeView = fview(R.id.swipelayout);
        SwipeRefreshLayout refreshLayout = (SwipeRefreshLayout) swipeView;
        PtrRecyclerView ptrRecyclerView = this.recyclerView;
        if (ptrRecyclerView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("rv");
            throw null;
        }
        ptrRecyclerView.bindSwipeRefresh(refreshLayout);
        PtrRecyclerView ptrRecyclerView2 = this.recyclerView;
        if (ptrRecyclerView2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("rv");
            throw null;
        }
        ptrRecyclerView2.setLayoutManager(new LinearLayoutManager(getContext()));
        // The adapter reads assetStat directly, so any change to assetStat must be followed by
        // notifyDataSetChanged.
        this.adapter = new AssetListAdapter(this.assetStat, false, isDetailMode, null, false);
        AssetListAdapter assetListAdapter = this.adapter;
        if (assetListAdapter == null) {
            Intrinsics.throwUninitializedPropertyAccessException("adapter");
            throw null;
        }
        // No load-more footer, to match the empty onLoadMore: the whole list comes from a single
        // load.
        assetListAdapter.setLoadMoreView(null);
        AssetListAdapter assetListAdapter2 = this.adapter;
        if (assetListAdapter2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("adapter");
            throw null;
        }
        assetListAdapter2.setOnAdapterItemClickListener(new DefaultItemClickListener() {
            @Override
            
            public void onItemClicked(View view, int position) {
                Intrinsics.checkNotNullParameter(view, "view");
                // Adapter positions include the header row, so they are mapped to list positions
                // before indexing assetStat; rows without an account are ignored.
                int posOfList = AssetLoanFragment.this.adapter.getPosOfList(position);
                AssetListItem item = AssetLoanFragment.this.assetStat.getItem(posOfList);
                if ((item != null ? item.account : null) != null) {
                    // Mode 0 opens the tapped account itself, unlike the detail button below,
                    // which passes the wrapper with 1.
                    AssetDetailAct.start(AssetLoanFragment.this.getContext(), item.account, 0);
                }
            }
        });
        PtrRecyclerView ptrRecyclerView3 = this.recyclerView;
        if (ptrRecyclerView3 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("rv");
            throw null;
        }
        ptrRecyclerView3.setOnPtrListener(new OnPtrListener() {
            @Override
            public void onLoadMore() {
            }

            @Override
            public void onRefresh() {
                // The presenter is assigned further down in initViews; if it is still null here,
                // this throws.
                LoanListPresenter loanListPresenter = AssetLoanFragment.this.presenter;
                if (loanListPresenter != null) {
                    loanListPresenter.loadAssetList(AssetLoanFragment.this.hasLoaded, AssetLoanFragment.this.status);
                    AssetLoanFragment.this.hasLoaded = true;
                    return;
                }
                Intrinsics.throwNpe();
                throw null;
            }
        });
        // Tapping the toolbar scrolls the list back to the top.
        toolbar.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                AssetLoanFragment.this.recyclerView.smoothScrollToPosition(0);
            }
        });
        // Set before startRefresh below so that the onRefresh handler can use it.
        this.presenter = new LoanHomePresenterImpl(this);
        bindPresenter(this.presenter);
        PtrRecyclerView ptrRecyclerView4 = this.recyclerView;
        if (ptrRecyclerView4 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("rv");
            throw null;
        }
        AssetListAdapter assetListAdapter3 = this.adapter;
        if (assetListAdapter3 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("adapter");
            throw null;
        }
        ptrRecyclerView4.setAdapter(assetListAdapter3);
        PtrRecyclerView ptrRecyclerView5 = this.recyclerView;
        if (ptrRecyclerView5 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("rv");
            throw null;
        }
        // The first load starts through the pull-to-refresh widget rather than by calling the
        // presenter directly.
        ptrRecyclerView5.startRefresh();
        // The title and the add-button text follow the wrapper kind: debt strings for a debt
        // wrapper, loan strings otherwise.
        int titleRes = R.string.loan;
        if (isDebtAsset) {
            titleRes = R.string.debt;
        }
        Intrinsics.checkNotNullExpressionValue((Object) toolbar, "toolbar");
        toolbar.setTitle((CharSequence) getString(titleRes));
        final View bottomLayout = fview(R.id.bottomLayout);
        // Detail mode shows only the list, with no bottom bar, header, menu or buttons.
        if (isDetailMode) {
            Intrinsics.checkNotNullExpressionValue((Object) bottomLayout, "bottomLayout");
            bottomLayout.setVisibility(View.GONE);
        } else {
            AssetListAdapter assetListAdapter4 = this.adapter;
            if (assetListAdapter4 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("adapter");
                throw null;
            }
            assetListAdapter4.setHeaderView(new HeaderView() {
                @Override
                
                public View getItemView(ViewGroup viewGroup, int viewType) {
                    return ViewAnimUtils.inflateForHolder(viewGroup, R.layout.header_loan_asset_list);
                }

                @Override
                public void onBindItemView(View view) {
                    if (!AssetLoanFragment.this.isDetailMode()) {
                        // Sum of all counted loan/debt accounts
                        double sum = 0.0d;
                        // Only accounts flagged as counted are summed, and the absolute value is
                        // shown; for example, counted balances of -300 and 100 sum to -200 and
                        // display as 200.
                        Iterator<AssetAccount> it = AssetLoanFragment.this.assetStat.getAssetList().iterator();
                        while (it.hasNext()) {
                            AssetAccount next = it.next();
                            if (next.isIncount()) {
                                sum += next.getMoney();
                            }
                        }
                        if (view != null) {
                            ViewAnimUtils.showMoney((TextView) view.findViewById(R.id.assetsSumTxt), Math.abs(sum));
                        } else {
                            Intrinsics.throwNpe();
                            throw null;
                        }
                    }
                }
            });
            // Any menu item opens a guide page in a web view, with its URL taken from remote
            // config.
            toolbar.inflateMenu(R.menu.menu_loan_list);
            toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
                @Override
                public final boolean onMenuItemClick(MenuItem menuItem) {
                    WebViewActivity.start(AssetLoanFragment.this.getContext(), RemoteConfig.getZhaiwuGuideUrl(), null);
                    return true;
                }
            });
            // Opens the add-account screen, preset to a debt or loan type that matches this
            // wrapper.
            TextView textView = (TextView) bindClickView(R.id.btnAddAsset, new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    AssetType createForAddLoan;
                    if (isDebtAsset) {
                        createForAddLoan = AssetType.createForAddDebt();
                    } else {
                        createForAddLoan = AssetType.createForAddLoan();
                    }
                    SubmitAssetActivity.startAdd(AssetLoanFragment.this.getContext(), createForAddLoan);
                }
            });
            if (isDebtAsset) {
                addBtnTextRes = R.string.loan_add_debt;
            } else {
                addBtnTextRes = R.string.loan_add_loan;
            }
            textView.setText(addBtnTextRes);
            // Opens the wrapper account itself with mode 1.
            bindClickView(R.id.btnShowAssetDetail, new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    AssetDetailAct.start(AssetLoanFragment.this.getContext(), AssetLoanFragment.this.currentAsset, 1);
                }
            });
            PtrRecyclerView ptrRecyclerView6 = this.recyclerView;
            if (ptrRecyclerView6 != null) {
                // Hides the bottom bar while the list scrolls and shows it again, following
                // ScrollHideListener's rules.
                ptrRecyclerView6.addOnScrollListener(new BottomLayoutScrollListener(bottomLayout, bottomLayout));
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("rv");
                throw null;
            }
        }
        // Keeps the list in step with changes made elsewhere. Most cases reload with isRefresh
        // false, but a delete, or a finished account that is settled, drops the account locally
        // without a reload.
        registerActionReceiver(new BaseActionReceiver() {
            @Override
            public void handleAction(Intent intent) {
                LoanListPresenter loanListPresenter;
                Intrinsics.checkNotNullParameter(intent, "intent");
                String action = intent.getAction();
                if (action != null) {
                    switch (action) {
                        // Repayment, edit and append events can change amounts, so the whole list
                        // is reloaded.
                        case "com.free2017.broadcastloan.pay":
                        case "com.free2017.broadcastloan.edit":
                        case "com.free2017.broadcastloan.append":
                            loanListPresenter = AssetLoanFragment.this.presenter;
                            if (loanListPresenter != null) {
                                loanListPresenter.loadAssetList(false, AssetLoanFragment.this.status);
                            }
                            return;
                        case "com.free2017.broadcast.asset.add":
                        // Generic asset events matter here only when the account is a debt or loan
                        // account.
                        case "com.free2017.broadcast.asset.changed_single":
                            AssetAccount assetAccount = intent.getParcelableExtra("data");
                            if (assetAccount == null || !assetAccount.isDebtLoan() || (loanListPresenter = AssetLoanFragment.this.presenter) == null) {
                                return;
                            }
                            loanListPresenter.loadAssetList(false, AssetLoanFragment.this.status);
                            return;
                        case "com.free2017.broadcastasset.delete":
                            AssetAccount assetAccount2 = intent.getParcelableExtra("data");
                            // Removes the account locally and redraws from a copy of the remaining
                            // list; nothing happens if the account was not in the list.
                            if (assetAccount2 != null && assetAccount2.isDebtLoan() && AssetLoanFragment.this.assetStat.remove(assetAccount2)) {
                                AssetLoanFragment assetLoanFragment = AssetLoanFragment.this;
                                List<AssetAccount> assetListCopy2 = AssetLoanFragment.this.assetStat.getAssetListCopy();
                                Intrinsics.checkNotNullExpressionValue((Object) assetListCopy2, "assetStat.assetListCopy");
                                assetLoanFragment.updateAssetList(assetListCopy2);
                                return;
                            }
                            return;
                        case "com.free2017.broadcastloan.finished":
                            AssetAccount assetAccount3 = intent.getParcelableExtra("data");
                            if (assetAccount3 == null || !assetAccount3.isDebtLoan()) {
                                return;
                            }
                            // A settled account leaves this list, while one that is not settled is
                            // reloaded to show its new figures.
                            if (assetAccount3.isZhaiWuFinished()) {
                                if (AssetLoanFragment.this.assetStat.remove(assetAccount3)) {
                                    AssetLoanFragment assetLoanFragment2 = AssetLoanFragment.this;
                                    List<AssetAccount> assetListCopy3 = AssetLoanFragment.this.assetStat.getAssetListCopy();
                                    Intrinsics.checkNotNullExpressionValue((Object) assetListCopy3, "assetStat.assetListCopy");
                                    assetLoanFragment2.updateAssetList(assetListCopy3);
                                    return;
                                }
                                return;
                            } else {
                                LoanListPresenter loanListPresenter2 = AssetLoanFragment.this.presenter;
                                if (loanListPresenter2 != null) {
                                    loanListPresenter2.loadAssetList(false, AssetLoanFragment.this.status);
                                    return;
                                }
                                Intrinsics.throwNpe();
                                throw null;
                            }
                        default:
                            return;
                    }
                }
            }
        }, "com.free2017.broadcastloan.finished", "com.free2017.broadcastasset.delete", "com.free2017.broadcast.asset.add", "com.free2017.broadcast.asset.changed_single", "com.free2017.broadcastloan.pay", "com.free2017.broadcastloan.append", "com.free2017.broadcastloan.edit");
    }

    /**
     * Answers from the wrapper account passed in the arguments; throws if parseArguments has not
     * set it.
     */
    @Override   // com.brarara.qianji.asset.detail.loanwrapper.LoanListView
    public boolean isDebtAsset() {
        AssetAccount assetAccount = this.currentAsset;
        if (assetAccount != null) {
            return assetAccount.isDebtWrapper();
        }
        Intrinsics.throwNpe();
        throw null;
    }

    @Override   // com.brarara.qianji.asset.detail.loanwrapper.LoanListView
    public void onGetLoanList(List<? extends AssetAccount> list, boolean isRefresh) {
        if (list == null) {
            PtrRecyclerView ptrRecyclerView = this.recyclerView;
            if (ptrRecyclerView != null) {
                ptrRecyclerView.onRefreshComplete();
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("rv");
                throw null;
            }
        } else {
            if (isRefresh) {
                PtrRecyclerView ptrRecyclerView2 = this.recyclerView;
                if (ptrRecyclerView2 != null) {
                    ptrRecyclerView2.onRefreshComplete();
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("rv");
                    throw null;
                }
            }
            updateAssetList(list);
        }
    }

    /**
     * Missing arguments leave currentAsset null and status 0, and a missing status key keeps the
     * current status. Always returns true.
     */
    @Override
    public boolean parseArguments() {
        if (getArguments() != null) {
            Bundle arguments = getArguments();
            if (arguments != null) {
                this.currentAsset = (AssetAccount) arguments.getParcelable("extra_asset");
                Bundle arguments2 = getArguments();
                if (arguments2 != null) {
                    this.status = arguments2.getInt("extra_asset_status", this.status);
                } else {
                    Intrinsics.throwNpe();
                    throw null;
                }
            } else {
                Intrinsics.throwNpe();
                throw null;
            }
        }
        return true;
    }

    public void _$_clearFindViewByIdCache() {
        HashMap hashMap = this.viewCache;
        if (hashMap != null) {
            hashMap.clear();
        }
    }

    /**
     * Looks up each id once under the current root view and caches the result, returning null when
     * there is no root view. A null result is looked up again next time, because a stored null
     * reads back as a miss.
     */
    public View _$_findCachedViewById(int viewId) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(Integer.valueOf(viewId));
        if (view == null) {
            View rootView = getView();
            if (rootView == null) {
                return null;
            }
            view = rootView.findViewById(viewId);
            this.viewCache.put(Integer.valueOf(viewId), view);
        }
        return view;
    }

    @Override
    public int getLayout() {
        return R.layout.fragment_asset_loan;
    }

    /**
     * Clears the cache so that lookups after the view is recreated do not return views from the
     * old hierarchy.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        _$_clearFindViewByIdCache();
    }
}

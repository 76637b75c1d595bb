/*
 * Shows a pack's bills in a pull-to-refresh list, with subclasses supplying the grouped list, the
 * adapter and the presenter. initViews wires these together in a fixed order and starts the first
 * refresh. The presenter answers through onGetData, which either replaces or appends to the shared
 * GroupedBillList and redraws the adapter. Tapping a bill opens a detail sheet; deleting from it
 * asks for confirmation, calls the presenter, and on success removes the bill locally. A local
 * broadcast receiver refreshes the list on bill submit and delete actions and is unregistered in
 * onDestroyView.
 */
package com.brarara.qianji.repeat.billlist;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.base.receiver.BaseActionReceiver;
import app.base.receiver.LocalBroadcast;
import app.ui.dialog.DialogHelper;
import app.net.callback.ResultCallback;

import com.brarara.qianji.R;
import com.brarara.qianji.bill.detail.BillDetailDialog;
import com.brarara.qianji.data.model.Bill;
import com.brarara.qianji.bill.group.BillGroup;
import com.brarara.qianji.bill.group.GroupedBillList;
import com.brarara.qianji.ui.fragment.BaseFragment;
import com.brarara.qianji.ui.bill.adapter.BaseBillAdapter;
import com.brarara.qianji.ui.bill.adapter.BillAdapterListener;
import com.brarara.qianji.ui.bill.adapter.DefaultItemClickListener;
import com.brarara.qianji.ui.view.TopScrollable;
import com.gartedor.easyandroid.ui.pulltorefresh.OnPtrListener;
import com.gartedor.easyandroid.ui.pulltorefresh.PtrRecyclerView;

import kotlin.jvm.internal.Intrinsics;

import java.util.HashMap;
import java.util.List;

/**
 * The adapter, billList, recyclerView and presenter fields are all assigned in initViews, and the
 * getters and handlers below throw an uninitialized-property exception naming the field if they
 * are reached before that.
 */
public abstract class BillListFragment<T extends BillGroup> extends BaseFragment implements BillListView, TopScrollable {
    /**
     * Lazily created map from view id to found view, emptied in onDestroyView so no views outlive
     * the fragment's layout.
     */
    private HashMap _$_findViewCache;
    protected BaseBillAdapter<T> adapter;
    protected GroupedBillList<T> billList;
    private PtrRecyclerView recyclerView;
    /**
     * Stays false until the first pull-to-refresh, so the presenter receives false as the
     * refreshed argument on the first pull and true on every later one.
     */
    private boolean refreshed;
    /**
     * Holds the currently shown detail sheet; showBillPreview dismisses any previous one first, so
     * at most one sheet is shown at a time.
     */
    private BillDetailDialog previewSheet;
    private BaseActionReceiver billChangeReceiver;
    /**
     * Package-private so the nested delete listeners can reach it; the pull and broadcast handlers
     * read it only when they fire, not when they are created.
     */
    BasePackBillListPresenterImpl presenter;

    /**
     * Item listener that keeps the default click handling and then opens the detail sheet for the
     * tapped bill.
     */
    private final BillAdapterListener<T> createClickListener() {
        return new DefaultItemClickListener<T>() {
            @Override // com.brarara.qianji.ui.bill.adapter.DefaultItemClickListener
            public void onBillClicked(View view, Bill bill, int position) {
                Intrinsics.checkNotNullParameter(view, "view");
                Intrinsics.checkNotNullParameter(bill, "bill");
                // The default handling runs first, and the preview is opened only after it
                // returns.
                super.onBillClicked(view, bill, position);
                BillListFragment.this.showBillPreview(bill);
            }
        };
    }

    /**
     * Does nothing when no sheet was ever created or the sheet is no longer visible, so it can be
     * called freely before opening a new sheet or after a delete is confirmed.
     */
    final void dismissPreview() {
        if (this.previewSheet != null) {
            BillDetailDialog billDetailDialog = this.previewSheet;
            if (billDetailDialog == null) {
                Intrinsics.throwNpe();
                throw null;
            } else if (billDetailDialog.isVisible()) {
                BillDetailDialog billDetailDialog2 = this.previewSheet;
                if (billDetailDialog2 != null) {
                    billDetailDialog2.dismiss();
                } else {
                    Intrinsics.throwNpe();
                    throw null;
                }
            }
        }
    }

    /**
     * Called only after the presenter reports a successful delete. A negative index from remove
     * means the bill is not in the list, and then nothing is redrawn.
     */
    private final void removeBill(Bill bill) {
        GroupedBillList<T> groupedBillList = this.billList;
        if (groupedBillList != null) {
            if (groupedBillList.remove(bill) >= 0) {
                PtrRecyclerView ptrRecyclerView = this.recyclerView;
                if (ptrRecyclerView != null) {
                    // The redraw is queued on the recycler view's message queue and runs later on
                    // the UI thread, not inline in the delete callback.
                    ptrRecyclerView.post(new Runnable() {
                        @Override // java.lang.Runnable
                        public final void run() {
                            BillListFragment.this.getBillAdapter().notifyDataSetChanged();
                        }
                    });
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("rv");
                    throw null;
                }
            }
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("billList");
            throw null;
        }
    }

    /**
     * A new sheet is built for every tap. It is shown through the child fragment manager under the
     * "bill_preview" tag, which ties its lifetime to this fragment.
     */
    private final void showBillPreview(Bill bill) {
        dismissPreview();
        this.previewSheet = new BillDetailDialog();
        BillDetailDialog billDetailDialog = this.previewSheet;
        if (billDetailDialog != null) {
            // Gives the sheet a callback that routes its delete button back to this fragment.
            billDetailDialog.setCallback(new SheetCallback(this));
            BillDetailDialog billDetailDialog2 = this.previewSheet;
            if (billDetailDialog2 != null) {
                FragmentManager childFragmentManager = getChildFragmentManager();
                Intrinsics.checkNotNullExpressionValue(childFragmentManager, "childFragmentManager");
                billDetailDialog2.show(bill, childFragmentManager, "bill_preview");
                return;
            }
            Intrinsics.throwNpe();
            throw null;
        }
        Intrinsics.throwNpe();
        throw null;
    }

    /**
     * Called from initViews after buildBillList, so a subclass can hand the already-built billList
     * to the adapter it returns.
     */
    public abstract BaseBillAdapter<T> buildAdapter(PtrRecyclerView ptrRecyclerView);

    public abstract GroupedBillList<T> buildBillList();

    /**
     * Receives the value from getPackId, which is -1 when the argument is missing.
     */
    public abstract BasePackBillListPresenterImpl buildPresenter(long packID);

    protected final BaseBillAdapter<T> getBillAdapter() {
        BaseBillAdapter<T> baseBillAdapter = this.adapter;
        if (baseBillAdapter != null) {
            return baseBillAdapter;
        }
        Intrinsics.throwUninitializedPropertyAccessException("adapter");
        throw null;
    }

    protected final GroupedBillList<T> getBillList() {
        GroupedBillList<T> groupedBillList = this.billList;
        if (groupedBillList != null) {
            return groupedBillList;
        }
        Intrinsics.throwUninitializedPropertyAccessException("billList");
        throw null;
    }

    @Override // com.brarara.qianji.ui.base.fragment.BaseFragment
    public int getLayout() {
        return R.layout.fragment_bill_list;
    }

    /**
     * Reads the pack id from the fragment arguments under the key "data", returning -1 when that
     * key is absent; a fragment created with no arguments bundle at all fails here with a
     * NullPointerException.
     */
    public long getPackId() {
        Bundle arguments = getArguments();
        if (arguments != null) {
            return arguments.getLong("data", -1);
        }
        Intrinsics.throwNpe();
        throw null;
    }

    /**
     * Order matters: the view is found first, then the list and adapter are built and attached,
     * then the pull listener is set and the presenter is created and bound. Only after that does
     * the first refresh start and the broadcast receiver get registered.
     */
    @Override // com.brarara.qianji.ui.base.fragment.BaseFragment
    public void initViews() {
        SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout) fview(R.id.swipe_layout);
        View fview = fview(R.id.recyclerview);
        Intrinsics.checkNotNullExpressionValue(fview, "fview(R.id.recyclerview)");
        this.recyclerView = (PtrRecyclerView) fview;
        PtrRecyclerView ptrRecyclerView = this.recyclerView;
        if (ptrRecyclerView != null) {
            // Lets the swipe layout's pull gesture drive this recycler view's refresh callbacks.
            ptrRecyclerView.bindSwipeRefresh(swipeRefreshLayout);
            PtrRecyclerView ptrRecyclerView2 = this.recyclerView;
            if (ptrRecyclerView2 != null) {
                // Vertical orientation (1), top to bottom, not reversed.
                ptrRecyclerView2.setLayoutManager(new LinearLayoutManager(getContext(), 1, false));
                long packId = getPackId();
                // The list is built before the adapter so that buildAdapter can rely on billList
                // already being set.
                this.billList = buildBillList();
                PtrRecyclerView ptrRecyclerView3 = this.recyclerView;
                if (ptrRecyclerView3 != null) {
                    this.adapter = buildAdapter(ptrRecyclerView3);
                    PtrRecyclerView ptrRecyclerView4 = this.recyclerView;
                    if (ptrRecyclerView4 != null) {
                        BaseBillAdapter<T> baseBillAdapter = this.adapter;
                        if (baseBillAdapter != null) {
                            ptrRecyclerView4.setAdapter(baseBillAdapter);
                            PtrRecyclerView ptrRecyclerView5 = this.recyclerView;
                            if (ptrRecyclerView5 != null) {
                                ptrRecyclerView5.setOnPtrListener(new OnPtrListener() {
                                    @Override // com.gartedor.easyandroid.ui.pulltorefresh.OnPtrListener
                                    public void onLoadMore() {
                                        // Pulling past the end asks the presenter for the next
                                        // page; the result comes back through onGetData with
                                        // isRefresh false.
                                        BillListFragment.this.presenter.startLoadMore();
                                    }

                                    @Override // com.gartedor.easyandroid.ui.pulltorefresh.OnPtrListener
                                    public void onRefresh() {
                                        // The flag is read before it is set, so the first pull
                                        // passes false and every later pull passes true.
                                        BillListFragment.this.presenter.startRefresh(BillListFragment.this.refreshed, false);
                                        BillListFragment.this.refreshed = true;
                                    }
                                });
                                this.presenter = buildPresenter(packId);
                                BasePackBillListPresenterImpl basePackBillListPresenterImpl = this.presenter;
                                if (basePackBillListPresenterImpl != null) {
                                    // The presenter is bound before the first refresh so that its
                                    // results can reach onGetData.
                                    bindPresenter(basePackBillListPresenterImpl);
                                    PtrRecyclerView ptrRecyclerView6 = this.recyclerView;
                                    if (ptrRecyclerView6 != null) {
                                        ptrRecyclerView6.startRefresh();
                                        BaseBillAdapter<T> baseBillAdapter2 = this.adapter;
                                        if (baseBillAdapter2 != null) {
                                            baseBillAdapter2.setOnBillAdapterListener(createClickListener());
                                            // On any bill submit or delete broadcast the list
                                            // refreshes with refreshed false and needRefresh true,
                                            // whichever screen caused the change.
                                            this.billChangeReceiver = new BaseActionReceiver() {
                                                @Override // app.base.receiver.BaseActionReceiver
                                                public void handleAction(Intent intent) {
                                                    Intrinsics.checkNotNullParameter(intent, "intent");
                                                    BillListFragment.this.presenter.startRefresh(false, true);
                                                }
                                            };
                                            // Registered only at the end of initViews and
                                            // unregistered in onDestroyView, which keeps one
                                            // registration per view lifetime.
                                            LocalBroadcast.registerReceiver(this.billChangeReceiver, "com.free2017.broadcast.bill.submit", "com.free2017.broadcast.bill.delete");
                                            return;
                                        }
                                        Intrinsics.throwUninitializedPropertyAccessException("adapter");
                                        throw null;
                                    }
                                    Intrinsics.throwUninitializedPropertyAccessException("rv");
                                    throw null;
                                }
                                Intrinsics.throwUninitializedPropertyAccessException("presenter");
                                throw null;
                            }
                            Intrinsics.throwUninitializedPropertyAccessException("rv");
                            throw null;
                        }
                        Intrinsics.throwUninitializedPropertyAccessException("adapter");
                        throw null;
                    }
                    Intrinsics.throwUninitializedPropertyAccessException("rv");
                    throw null;
                }
                Intrinsics.throwUninitializedPropertyAccessException("rv");
                throw null;
            }
            Intrinsics.throwUninitializedPropertyAccessException("rv");
            throw null;
        }
        Intrinsics.throwUninitializedPropertyAccessException("rv");
        throw null;
    }

    @Override // com.brarara.qianji.repeat.billlist.BillListView
    public void onGetData(List<? extends Bill> list, boolean error, boolean isRefresh, boolean hasMore) {
        if (list == null) {
            if (isRefresh) {
                PtrRecyclerView ptrRecyclerView = this.recyclerView;
                if (ptrRecyclerView != null) {
                    ptrRecyclerView.onRefreshComplete();
                    return;
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("rv");
                    throw null;
                }
            } else {
                PtrRecyclerView ptrRecyclerView2 = this.recyclerView;
                if (ptrRecyclerView2 != null) {
                    // Ends the load-more state with false as its first argument, unlike the true
                    // used on the success path below.
                    ptrRecyclerView2.onLoadMoreComplete(false, true);
                    return;
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("rv");
                    throw null;
                }
            }
        } else {
            if (isRefresh) {
                GroupedBillList<T> groupedBillList = this.billList;
                if (groupedBillList != null) {
                    // A refresh replaces the whole list with the returned page.
                    groupedBillList.setBillList((List) list);
                    PtrRecyclerView ptrRecyclerView3 = this.recyclerView;
                    if (ptrRecyclerView3 != null) {
                        ptrRecyclerView3.onRefreshComplete();
                    } else {
                        Intrinsics.throwUninitializedPropertyAccessException("rv");
                        throw null;
                    }
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("billList");
                    throw null;
                }
            } else {
                GroupedBillList<T> groupedBillList2 = this.billList;
                if (groupedBillList2 != null) {
                    // A load-more page is added after the existing bills; for example, 20 bills
                    // with hasMore false are appended and the load-more footer ends with nothing
                    // more to load.
                    groupedBillList2.append((List) list);
                    PtrRecyclerView ptrRecyclerView4 = this.recyclerView;
                    if (ptrRecyclerView4 != null) {
                        ptrRecyclerView4.onLoadMoreComplete(true, hasMore);
                    } else {
                        Intrinsics.throwUninitializedPropertyAccessException("rv");
                        throw null;
                    }
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("billList");
                    throw null;
                }
            }
            BaseBillAdapter<T> baseBillAdapter = this.adapter;
            if (baseBillAdapter != null) {
                // One full redraw serves both the refresh and the load-more case, since the
                // grouping can change anywhere in the list.
                baseBillAdapter.notifyDataSetChanged();
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("adapter");
                throw null;
            }
        }
    }

    @Override // com.brarara.qianji.ui.view.TopScrollable
    public void scrollToTop() {
        PtrRecyclerView ptrRecyclerView = this.recyclerView;
        if (ptrRecyclerView != null) {
            ptrRecyclerView.smoothScrollToPosition(0);
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("rv");
            throw null;
        }
    }

    public void _$_clearFindViewByIdCache() {
        HashMap hashMap = this._$_findViewCache;
        if (hashMap != null) {
            hashMap.clear();
        }
    }

    /**
     * Looks a view up once and caches it by id. It returns null without caching anything when the
     * fragment has no view.
     */
    public View _$_findCachedViewById(int i) {
        if (this._$_findViewCache == null) {
            this._$_findViewCache = new HashMap();
        }
        View view = (View) this._$_findViewCache.get(Integer.valueOf(i));
        if (view == null) {
            View view2 = getView();
            if (view2 == null) {
                return null;
            }
            view = view2.findViewById(i);
            this._$_findViewCache.put(Integer.valueOf(i), view);
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        if (this.billChangeReceiver != null) {
            LocalBroadcast.unregisterReceiver(this.billChangeReceiver);
            this.billChangeReceiver = null;
        }
        super.onDestroyView();
        _$_clearFindViewByIdCache();
    }

    /**
     * Runs when the user confirms deletion in the alert dialog: it closes any open preview and
     * asks the presenter to delete the bill.
     */
    final class DeleteClickListener implements DialogInterface.OnClickListener {
        final Bill bill;
        final SheetCallback sheetCallback;

        @Override // android.content.DialogInterface.OnClickListener
        public final void onClick(DialogInterface dialog, int which) {
            this.sheetCallback.fragment.dismissPreview();
            this.sheetCallback.fragment.presenter.deleteBill(this.bill, new DeleteResultCallback<>(this));
        }

        DeleteClickListener(SheetCallback sheetCallback2, Bill bill2) {
            this.sheetCallback = sheetCallback2;
            this.bill = bill2;
        }

        /**
         * The bill is removed from the local list only when the presenter reports true; a null or
         * false result leaves the list as it is.
         */
        final class DeleteResultCallback<T> implements ResultCallback<Boolean> {
            final DeleteClickListener listener;

            @Override // app.ui.kit.func.callback.ResultCallback
            public final void apply(Boolean result) {
                if (result != null && result.booleanValue()) {
                    this.listener.sheetCallback.fragment.removeBill(this.listener.bill);
                }
            }

            DeleteResultCallback(DeleteClickListener deleteClickListener) {
                this.listener = deleteClickListener;
            }
        }
    }

    /**
     * Bridges the detail sheet's delete button to a confirmation dialog. The dialog's positive
     * action is handled by DeleteClickListener for the same bill.
     */
    public final class SheetCallback extends BillDetailDialog.Companion.DeleteCallback {
        final BillListFragment<?> fragment;

        SheetCallback(BillListFragment billListFragment) {
            this.fragment = billListFragment;
        }

        @Override // com.brarara.qianji.bill.detail.BillDetailDialog.Companion.DeleteCallback
        public void onDeleteClicked(BillDetailDialog sheet, Bill bill) {
            Intrinsics.checkNotNullParameter(sheet, "sheet");
            Intrinsics.checkNotNullParameter(bill, "bill");
            DialogHelper dialogHelper = DialogHelper.INSTANCE;
            Context context = this.fragment.getContext();
            if (context != null) {
                Intrinsics.checkNotNullExpressionValue(context, "context!!");
                dialogHelper.buildSimpleAlertDialog(context, R.string.dialog_title_prompt, R.string.dialog_content_ask_delete_bill, new DeleteClickListener(this, bill)).show();
                this.fragment.dismissPreview();
                return;
            }
            Intrinsics.throwNpe();
            throw null;
        }
    }
}

/*
 * Shows the logged-in user's installments in a pull-to-refresh RecyclerView and keeps that list in
 * step with a presenter and with local broadcasts. The fragment owns the installments list and
 * gives the same list object to the adapter, so every change made here must be followed by an
 * adapter notify call. The presenter answers refresh requests through onGetData, which replaces
 * the list contents and decides whether the refresh spinner stops. Two broadcast actions let other
 * screens ask for a local reload, or for a single row to be dropped without any reload.
 */
package com.brarara.qianji.repeat.installment.list;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.base.receiver.BaseActionReceiver;
import app.ui.empty.EmptyItem;

import com.brarara.qianji.R;
import com.brarara.qianji.data.model.Installment;
import com.brarara.qianji.repeat.installment.list.adapter.InstallmentAdapter;
import com.brarara.qianji.ui.fragment.BaseFragment;
import com.brarara.qianji.ui.settings.CommonFragActivity;
import com.brarara.qianji.ui.view.TopScrollable;
import com.gartedor.easyandroid.ui.pulltorefresh.OnPtrListener;
import com.gartedor.easyandroid.ui.pulltorefresh.PtrRecyclerView;

import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class InstallmentListFragment extends BaseFragment implements InstallmentListView,
        TopScrollable {
    /**
     * Per-view lookup cache filled by _$_findCachedViewById and emptied in onDestroyView.
     */
    private HashMap _$_findViewCache;
    private PtrRecyclerView rv;
    /**
     * The adapter reads this same list. onGetData replaces its contents wholesale, and the remove
     * broadcast edits it in place.
     */
    private final ArrayList<Installment> installments = new ArrayList<>();
    private InstallmentAdapter adapter = new InstallmentAdapter(installments);
    private final InstallmentListPresenterImpl presenter = new InstallmentListPresenterImpl(this);


    /**
     * Stays false until the first onRefresh. That call reads the local store, and every later pull
     * goes to the server.
     */
    private boolean hasRefreshed;

    public void _$_clearFindViewByIdCache() {
        HashMap map = this._$_findViewCache;
        if (map != null) {
            map.clear();
        }
    }

    @Override
    public int getLayout() {
        return R.layout.mz_fragment_repeat_list;
    }

    @Override
    public void initViews() {
        SwipeRefreshLayout swiperefreshlayout = fview(R.id.swiperefreshlayout);
        View fview = fview(R.id.recyclerview);
        Intrinsics.checkNotNullExpressionValue(fview, "fview(R.id.recyclerview)");
        this.rv = (PtrRecyclerView) fview;
        PtrRecyclerView ptrRecyclerView = this.rv;
        if (ptrRecyclerView != null) {
            ptrRecyclerView.bindSwipeRefresh(swiperefreshlayout);
            PtrRecyclerView ptrRecyclerView2 = this.rv;
            if (ptrRecyclerView2 != null) {
                ptrRecyclerView2.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
                // Turns off the library's load-more view. onLoadMore below does nothing, and the
                // adapter appends its own footer row.
                adapter.setLoadMoreView(null);
                PtrRecyclerView ptrRecyclerView3 = this.rv;
                if (ptrRecyclerView3 != null) {
                    ptrRecyclerView3.setAdapter(adapter);
                    PtrRecyclerView ptrRecyclerView4 = this.rv;
                    if (ptrRecyclerView4 != null) {
                        ptrRecyclerView4.setOnPtrListener(new OnPtrListener() {
                            @Override
                            public void onRefresh() {
                                // Passes the value from before this pull. The first refresh
                                // therefore gets false and loads locally, and each later one gets
                                // true and loads from the server.
                                presenter.refresh(InstallmentListFragment.this.hasRefreshed);
                                hasRefreshed = true;
                            }

                            @Override
                            public void onLoadMore() {
                            }
                        });
                        // Shows a waiting message while the list is still empty.
                        this.adapter.setEmptyView(EmptyItem.createWithText(R.string.waiting));
                        bindPresenter(presenter);
                        PtrRecyclerView ptrRecyclerView5 = this.rv;
                        if (ptrRecyclerView5 != null) {
                            // Starts the first refresh only after the listener, adapter and
                            // presenter are all in place.
                            ptrRecyclerView5.startRefresh();
                            setClickListener(R.id.plus, new View.OnClickListener() {
                                @Override
                                public final void onClick(View view) {
                                    // Opens the screen for adding a new installment.
                                    CommonFragActivity.start(getContext(), R.string.title_add_item_installment);
                                }
                            });
                            registerActionReceiver(new BaseActionReceiver() {
                                @Override
                                public void handleAction(Intent intent) {
                                    Intrinsics.checkNotNullParameter(intent, "intent");
                                    boolean isRefreshLocal = Intrinsics.areEqual("installment.refresh_local", (Object) intent.getAction());
                                    int i = 0;
                                    if (isRefreshLocal) {
                                        presenter.refresh(false);
                                    } else if (Intrinsics.areEqual("installment.refresh_remove", (Object) intent.getAction())) {
                                        // With the default of -1 and the > 0 test, an intent with
                                        // no id or a non-positive id is ignored.
                                        long longExtra = intent.getLongExtra("data", -1);
                                        if (longExtra > 0) {
                                            // i tracks the index of the current element, so the
                                            // matching row can be removed both from the list and
                                            // from the adapter.
                                            for (Installment installment : installments) {
                                                Intrinsics.checkNotNullExpressionValue(installment, "task");
                                                Long dataId = installment.getDataId();
                                                if (dataId != null && dataId.longValue() == longExtra) {
                                                    // Only the first match is removed. Removing inside
                                                    // the for-each loop works only because the method
                                                    // returns straight away; if the loop went on, the
                                                    // list iterator would throw
                                                    // ConcurrentModificationException.
                                                    installments.remove(i);
                                                    adapter.notifyItemRemoved(i);
                                                    return;
                                                }
                                                i++;
                                            }
                                        }
                                    }
                                }
                            }, "installment.refresh_local", "installment.refresh_remove");
                        } else {
                            Intrinsics.throwUninitializedPropertyAccessException("rv");
                            throw null;
                        }
                    } else {
                        Intrinsics.throwUninitializedPropertyAccessException("rv");
                        throw null;
                    }
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("rv");
                    throw null;
                }
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("rv");
                throw null;
            }
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("rv");
            throw null;
        }
    }

    @Override // com.brarara.qianji.repeat.installment.list.InstallmentListView
    public void onGetData(List<? extends Installment> list, boolean finishRefresh) {
        // A null list means the load failed or returned nothing. The spinner stops, and the rows
        // already shown are left in place.
        if (list == null) {
            PtrRecyclerView ptrRecyclerView = this.rv;
            if (ptrRecyclerView != null) {
                ptrRecyclerView.onRefreshComplete();
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("rv");
                throw null;
            }
        } else {
            // Clearing and refilling the list, rather than assigning a new one, keeps the
            // adapter's reference pointing at the data.
            this.installments.clear();
            this.installments.addAll(list);
            this.adapter.notifyDataSetChanged();
            // finishRefresh is false when the presenter is about to fetch from the server, so the
            // spinner keeps running until that answer arrives.
            if (finishRefresh) {
                PtrRecyclerView ptrRecyclerView2 = this.rv;
                if (ptrRecyclerView2 != null) {
                    ptrRecyclerView2.onRefreshComplete();
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("rv");
                    throw null;
                }
            }
        }
    }

    @Override
    public void scrollToTop() {
        PtrRecyclerView ptrRecyclerView = this.rv;
        if (ptrRecyclerView != null) {
            // Smoothly scrolls the list back to its first row.
            ptrRecyclerView.smoothScrollToPosition(0);
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("rv");
            throw null;
        }
    }


    /**
     * Finds each id once under the current root view and caches it. When the fragment has no view
     * yet, it returns null and caches nothing.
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
        super.onDestroyView();
        // Clears the cache so views from the destroyed hierarchy are not handed out again.
        _$_clearFindViewByIdCache();
    }
}

/*
 * Lists the logged-in user's repeat tasks with pull-to-refresh. Tapping a row opens the submit
 * screen with that task; the button opens it with none. initViews wires the recycler, binds the
 * presenter and starts a refresh. The presenter answers through onGetData, which replaces the
 * shared tasks list. A broadcast receiver reloads the list or removes one task when other screens
 * signal a change.
 */
package com.brarara.qianji.repeat.repeattask.list;

import android.content.Intent;
import android.os.Parcelable;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.base.receiver.BaseActionReceiver;
import app.ui.empty.EmptyItem;

import com.brarara.qianji.R;
import com.brarara.qianji.data.model.RepeatTask;
import com.brarara.qianji.repeat.repeattask.list.adapter.RepeatTaskListAdapter;
import com.brarara.qianji.repeat.repeattask.submit.RepeatTaskSubmitAct;
import com.brarara.qianji.ui.fragment.BaseFragment;
import com.brarara.qianji.ui.view.TopScrollable;
import com.gartedor.easyandroid.ui.pulltorefresh.OnItemClickListener;
import com.gartedor.easyandroid.ui.pulltorefresh.OnPtrListener;
import com.gartedor.easyandroid.ui.pulltorefresh.PtrRecyclerView;

import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public final class RepeatTaskListFragment extends BaseFragment implements RepeatTaskView, TopScrollable {
    /**
     * Set in initViews. Every later access throws an uninitialized-property exception named "rv"
     * if it is still null.
     */
    private PtrRecyclerView recyclerView;
    /**
     * False until the first onRefresh runs, so the first refresh reads the local store and later
     * pulls go to the network.
     */
    private boolean refreshed;
    /**
     * The same list object the adapter was built with. The click handler and the remove receiver
     * also read it, so every change must be followed by an adapter notify call.
     */
    private final ArrayList<RepeatTask> tasks = new ArrayList<>();
    private HashMap viewCache;
    /**
     * Built over tasks at construction, so the adapter and the fragment share one list.
     */
    private RepeatTaskListAdapter adapter = new RepeatTaskListAdapter(this.tasks);
    /**
     * Created with this fragment as its view; it is bound in initViews.
     */
    private final RepeatTaskPresenterImpl presenter = new RepeatTaskPresenterImpl(this);

    @Override
    public int getLayout() {
        return R.layout.fragment_repeat_tasklist;
    }

    @Override
    public void initViews() {
        // The swipe layout is bound to the recycler so its pull gesture drives the OnPtrListener
        // below.
        SwipeRefreshLayout swipeRefreshLayout = fview(R.id.swipes);
        View fview = fview(R.id.recyclerview);
        Intrinsics.checkExpressionValueIsNotNull(fview, "fview(R.id.recyclerview)");
        this.recyclerView = (PtrRecyclerView) fview;
        PtrRecyclerView ptrRecyclerView = this.recyclerView;
        if (ptrRecyclerView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("rv");
            throw null;
        }
        ptrRecyclerView.bindSwipeRefresh(swipeRefreshLayout);
        PtrRecyclerView ptrRecyclerView2 = this.recyclerView;
        if (ptrRecyclerView2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("rv");
            throw null;
        }
        ptrRecyclerView2.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        // No load-more footer, matching the empty onLoadMore.
        this.adapter.setLoadMoreView(null);
        PtrRecyclerView ptrRecyclerView3 = this.recyclerView;
        if (ptrRecyclerView3 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("rv");
            throw null;
        }
        ptrRecyclerView3.setAdapter(this.adapter);
        PtrRecyclerView ptrRecyclerView4 = this.recyclerView;
        if (ptrRecyclerView4 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("rv");
            throw null;
        }
        ptrRecyclerView4.setOnPtrListener(new OnPtrListener() {

            @Override // com.gartedor.easyandroid.ui.pulltorefresh.OnPtrListener
            public void onLoadMore() {
            }

            @Override // com.gartedor.easyandroid.ui.pulltorefresh.OnPtrListener
            public void onRefresh() {
                // The flag is read before it is set. The first refresh calls refresh(false), a
                // local read; each later one calls refresh(true), a network fetch.
                RepeatTaskListFragment.this.presenter.refresh(RepeatTaskListFragment.this.refreshed);
                RepeatTaskListFragment.this.refreshed = true;
            }
        });
        this.adapter.setEmptyView(EmptyItem.createWithText(R.string.empty_repeattask));
        this.adapter.setOnAdapterItemClickListener(new OnItemClickListener() {

            @Override // com.gartedor.easyandroid.ui.pulltorefresh.OnItemClickListener
            public void onItemLongClicked(View view, int position) {
            }

            @Override // com.gartedor.easyandroid.ui.pulltorefresh.OnItemClickListener
            public void onItemClicked(View view, int position) {
                // Out-of-range positions are ignored, such as -1 or an index made stale by a
                // removal.
                if (position >= 0 && position < RepeatTaskListFragment.this.tasks.size()) {
                    Intent intent = new Intent(RepeatTaskListFragment.this.getContext(), RepeatTaskSubmitAct.class);
                    // The task is cast to Parcelable to travel in the intent under "extra_task".
                    intent.putExtra("extra_task", (Parcelable) RepeatTaskListFragment.this.tasks.get(position));
                    RepeatTaskListFragment.this.startActivity(intent);
                }
            }
        });
        // The presenter is bound before the first refresh starts below.
        bindPresenter(this.presenter);
        PtrRecyclerView ptrRecyclerView5 = this.recyclerView;
        if (ptrRecyclerView5 != null) {
            ptrRecyclerView5.startRefresh();
            bindClick(R.id.btn, new View.OnClickListener() {

                @Override
                public final void onClick(View view) {
                    // No extra is added, so the submit screen opens without a task.
                    RepeatTaskListFragment.this.navigateTo(RepeatTaskSubmitAct.class);
                }
            });
            registerReceiver(new BaseActionReceiver() {

                @Override // app.base.receiver.BaseActionReceiver
                public void handleAction(Intent intent) {
                    Intrinsics.checkParameterIsNotNull(intent, "intent");
                    // A local refresh goes through refresh(false). The presenter may still fetch
                    // from the network if the store is empty or its last fetch is stale.
                    if (Intrinsics.areEqual("repeat_task.refresh_local", intent.getAction())) {
                        RepeatTaskListFragment.this.presenter.refresh(false);
                    } else if (Intrinsics.areEqual("repeat_task.refresh_remove", intent.getAction())) {
                        // The id comes from "data" and defaults to -1; any value of zero or below
                        // is ignored.
                        long longExtra = intent.getLongExtra("data", -1);
                        if (longExtra > 0) {
                            // Scans by position. Tasks with a null or different id are counted and
                            // skipped. At most one matching task is removed, the adapter is told
                            // that single position, and the method returns at once, so the
                            // iterator is never advanced after the removal.
                            int index = 0;
                            Iterator it = RepeatTaskListFragment.this.tasks.iterator();
                            while (true) {
                                if (!it.hasNext()) {
                                    break;
                                }
                                RepeatTask task = (RepeatTask) it.next();
                                Intrinsics.checkExpressionValueIsNotNull(task, "task");
                                Long taskId = task.getTaskId();
                                if (taskId == null || taskId.longValue() != longExtra) {
                                    index++;
                                } else {
                                    RepeatTaskListFragment.this.tasks.remove(index);
                                    RepeatTaskListFragment.this.adapter.notifyItemRemoved(index);
                                    return;
                                }
                            }
                        }
                    }
                }
            }, "repeat_task.refresh_local", "repeat_task.refresh_remove");
            // This return skips the throw below, which runs only when recyclerView is null.
            return;
        }
        Intrinsics.throwUninitializedPropertyAccessException("rv");
        throw null;
    }

    @Override // com.brarara.qianji.repeat.repeattask.list.RepeatTaskView
    public void onGetData(List<? extends RepeatTask> list, boolean cancelRefresh) {
        // A null list, from a network error or a response without data, only stops the spinner and
        // keeps the tasks already shown.
        if (list == null) {
            PtrRecyclerView ptrRecyclerView = this.recyclerView;
            if (ptrRecyclerView != null) {
                ptrRecyclerView.onRefreshComplete();
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("rv");
                throw null;
            }
        } else {
            // The whole content is replaced. When cancelRefresh is false the spinner keeps running
            // while the presenter fetches from the network. For example, an empty local store
            // gives onGetData(empty, false), then the network finish calls onGetData(data, true).
            this.tasks.clear();
            this.tasks.addAll(list);
            this.adapter.notifyDataSetChanged();
            if (cancelRefresh) {
                PtrRecyclerView ptrRecyclerView2 = this.recyclerView;
                if (ptrRecyclerView2 != null) {
                    ptrRecyclerView2.onRefreshComplete();
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("rv");
                    throw null;
                }
            }
        }
    }

    @Override // com.brarara.qianji.ui.view.TopScrollable
    public void scrollToTop() {
        PtrRecyclerView ptrRecyclerView = this.recyclerView;
        if (ptrRecyclerView != null) {
            // Smoothly scrolls to the first row; used through TopScrollable.
            ptrRecyclerView.smoothScrollToPosition(0);
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("rv");
            throw null;
        }
    }

    public void _$_clearFindViewByIdCache() {
        HashMap hashMap = this.viewCache;
        if (hashMap != null) {
            hashMap.clear();
        }
    }

    /**
     * On a miss the id is looked up in the root view and the result is cached. With no root view,
     * this returns null without caching.
     */
    public View _$_findCachedViewById(int i) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(Integer.valueOf(i));
        if (view == null) {
            View view2 = getView();
            if (view2 == null) {
                return null;
            }
            view = view2.findViewById(i);
            this.viewCache.put(Integer.valueOf(i), view);
        }
        return view;
    }

    @Override // com.brarara.qianji.ui.base.fragment.BaseFragment
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared after super, so lookups after a view is recreated never see old views.
        _$_clearFindViewByIdCache();
    }
}

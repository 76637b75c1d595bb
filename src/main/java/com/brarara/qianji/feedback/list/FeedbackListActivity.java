/*
 * Shows a pull-to-refresh list of feedback entries, with the mode flag taken from the intent in
 * parseInitData. initViews connects the list to a FeedbackListAdapter that shares the feedbacks
 * list, creates the presenter, and starts a refresh. Results come back through onGetList, which
 * changes that shared list and notifies the adapter. A logged-in user on the full list gets a menu
 * item that opens a second instance of this screen in own-feedback mode.
 */
package com.brarara.qianji.feedback.list;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.brarara.qianji.R;
import com.brarara.qianji.app.account.AccountManager;
import com.brarara.qianji.data.model.Feedback;
import com.brarara.qianji.ui.base.BaseActivity2;
import com.gartedor.easyandroid.ui.pulltorefresh.OnPtrListener;
import com.gartedor.easyandroid.ui.pulltorefresh.PtrRecyclerView;
import com.gartedor.easyandroid.ui.pulltorefresh.loadmore.DefaultLoadMoreView;

import app.ui.empty.EmptyItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 反馈列表，通过传参"is_my_feedbacks"来控制，是我的反馈列表还是全部反馈列表
 */
public class FeedbackListActivity extends BaseActivity2 implements FeedbackListView {

    /**
     * start passes no "is_my_feedbacks" extra, so it always opens the full list.
     */
    public static final Launcher Companion = new Launcher();

    public static final class Launcher {
        public void start(Context context) {
            context.startActivity(new Intent(context, FeedbackListActivity.class));
        }
    }

    /**
     * The adapter holds this same list object, so any change to it must be followed by an adapter
     * notify call.
     */
    private List<Feedback> feedbacks = new ArrayList<>();
    private FeedbackListAdapter adapter;
    private PtrRecyclerView recyclerView;
    private FeedbackListPresenter presenter;
    private boolean isMyFeedbacks = false;

    private void initViews() {
        // Relies on isMyFeedbacks, which parseInitData has already read from the intent.
        setTitle(isMyFeedbacks ? R.string.title_my_feedbacks : R.string.feedback_center);

        SwipeRefreshLayout swipeRefreshLayout = fview(R.id.swipelayout);
        recyclerView = fview(R.id.ptrRecyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.bindSwipeRefresh(swipeRefreshLayout);
        adapter = new FeedbackListAdapter(feedbacks);
        adapter.setLoadMoreView(new DefaultLoadMoreView());
        recyclerView.setAdapter(adapter);
        recyclerView.setOnPtrListener(new OnPtrListener() {
            @Override
            public void onRefresh() {
                presenter.startRefresh();
            }

            @Override
            public void onLoadMore() {
                presenter.loadMore();
            }
        });
        // far down the list jump straight to the top, otherwise scroll smoothly
        toolbar.setOnClickListener(v -> {
            int firstItem = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
            // 40 is the cut-off position: a first visible item of 55 jumps straight to the top,
            // while 12 scrolls smoothly.
            if (firstItem > 40) {
                recyclerView.scrollToPosition(0);
            } else {
                recyclerView.smoothScrollToPosition(0);
            }
        });
        // The refresh listener above calls presenter without a null check, so the presenter must
        // exist before any onRefresh or onLoadMore callback.
        presenter = new FeebackListPresenterImpl(this, isMyFeedbacks);
        addPresenter(presenter);

        recyclerView.startRefresh();
        if (isMyFeedbacks) {
            adapter.setEmptyView(EmptyItem.createWithText(R.string.msg_my_feedback_empty));
        }
    }

    @Override
    public int getLayout() {
        return R.layout.layout_feedback_list;
    }

    @Override
    protected int getMenuRes() {
        // Shows the toolbar menu only to a logged-in user on the full list; the own-feedback
        // screen falls back to the base menu.
        return AccountManager.getInstance().isLogin() && !isMyFeedbacks ? R.menu.toolbar_feedback_list : super.getMenuRes();
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        if (item.getItemId() == R.id.menu_id_my_feedbacks) {
            Intent intent = new Intent(thisActivity(), FeedbackListActivity.class);
            intent.putExtra("is_my_feedbacks", true);
            startActivity(intent);
            return true;
        }
        return super.onMenuItemClick(item);
    }

    @Override
    public boolean parseInitData() {
        // Defaults to false, so an intent without the extra shows the full list.
        isMyFeedbacks = getIntent().getBooleanExtra("is_my_feedbacks", false);
        return super.parseInitData();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
    }

    @Override
    public void onGetList(List<Feedback> list, boolean isRefresh, boolean hasMore) {
        // A null list means the request failed. Only the matching indicator is completed,
        // load-more is given false with hasMore true, and the items already shown are kept.
        if (list == null) {
            if (isRefresh) {
                recyclerView.onRefreshComplete();
            } else {
                recyclerView.onLoadMoreComplete(false, true);
            }
            return;
        }
        // A refresh replaces the whole list. A load-more appends and notifies only the inserted
        // range.
        if (isRefresh) {
            feedbacks.clear();
            feedbacks.addAll(list);
            adapter.notifyDataSetChanged();
        } else {
            int startPos = adapter.getItemCount();
            feedbacks.addAll(list);
            adapter.notifyItemRangeInserted(startPos, list.size());
        }
        // Both completion calls run for either kind of result, so whichever indicator is active
        // gets completed.
        recyclerView.onRefreshComplete();
        recyclerView.onLoadMoreComplete(true, hasMore);
    }
}

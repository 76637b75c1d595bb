/*
 * Shows a bottom sheet listing books for the user to pick one. initViews builds the adapter over
 * the shared books list, wires the retry callback and starts the first load. loadBooks creates a
 * lifecycle-observing presenter that reports back through onGetList, which refills books and
 * refreshes the adapter. A tap on an allowed book closes the sheet and passes that book to the
 * caller's callback.
 */
package com.brarara.qianji.book.choose;

import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.volley.VolleyManager;
import app.ui.dialog.ViewAnimUtils;

import com.brarara.qianji.R;
import com.brarara.qianji.book.manager.BookListView;
import com.brarara.qianji.book.manager.BookManagePresenterImpl;
import com.brarara.qianji.data.model.Book;
import com.brarara.qianji.ui.user.vip.VipPermissions;
import com.brarara.qianji.ui.view.CommonLoadingLayout;
import com.gartedor.free2017.view.sheet.BaseSheetFragment;

import java.util.ArrayList;
import java.util.List;

public final class BookChooseDialog extends BaseSheetFragment
        implements BookListView {

    private final boolean includeAll;
    private final int bookType;
    // when false, choosing an expired book is blocked
    private final boolean allowExpired;

    private CommonLoadingLayout loadingLayout;
    /**
     * The adapter reads this list directly, and onGetList changes it in place, so the adapter
     * keeps the same reference.
     */
    private final ArrayList<Book> books = new ArrayList<>();
    private RecyclerView recyclerView;
    private BookChooseAdapter adapter;
    private BookChooseAdapter.ChooseCallback chooseListener;
    private BookManagePresenterImpl presenter;

    /**
     * The no-arg form passes false and -1 on to the presenter, blocks expired books and has no
     * callback, so a choice only closes the sheet.
     */
    public BookChooseDialog() {
        this(false, -1, false, null);
    }

    public BookChooseDialog(boolean includeAll, int bookType, boolean allowExpired, BookChooseAdapter.ChooseCallback listener) {
        this.includeAll = includeAll;
        this.bookType = bookType;
        this.allowExpired = allowExpired;
        this.chooseListener = listener;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.book_manager_fragment;
    }

    private void loadBooks() {
        ViewAnimUtils.showView(loadingLayout);
        if (loadingLayout != null) loadingLayout.onLoading();

        // A new presenter is built on each call, retries included, and registered with this
        // fragment's lifecycle.
        presenter = new BookManagePresenterImpl(this, includeAll, bookType);
        getLifecycle().addObserver(presenter);

        presenter.loadList(false);
    }

    private void updateLoading(boolean isSuccess) {
        if (isSuccess) {
            ViewAnimUtils.goneView(loadingLayout);
        } else if (loadingLayout != null) {
            loadingLayout.onRetry();
        }
    }

    @Override
    public void dismiss() {
        // Asks Volley to cancel requests filed under this dialog's hash code before the sheet
        // closes.
        VolleyManager.cancelRequest(hashCode());
        super.dismiss();
    }

    @Override
    protected void initViews() {
        super.initViews();

        TextView tvTitle = fview(R.id.title);
        tvTitle.setText(R.string.book_choose_tip);

        adapter = new BookChooseAdapter(books, new BookChooseAdapter.ChooseCallback() {
            @Override
            public void onChoose(Book book) {
                if (!allowExpired && VipPermissions.INSTANCE.checkBookExpired(book)) {
                    return;
                }

                // Closes before notifying the callback. The state-loss variant lets a tap that
                // arrives after the state has been saved still dismiss the sheet.
                dismissAllowingStateLoss();
                if (chooseListener != null) {
                    chooseListener.onChoose(book);
                }
            }
        });

        recyclerView = fview(R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        recyclerView.setAdapter(adapter);

        loadingLayout = fview(R.id.loading_progress);
        if (loadingLayout != null) {
            loadingLayout.setCallBack(new CommonLoadingLayout.RetryCallback() {
                @Override
                public final void startRetry() {
                    loadBooks();
                }
            });
        }

        //fisrt load books
        loadBooks();
    }

    //BookListView
    @Override
    public void onGetList(List<? extends Book> list, boolean isNiuBiMode) {
        // A null list counts as failure: the loading view switches to retry and the books already
        // shown stay. Any non-null list, even an empty one, hides the loader and replaces the
        // contents.
        updateLoading(list != null);

        if (list != null) {
            books.clear();
            books.addAll(list);
            adapter.notifyDataSetChanged();
        }
    }

}

/*
 * Deletes one book after the user confirms, for a book handed in through Companion.start. onCreate
 * reads the book from the intent and wires the delete button to deleteBook, which shows progress
 * and sends a server delete request. A successful reply removes the book and its bills from the
 * local database and moves off it if it is current. finishDelete then stops the progress and, on
 * success, broadcasts the id and closes the screen.
 */
package com.brarara.qianji.book.manager;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.brarara.arc.http.response.ValueResponse;
import app.device.vendor.ToastUtils;
import app.net.RequestListener;
import com.brarara.qianji.R;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import com.brarara.qianji.app.account.AccountManager;
import com.brarara.qianji.broadcast.BroadcastSender;
import com.brarara.qianji.data.model.Book;
import com.brarara.qianji.e.d.c.BillDao;
import com.brarara.qianji.e.d.c.BookDao;
import com.brarara.qianji.i.a.d.BookApi;
import com.brarara.qianji.ui.base.BaseActivity;
import com.brarara.qianji.ui.base.view.ProgressButton;

import java.util.HashMap;

public final class BookDeleteAct extends BaseActivity {
    /**
     * View cache keyed by view id, created on first use by _$_findCachedViewById.
     */
    private HashMap _$_findViewCache;
    public static final BookDeleteAct.Companion Companion = new BookDeleteAct.Companion((DefaultConstructorMarker) null);
    private ProgressButton deleteButton;

    public View _$_findCachedViewById(int i) {
        if (this._$_findViewCache == null) {
            this._$_findViewCache = new HashMap();
        }

        // A cached null also falls through to findViewById, so ids absent from the layout are
        // looked up again on every call.
        View view = (View) this._$_findViewCache.get(i);
        if (view == null) {
            view = this.findViewById(i);
            this._$_findViewCache.put(i, view);
        }

        return view;
    }

    public void _$_clearFindViewByIdCache() {
        if (this._$_findViewCache != null) {
            this._$_findViewCache.clear();
        }

    }

    @Override
    public int getLayout() {
        return R.layout.act_book_manager_delete;
    }

    /**
     * deleteButton is assigned only in onCreate's else-branch. Without it, this throws instead of
     * sending a request.
     */
    private final void deleteBook(final long bookId) {
        ProgressButton btnDelete = this.deleteButton;
        if (btnDelete == null) {
            Intrinsics.throwUninitializedPropertyAccessException("btnDelete");
            throw null;
        } else {
            btnDelete.startProgress();
            BookApi bookApi = new BookApi();
            AccountManager accountManager = AccountManager.getInstance();
            this.addRequest(bookApi.delete(bookId, accountManager.getLoginUserID(), new RequestListener<ValueResponse<Integer>>() {
                @Override
                public void onError(int errorCode, String msg) {
                    super.onError(errorCode, msg);
                    BookDeleteAct.this.finishDelete(-1L, false);
                }

                @Override
                public void onExecuteRequest(ValueResponse<Integer> result) {
                    super.onExecuteRequest(result);
                    // Local rows change only after the server reports success. The book's bills
                    // are removed by the same book id.
                    if (result != null && result.isSuccess()) {
                        new BookDao().deleteById(bookId);
                        (new BillDao()).deleteByBookId(bookId);
                        BookManager bookManager = BookManager.getInstance();
                        // If the deleted book was current, the default book becomes current so
                        // later reads don't use the removed id.
                        if (bookManager.getCurrentBookId() == bookId) {
                            BookManager.getInstance().switchBook(Book.defaultBook());
                        }
                    }

                }

                @Override
                public void onFinish(ValueResponse<Integer> result) {
                    super.onFinish(result);
                    BookDeleteAct.this.finishDelete(bookId, true);
                }
            }));
        }
    }

    private final void finishDelete(long id, boolean success) {
        ProgressButton btnDelete = this.deleteButton;
        if (btnDelete == null) {
            Intrinsics.throwUninitializedPropertyAccessException("btnDelete");
            throw null;
        } else {
            btnDelete.stopProgress();
            if (success) {
                // BroadcastSender the deleted book id so other screens can drop it.
                BroadcastSender.sendValueAction("com.free2017.broadcastbook.delete", id);
                this.finish();
            }

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setTitle(R.string.book_delete_title);
        // The book is read as a Parcelable under the "book" key. Without it, the screen shows a
        // toast and closes.
        final Book book = (Book) this.getIntent().getParcelableExtra("book");
        if (book == null) {
            ToastUtils.getInstance().showRes(R.string.book_not_found);
            this.finish();
        } else {
            TextView titleView = this.fview(R.id.book_delete_name);
            titleView.setText(book.getName());
            View deleteButtonView = this.fview(R.id.book_delete_btn, new View.OnClickListener() {
                @Override
                public final void onClick(View it) {
                    BookDeleteAct.this.deleteBook(book.getBookId());
                }
            });
            // Both deleteBook and finishDelete require this field.
            this.deleteButton = (ProgressButton) deleteButtonView;
        }

    }

    /**
     * Static entry point for opening the screen. The constructor taking DefaultConstructorMarker
     * only delegates to the private one.
     */
    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker $constructor_marker) {
            this();
        }

        /**
         * Writes the book under the same "book" key that onCreate reads, so the two must stay in
         * step.
         */
        public final void start(Context context, Book book) {
            Intent intent = new Intent(context, BookDeleteAct.class);
            intent.putExtra("book", book);
            context.startActivity(intent);
        }
    }
}

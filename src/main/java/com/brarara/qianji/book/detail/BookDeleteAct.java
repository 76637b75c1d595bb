/*
 * Screen that confirms and carries out deleting one book together with its bills. onCreate reads
 * the book from the intent, shows its name, counts its local bills on a background thread and asks
 * the server whether anything blocks deletion; that answer lands in memberInfo and drives the hint
 * text. Tapping delete goes through confirmDelete, which refuses while memberInfo is missing or
 * reports unresolved items, and otherwise a confirmation dialog leads to deleteBook. deleteBook
 * calls the server first, and only on success removes the book and its bills locally and
 * broadcasts the deletion before the screen closes.
 */
package com.brarara.qianji.book.detail;

import com.brarara.qianji.R;
import com.brarara.qianji.book.manager.BookManager;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import app.ui.dialog.ViewAnimUtils;
import app.ui.dialog.DialogHelper;

import c5.ApiException;

import com.brarara.qianji.data.db.dbhelper.BillDbHelper;
import com.brarara.qianji.data.model.BillDao;
import com.brarara.qianji.data.model.Book;
import com.brarara.qianji.book.api.BookApi;
import com.brarara.qianji.network.api.book.BookMemberInfo;

import com.brarara.qianji.broadcast.BroadcastSender;

import com.brarara.qianji.app.account.AccountManager;

import java.security.NoSuchAlgorithmException;

import com.brarara.qianji.ui.base.BaseActivity;

import app.net.RequestListener;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;

import com.brarara.arc.http.response.ValueResponse;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

import org.greenrobot.greendao.query.QueryBuilder;

import app.device.vendor.ToastUtils;

public final class BookDeleteAct extends BaseActivity {

    /**
     * Static entry point; callers use Companion.start instead of building the intent themselves,
     * so the extra key matches what onCreate reads.
     */
    public static final BookDeleteStarter Companion = new BookDeleteStarter(null);

    /**
     * Set from the intent extra in onCreate before any other method here runs; every reader throws
     * an uninitialized-property exception if it is still null.
     */
    public Book book;

    /**
     * Result of the delete-check request; it stays null until that request succeeds, and
     * confirmDelete treats null as information not yet loaded.
     */
    public BookMemberInfo memberInfo;

    public static final class BookDeleteStarter {
        public BookDeleteStarter() {
        }

        public final void start(Context context, Book book) {
            Intrinsics.checkNotNullParameter(context, "context");
            Intrinsics.checkNotNullParameter(book, "book");
            Intent intent = new Intent(context, (Class<?>) BookDeleteAct.class);
            // The key "extra_book" must match the one onCreate passes to getParcelableExtra.
            intent.putExtra("extra_book", book);
            context.startActivity(intent);
        }

        public BookDeleteStarter(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }

    /**
     * Bridges the confirmation dialog's result callback to onDeleteConfirmed.
     */
    public static void handleConfirm(BookDeleteAct bookDeleteAct, Boolean bool) {
        onDeleteConfirmed(bookDeleteAct, bool);
    }

    public static final void onDeleteClicked(BookDeleteAct bookDeleteAct, View view) {
        Intrinsics.checkNotNullParameter(bookDeleteAct, "this$0");
        bookDeleteAct.confirmDelete();
    }

    /**
     * Runs on the worker thread started by loadBillCount, so the database query stays off the UI
     * thread. If the DAO is null the count stays at 0 and 0 is shown. The result goes back through
     * runOnUiThread because views may only be touched on the main thread.
     */
    public static final void queryBillCount(BookDeleteAct bookDeleteAct, TextView textView) {
        Intrinsics.checkNotNullParameter(bookDeleteAct, "this$0");
        AbstractDao dao = new BillDbHelper().getDao();
        // A holder object, so that the lambda passed to runOnUiThread can read the count set
        // inside the if-block.
        Ref.LongRef count = new Ref.LongRef();
        if (dao != null) {
            QueryBuilder queryBuilder = dao.queryBuilder();
            Property bookIdProperty = BillDao.Properties.BookId;
            Book book = bookDeleteAct.book;
            if (book == null) {
                Intrinsics.throwUninitializedPropertyAccessException("book");
                book = null;
            }
            // Counts only bills whose book id equals this book's id; for example, a book with 42
            // stored bills shows "42".
            count.element = queryBuilder.where(bookIdProperty.eq(book.getBookId())).count();
        }
        bookDeleteAct.runOnUiThread(() -> showBillCount(textView, count));
    }

    /**
     * Runs on the main thread and writes the count as plain digits into the count view.
     */
    public static final void showBillCount(TextView textView, Ref.LongRef count) {
        Intrinsics.checkNotNullParameter(count, "$count");
        textView.setText(String.valueOf(count.element));
    }

    /**
     * Needs book to be set already, so onCreate calls it only after storing the extra.
     */
    private final void initViews() {
        setTitle(com.brarara.qianji.R.string.book_delete_title);
        TextView textView = fview(R.id.book_delete_book_name);
        Book book = this.book;
        if (book == null) {
            Intrinsics.throwUninitializedPropertyAccessException("book");
            book = null;
        }
        textView.setText(book.getName());
        BookDeleteAct act = this;
        fview(R.id.book_delete_confirm).setOnClickListener(clicked -> onDeleteClicked(act, clicked));
    }

    /**
     * Only a true result from the dialog starts the deletion; false leaves the screen open with
     * nothing changed, and a null result fails the checkNotNull.
     */
    public static final void onDeleteConfirmed(BookDeleteAct bookDeleteAct, Boolean bool) {
        Intrinsics.checkNotNullParameter(bookDeleteAct, "this$0");
        Intrinsics.checkNotNull(bool);
        if (bool.booleanValue()) {
            bookDeleteAct.deleteBook();
        }
    }

    /**
     * Shows a progress dialog, then sends the delete request with the book id and the logged-in
     * user id. Local removal happens only in onExecuteRequest after a successful response, so a
     * failed request leaves the local book and its bills untouched.
     */
    public final void deleteBook() {
        showDialog(DialogHelper.INSTANCE.buildSimpleProgressDialog(this));
        RequestListener<ValueResponse> callback = new RequestListener<ValueResponse>() {
            @Override
            public void onExecuteRequest(ValueResponse result) {
                super.onExecuteRequest(result);
                // A null or unsuccessful response skips all local cleanup.
                if (result != null && result.isSuccess()) {
                    BookManager bookManager = BookManager.getInstance();
                    Book book = BookDeleteAct.this.book;
                    Book book1 = null;
                    if (book == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("book");
                        book = null;
                    }
                    // The book leaves the in-memory manager before its bills are deleted from the
                    // database.
                    bookManager.delete(book);
                    BillDbHelper billDbHelper = new BillDbHelper();
                    Book book2 = BookDeleteAct.this.book;
                    if (book2 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("book");
                        book2 = null;
                    }
                    Number bookId = book2.getBookId();
                    Intrinsics.checkNotNullExpressionValue(bookId, "getBookId(...)");
                    // The delete broadcast goes out only when the bill deletion reports true, so
                    // listeners hear of the deletion only after the local bills are gone.
                    if (billDbHelper.deleteByBookId(bookId.longValue())) {
                        Book book3 = BookDeleteAct.this.book;
                        if (book3 == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("book");
                        } else {
                            book1 = book3;
                        }
                        BroadcastSender.sendValueAction("com.free2017.broadcastbook.delete", book1.getBookId());
                    }
                }
            }

            @Override
            public void onFinish(ValueResponse result) {
                super.onFinish(result);
                // Closes the progress dialog and leaves the screen, whatever the response held.
                BookDeleteAct.this.clearDialog();
                BookDeleteAct.this.finish();
            }

            @Override
            public void onError(int code, String msg) {
                super.onError(code, msg);
                // On error only the dialog is cleared, so the user stays on this screen and can
                // try again.
                BookDeleteAct.this.clearDialog();
            }
        };
        BookApi api = new BookApi();
        Book book = this.book;
        if (book == null) {
            Intrinsics.throwUninitializedPropertyAccessException("book");
            book = null;
        }
        Number bookId = book.getBookId();
        Intrinsics.checkNotNullExpressionValue(bookId, "getBookId(...)");
        addRequest(api.delete(bookId.longValue(), AccountManager.getInstance().getLoginUserID(), callback));
    }

    /**
     * Picks one of three texts. Both flags set gives the "both" text, and only the member flag
     * gives the "member" text. Every other case, including only the owner flag, falls through to
     * the "owner" text. It is called from refreshUnresolvedHint only after hasAnyUnresolved
     * returned true.
     */
    public final String buildUnresolvedMessage(BookMemberInfo bookMemberInfo) {
        if (bookMemberInfo.ownerHasUnresolved && bookMemberInfo.memberHasUnresolved) {
            String string = getString(com.brarara.qianji.R.string.book_delete_unresolved_both);
            Intrinsics.checkNotNullExpressionValue(string, "getString(...)");
            return string;
        }
        if (bookMemberInfo.memberHasUnresolved) {
            String string2 = getString(com.brarara.qianji.R.string.book_delete_unresolved_member);
            Intrinsics.checkNotNullExpressionValue(string2, "getString(...)");
            return string2;
        }
        String string3 = getString(com.brarara.qianji.R.string.book_delete_unresolved_owner);
        Intrinsics.checkNotNullExpressionValue(string3, "getString(...)");
        return string3;
    }

    // Counts the bills of this book off the UI thread.
    public final void loadBillCount() {
        // "..." stays in place while the background count runs.
        TextView textView = fview(R.id.book_delete_bill_count);
        textView.setText("...");
        BookDeleteAct act = this;
        new Thread(() -> queryBillCount(act, textView)).start();
    }

    @Override
    public int getLayout() {
        return R.layout.act_book_delete;
    }

    /**
     * Three outcomes: a null memberInfo (check still pending or failed) shows a failure toast;
     * unresolved items shake the hint instead of deleting; otherwise the confirmation dialog opens
     * and its result goes to handleConfirm.
     */
    public final void confirmDelete() {
        BookMemberInfo bookMemberInfo = this.memberInfo;
        if (bookMemberInfo == null) {
            ToastUtils.getInstance().showText(thisActivity(), getString(com.brarara.qianji.R.string.book_delete_info_failed));
            return;
        }
        if (bookMemberInfo.hasAnyUnresolved()) {
            shakeUnresolvedHint();
            return;
        }
        showDialog(ViewAnimUtils.buildConfirmDialog(thisActivity(), result -> handleConfirm(this, (Boolean) result)));
    }

    /**
     * Asks the server whether the book can be deleted. onFinish stores the data only on success
     * but refreshes the hint either way, so a failed check leaves memberInfo null and the hint
     * hidden.
     */
    public final void loadMemberInfo() {
        RequestListener<ValueResponse> callback = new RequestListener<ValueResponse>() {
            @Override
            public void onFinish(ValueResponse result) {
                super.onFinish(result);
                if (result != null && result.isSuccess()) {
                    BookDeleteAct.this.memberInfo = (BookMemberInfo) result.getData();
                }
                BookDeleteAct.this.refreshUnresolvedHint();
            }

            @Override
            public void onError(int code, String msg) {
                // Errors add nothing beyond the base handling, and memberInfo keeps its previous
                // value.
                super.onError(code, msg);
            }
        };
        BookApi bookApi = new BookApi();
        Book book = this.book;
        if (book == null) {
            Intrinsics.throwUninitializedPropertyAccessException("book");
            book = null;
        }
        Number bookId = book.getBookId();
        Intrinsics.checkNotNullExpressionValue(bookId, "getBookId(...)");
        addRequest(bookApi.deleteCheck(bookId.longValue(), AccountManager.getInstance().getLoginUserID(), callback));
    }

    // Shakes the hint horizontally to draw attention, only while it is shown.
    public final void shakeUnresolvedHint() {
        View view = (TextView) fview(R.id.book_delete_unresolved_hint);
        // 0 is View.VISIBLE, so a hidden or gone hint is left still.
        if (view.getVisibility() != 0) {
            return;
        }
        // The offsets in pixels shrink from 10 to 4 around 0 over 500 ms and end at 0, so the view
        // returns to its place.
        ObjectAnimator.ofFloat(view, "translationX", new float[]{0.0f, -10.0f, 10.0f, -8.0f, 6.0f, -4.0f, 0.0f})
                .setDuration(500L).start();
    }

    /**
     * The hint is hidden when memberInfo is null or nothing
     * is unresolved.
     */
    public final void refreshUnresolvedHint() {
        TextView hintView = fview(R.id.book_delete_unresolved_hint);
        BookMemberInfo bookMemberInfo = this.memberInfo;
        if (bookMemberInfo != null && bookMemberInfo.hasAnyUnresolved()) {
            hintView.setVisibility(View.VISIBLE);
            // The message is rebuilt only when the hint is shown.
            hintView.setText(buildUnresolvedMessage(bookMemberInfo));
            return;
        }
        hintView.setVisibility(View.GONE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // A missing intent and a missing extra are treated the same way.
        Book parcelableExtra = intent != null ? (Book) intent.getParcelableExtra("extra_book") : null;
        // Without a book the screen closes at once, before any view setup or request that reads
        // book.
        if (parcelableExtra == null) {
            finish();
            return;
        }
        this.book = parcelableExtra;
        // Order matters: book is set first because initViews and both loaders read it.
        initViews();
        loadBillCount();
        loadMemberInfo();
    }
}

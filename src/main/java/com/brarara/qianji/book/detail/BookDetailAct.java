/*
 * Screen listing a book's members, with actions to invite, quit, delete, and show or hide the
 * book. onCreate takes the book from the intent, and initViews wires a pull-to-refresh list whose
 * adapter shares the members list. Refreshes ask BookDetailPresenterImpl for members, and the
 * presenter answers through onGetMemberList and onQuit. Adapter callbacks route each row action to
 * a method here, with default-book and owner checks before inviting or deleting. Visibility
 * changes go to the server, update the stored book on success and are broadcast; a receiver
 * registered here redraws the list on that broadcast and copies in edits to the same book.
 */
package com.brarara.qianji.book.detail;

import com.brarara.qianji.R;
import com.brarara.qianji.book.manager.BookManager;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.text.TextUtils;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.ui.dialog.DialogHelper;

import c5.ApiException;

import com.brarara.qianji.data.db.dbhelper.BookDbHelper;
import com.brarara.qianji.data.model.Book;
import com.brarara.qianji.data.model.User;
import com.brarara.qianji.book.api.BookApi;
import com.gartedor.easyandroid.ui.pulltorefresh.PtrRecyclerView;

import kotlin.collections.CollectionsKt;

import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import app.base.receiver.BaseActionReceiver;

import app.net.RequestListener;

import com.brarara.qianji.ui.base.BaseActivity;

import com.brarara.arc.http.response.ValueResponse;

import com.gartedor.easyandroid.ui.pulltorefresh.OnPtrListener;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import sheet.PermissionItem;
import sheet.PermissionSheet;

import xd.BookDetailView;

import com.brarara.qianji.book.invitecode.InviteCodeDialog;

import app.device.vendor.ToastUtils;

import com.brarara.qianji.broadcast.BroadcastSender;

import com.brarara.qianji.app.account.AccountManager;

public final class BookDetailAct extends BaseActivity implements BookDetailView {

    /**
     * Set from the intent in onCreate and possibly replaced in onRestoreInstanceState; the
     * receiver updates it in place when an edited copy of the same book is broadcast.
     */
    public Book book;

    /**
     * Assigned in initViews, and readers throw if they run before that.
     */
    public PtrRecyclerView rv;

    /**
     * The same list object is handed to the adapter, so onGetMemberList changes it in place and
     * then notifies, instead of replacing it.
     */
    public ArrayList<User> members = new ArrayList<>();

    /**
     * Created and bound in initViews; the refresh listener and the quit confirmation read it.
     */
    public BookDetailPresenterImpl presenter;

    public BookMemberAdapter adapter;

    // Set once the first refresh has been requested.
    public boolean hasRefreshed;

    /**
     * Static entry point that puts the book in the intent under the key onCreate reads.
     */
    public static final BookDetailStarter Companion = new BookDetailStarter(null);

    public static final class BookDetailStarter {
        public BookDetailStarter() {
        }

        public final void start(Context context, Book book) {
            Intrinsics.checkNotNullParameter(context, "context");
            Intrinsics.checkNotNullParameter(book, "book");
            Intent intent = new Intent(context, (Class<?>) BookDetailAct.class);
            intent.putExtra("extra_book", book);
            context.startActivity(intent);
        }

        public BookDetailStarter(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }

    /**
     * Picks the confirmation text. An owner always gets the owner message. A non-owner gets the
     * second message only when the row is their own user, and -1 marks that no dialog is shown.
     * For example, a non-owner tapping quit on another member's row sees nothing.
     */
    public final void confirmQuit(User user) {
        int messageRes;
        Book book = this.book;
        Intrinsics.checkNotNull(book);
        if (book.isOwner()) {
            messageRes = com.brarara.qianji.R.string.dialog_quit_book_msg;
        } else {
            messageRes = TextUtils.equals(user.getId(), AccountManager.getInstance().getLoginUserID()) ? com.brarara.qianji.R.string.dialog_quit_book_msg2 : -1;
        }
        // Here -1 serves only as the no-dialog marker.
        if (messageRes != -1) {
            BookDetailAct act = this;
            showDialog(DialogHelper.INSTANCE.buildSimpleAlertDialog(this, com.brarara.qianji.R.string.tips, messageRes,
                    (dialogInterface, which) -> onQuitConfirmed(act, user, dialogInterface, which)));
        }
    }

    /**
     * Runs after the user confirms. It sends the quit request for this book and the given user's
     * id through the presenter, which reports back through onQuit.
     */
    public static final void onQuitConfirmed(BookDetailAct bookDetailAct, User user, DialogInterface dialogInterface, int which) {
        Intrinsics.checkNotNullParameter(bookDetailAct, "this$0");
        Intrinsics.checkNotNullParameter(user, "$user");
        BookDetailPresenterImpl bookDetailPresenterImpl = bookDetailAct.presenter;
        if (bookDetailPresenterImpl == null) {
            Intrinsics.throwUninitializedPropertyAccessException("presenter");
            bookDetailPresenterImpl = null;
        }
        Book book = bookDetailAct.book;
        Intrinsics.checkNotNull(book);
        Number bookId = book.getBookId();
        Intrinsics.checkNotNullExpressionValue(bookId, "getBookId(...)");
        long jLongValue = bookId.longValue();
        String id = user.getId();
        Intrinsics.checkNotNullExpressionValue(id, "getId(...)");
        bookDetailPresenterImpl.quite(jLongValue, id);
    }

    /**
     * Confirming the hide leads to the same server call that showing a hidden book uses.
     */
    public static final void onHideConfirmed(BookDetailAct bookDetailAct, DialogInterface dialogInterface, int which) {
        Intrinsics.checkNotNullParameter(bookDetailAct, "this$0");
        bookDetailAct.changeVisible();
    }

    /**
     * A default book cannot be deleted and only the owner may delete; every other case opens the
     * delete screen for this book.
     */
    public final void startDeleteBook() {
        Book book = this.book;
        Intrinsics.checkNotNull(book);
        if (book.isDefaultBook()) {
            ToastUtils.getInstance().showToast(this, com.brarara.qianji.R.string.book_default_cannot_delete_tip);
            return;
        }
        Book book2 = this.book;
        Intrinsics.checkNotNull(book2);
        if (!book2.isOwner()) {
            ToastUtils.getInstance().showToast(this, com.brarara.qianji.R.string.book_only_owner_delete);
        } else {
            // The delete screen gets this book through its intent extra.
            BookDeleteAct.Companion.start(this, this.book);
        }
    }

    /**
     * Builds the list, adapter, refresh listener, presenter and broadcast receiver, and needs book
     * to be set already.
     */
    private final void initViews() {
        setTitle(com.brarara.qianji.R.string.book_detail_title);
        SwipeRefreshLayout swipeRefreshLayout = fview(R.id.book_detail_refresh);
        PtrRecyclerView ptrRecyclerView = fview(R.id.refresh_recyclerview);
        this.rv = ptrRecyclerView;
        PtrRecyclerView ptrRecyclerView2 = null;
        if (ptrRecyclerView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("rv");
            ptrRecyclerView = null;
        }
        ptrRecyclerView.bindSwipeRefresh(swipeRefreshLayout);
        PtrRecyclerView ptrRecyclerView3 = this.rv;
        if (ptrRecyclerView3 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("rv");
            ptrRecyclerView3 = null;
        }
        ptrRecyclerView3.setLayoutManager(new LinearLayoutManager(this));
        Book book = this.book;
        Intrinsics.checkNotNull(book);
        ArrayList<User> arrayList = this.members;
        // Each row action from the adapter is forwarded to a method of this activity.
        BookMemberAdapter.Callback callback = new BookMemberAdapter.Callback() {
            @Override
            public void onDelete() {
                BookDetailAct.this.startDeleteBook();
            }

            @Override
            public void onInvite() {
                // Invite follows the same order of checks as delete, default book first and then
                // ownership, before the invite code dialog opens for this book id.
                Book book2 = BookDetailAct.this.book;
                Intrinsics.checkNotNull(book2);
                if (book2.isDefaultBook()) {
                    ToastUtils.getInstance().showToast(BookDetailAct.this.thisActivity(), com.brarara.qianji.R.string.book_default_cannot_invite);
                    return;
                }
                Book book3 = BookDetailAct.this.book;
                Intrinsics.checkNotNull(book3);
                if (!book3.isOwner()) {
                    ToastUtils.getInstance().showToast(BookDetailAct.this.thisActivity(), com.brarara.qianji.R.string.book_only_owner_invite);
                    return;
                }
                Book book4 = BookDetailAct.this.book;
                Intrinsics.checkNotNull(book4);
                Number bookId = book4.getBookId();
                Intrinsics.checkNotNullExpressionValue(bookId, "getBookId(...)");
                long jLongValue = bookId.longValue();
                // "book_code_sheet" is the tag under which the dialog fragment is added to the
                // fragment manager.
                new InviteCodeDialog(jLongValue).show(BookDetailAct.this.getSupportFragmentManager(), "book_code_sheet");
            }

            @Override
            public void onQuit(User user) {
                Intrinsics.checkNotNullParameter(user, "user");
                BookDetailAct.this.confirmQuit(user);
            }

            @Override
            public void onShowPermission() {
                BookDetailAct.this.showPermissionSheet();
            }

            @Override
            public void toggleVisibility() {
                BookDetailAct.this.toggleBookVisibility();
            }
        };
        this.adapter = new BookMemberAdapter(book, arrayList, callback);
        PtrRecyclerView ptrRecyclerView4 = this.rv;
        if (ptrRecyclerView4 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("rv");
            ptrRecyclerView4 = null;
        }
        BookMemberAdapter bookMemberAdapter = this.adapter;
        if (bookMemberAdapter == null) {
            Intrinsics.throwUninitializedPropertyAccessException("adapter");
            bookMemberAdapter = null;
        }
        ptrRecyclerView4.setAdapter(bookMemberAdapter);
        PtrRecyclerView ptrRecyclerView5 = this.rv;
        if (ptrRecyclerView5 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("rv");
            ptrRecyclerView5 = null;
        }
        ptrRecyclerView5.setOnPtrListener(new OnPtrListener() {
            @Override
            public void onLoadMore() {
            }

            @Override
            public void onRefresh() {
                BookDetailPresenterImpl bookDetailPresenterImpl = BookDetailAct.this.presenter;
                if (bookDetailPresenterImpl == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("presenter");
                    bookDetailPresenterImpl = null;
                }
                Book book2 = BookDetailAct.this.book;
                Intrinsics.checkNotNull(book2);
                Number bookId = book2.getBookId();
                Intrinsics.checkNotNullExpressionValue(bookId, "getBookId(...)");
                // The first refresh passes false and every later one passes true, because
                // hasRefreshed is set only after the call.
                bookDetailPresenterImpl.loadMembers(bookId.longValue(), BookDetailAct.this.hasRefreshed);
                BookDetailAct.this.hasRefreshed = true;
            }
        });
        // The presenter is bound here, before startRefresh below, because onRefresh reads it.
        bindPresenter(this.presenter = new BookDetailPresenterImpl(this));
        // For the fake default book, pull-to-refresh is turned off and no initial load runs; for
        // any other book a refresh starts at once.
        if (BookManager.isFakeDefaultBook(this.book)) {
            swipeRefreshLayout.setEnabled(false);
        } else {
            PtrRecyclerView ptrRecyclerView6 = this.rv;
            if (ptrRecyclerView6 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("rv");
            } else {
                ptrRecyclerView2 = ptrRecyclerView6;
            }
            ptrRecyclerView2.startRefresh();
        }
        // Listens for two actions: a visibility change redraws the rows, and a submitted book
        // replaces this book's fields only when its id matches the shown book's id.
        registerActions(new BaseActionReceiver() {
            @Override
            public void handleAction(Intent intent) {
                Intrinsics.checkNotNullParameter(intent, "intent");
                if (Intrinsics.areEqual("book.visiblechange", intent.getAction())) {
                    BookMemberAdapter bookMemberAdapter2 = BookDetailAct.this.adapter;
                    if (bookMemberAdapter2 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("adapter");
                        bookMemberAdapter2 = null;
                    }
                    bookMemberAdapter2.notifyDataSetChanged();
                    return;
                }
                if (Intrinsics.areEqual("com.free2017.broadcastbook.submit", intent.getAction())) {
                    Book book2 = (Book) intent.getParcelableExtra("data");
                    if (book2 != null) {
                        Long id = book2.getBookId();
                        Book book3 = BookDetailAct.this.book;
                        // Intrinsics.areEqual compares the boxed ids by value and accepts null on
                        // either side.
                        if (Intrinsics.areEqual(id, book3 != null ? book3.getBookId() : null)) {
                            Book book4 = BookDetailAct.this.book;
                            if (book4 != null) {
                                // Copies into the existing object, which the adapter also holds,
                                // instead of swapping the reference.
                                book4.copy(book2);
                            }
                        }
                    }
                }
            }
        }, "book.visiblechange", "com.free2017.broadcastbook.submit");
    }

    /**
     * Sends the visibility toggle for this book. On a successful response the local book flips its
     * visible flag and is written back to the database, and if it is the current book the manager
     * switches to the default book. onFinish broadcasts the visibility change, which the receiver
     * in initViews turns into an adapter redraw.
     */
    public final void changeVisible() {
        RequestListener<ValueResponse> apiCallback = new RequestListener<ValueResponse>() {
            @Override
            public void onExecuteRequest(ValueResponse result) {
                super.onExecuteRequest(result);
                // A null or failed response leaves the local book unchanged.
                if (result == null || !result.isSuccess()) {
                    return;
                }
                Book book = BookDetailAct.this.book;
                Intrinsics.checkNotNull(book);
                book.toggleVisible();
                BookDbHelper bookDbHelper = new BookDbHelper();
                Book book2 = BookDetailAct.this.book;
                Intrinsics.checkNotNull(book2);
                // insertOrReplace writes the whole book, so the toggled flag is stored.
                bookDbHelper.insertOrReplace(book2);
                BookManager bookManager = BookManager.getInstance();
                Book book3 = BookDetailAct.this.book;
                Intrinsics.checkNotNull(book3);
                Number bookId = book3.getBookId();
                Intrinsics.checkNotNullExpressionValue(bookId, "getBookId(...)");
                // The current book is switched away from after any successful toggle, whether it
                // hid or showed the book.
                if (bookManager.isCurrentBook(bookId.longValue())) {
                    BookManager.getInstance().switchToDefault();
                }
            }

            @Override
            public void onFinish(ValueResponse result) {
                super.onFinish(result);
                BroadcastSender.sendEmptyAction("book.visiblechange");
            }
        };
        BookApi bookApi = new BookApi();
        Book book = this.book;
        Intrinsics.checkNotNull(book);
        Number bookId = book.getBookId();
        Intrinsics.checkNotNullExpressionValue(bookId, "getBookId(...)");
        addRequest(bookApi.changeVisible(bookId.longValue(), AccountManager.getInstance().getLoginUserID(), apiCallback));
    }

    /**
     * Builds three fixed permission entries (owner, member and notice), each with a title, a
     * description and an icon, and shows them in a bottom sheet.
     */
    public final void showPermissionSheet() {
        ArrayList list = CollectionsKt.arrayListOf(new PermissionItem[]{
                new PermissionItem(com.brarara.qianji.R.string.book_permission_owner_title, Integer.valueOf(com.brarara.qianji.R.string.book_permission_owner_desc), 0,
                        "https://res.bookapp.example/ic_book_owner.png"),
                new PermissionItem(com.brarara.qianji.R.string.book_permission_member_title, Integer.valueOf(com.brarara.qianji.R.string.book_permission_member_desc), 0,
                        "https://res.bookapp.example/ic_book_member.png"),
                new PermissionItem(com.brarara.qianji.R.string.book_permission_notice_title, Integer.valueOf(com.brarara.qianji.R.string.book_permission_notice_desc), 0,
                        "https://res.bookapp.example/ic_book_permission_notice.png")});
        new PermissionSheet(com.brarara.qianji.R.string.book_permission_title, list, null, null).show(getSupportFragmentManager(), "member_permission_sheet");
    }

    /**
     * Hiding a visible book needs a confirmation first, while showing a hidden book calls
     * changeVisible directly.
     */
    public final void toggleBookVisibility() {
        Book book = this.book;
        Intrinsics.checkNotNull(book);
        if (book.isVisible()) {
            DialogHelper dialogHelper = DialogHelper.INSTANCE;
            Activity activity = thisActivity();
            Intrinsics.checkNotNullExpressionValue(activity, "thisActivity(...)");
            BookDetailAct act = this;
            showDialog(dialogHelper.buildSimpleAlertDialog(activity, com.brarara.qianji.R.string.tips, com.brarara.qianji.R.string.book_hide_confirm_msg,
                    (dialogInterface, which) -> onHideConfirmed(act, dialogInterface, which)));
            return;
        }
        changeVisible();
    }

    @Override
    public int getLayout() {
        return R.layout.act_book_detail;
    }

    /**
     * Ends the refresh indicator whenever isRefresh is true, even when users is null. A null list
     * keeps the current rows; otherwise the shared list is refilled in place and the adapter
     * redrawn.
     */
    @Override
    public void onGetMemberList(List<? extends User> users, boolean isRefresh) {
        if (isRefresh) {
            PtrRecyclerView ptrRecyclerView = this.rv;
            if (ptrRecyclerView == null) {
                Intrinsics.throwUninitializedPropertyAccessException("rv");
                ptrRecyclerView = null;
            }
            ptrRecyclerView.onRefreshComplete();
        }
        if (users == null) {
            return;
        }
        this.members.clear();
        this.members.addAll(users);
        BookMemberAdapter bookMemberAdapter = this.adapter;
        if (bookMemberAdapter == null) {
            Intrinsics.throwUninitializedPropertyAccessException("adapter");
            bookMemberAdapter = null;
        }
        bookMemberAdapter.notifyDataSetChanged();
    }

    /**
     * The screen closes only after a successful quit; a failure only dismisses the dialog.
     */
    @Override
    public void onQuit(boolean success, String quitUserId) {
        clearDialog();
        if (success) {
            finish();
        }
    }

    /**
     * Prefers a saved book over the one read from the intent.
     */
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(savedInstanceState, "savedInstanceState");
        super.onRestoreInstanceState(savedInstanceState);
        Book savedBook = (Book) savedInstanceState.getParcelable("extra_book");
        // Keep the book taken from the intent when none was saved.
        if (savedBook != null) {
            this.book = savedBook;
        }
    }

    /**
     * Stores the book under the same key as the intent extra, so onRestoreInstanceState can read
     * it back.
     */
    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        Intrinsics.checkNotNullParameter(outState, "outState");
        Intrinsics.checkNotNullParameter(outPersistentState, "outPersistentState");
        super.onSaveInstanceState(outState, outPersistentState);
        outState.putParcelable("extra_book", this.book);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        Book parcelableExtra = intent != null ? (Book) intent.getParcelableExtra("extra_book") : null;
        this.book = parcelableExtra;
        // Without a book the screen shows a data error and closes without building any views.
        if (parcelableExtra == null) {
            ToastUtils.getInstance().showError(this, com.brarara.qianji.R.string.data_err);
            finish();
        } else {
            initViews();
        }
    }
}

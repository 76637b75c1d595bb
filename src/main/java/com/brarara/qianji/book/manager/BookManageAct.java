/*
 * Lists the user's books, either the main list (visibleMode 1) or the other list (visibleMode 0),
 * and lets the user switch to, edit, hide or show, copy and share them. Data arrives through
 * BookManagePresenterImpl into onGetList, and local changes (visibility toggles, copies,
 * broadcasts about joining, deleting or quitting) edit bookList directly and then notify the
 * adapter. bookList, hasDemoBook and the VIP banner are shared state. For accounts where
 * isVipNever is true, the list may be replaced by demo data and the banner text follows
 * hasDemoBook. The layout, toolbar, list and presenter are all set up in onCreate, which must
 * finish before any callback here runs.
 */
package com.brarara.qianji.book.manager;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.brarara.qianji.R;
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
import com.brarara.arc.http.response.ValueResponse;
import com.brarara.qianji.app.account.AccountManager;
import com.brarara.qianji.book.invitecode.BookInviteCodeDialog;
import com.brarara.qianji.book.member.BookMemberAct;
import com.brarara.qianji.book.submit.BookSubmitAct;
import com.brarara.qianji.broadcast.BroadcastSender;
import com.brarara.qianji.data.model.Book;
import com.brarara.qianji.book.api.BookApi;
import com.brarara.qianji.book.choose.BookChooseAdapter;
import com.brarara.qianji.book.choose.BookChooseDialog;
import com.brarara.qianji.config.RemoteConfig;
import com.brarara.qianji.data.bill.BookCache;
import com.brarara.qianji.ui.base.BaseActivity;
import com.brarara.qianji.ui.sheet.ActionSheet;
import com.brarara.qianji.ui.sheet.ActionSheetListener;
import com.brarara.qianji.ui.category.CategoryManageActivity;
import com.brarara.qianji.ui.user.vip.VipInfoActivity;
import com.brarara.qianji.ui.user.vip.VipPermissions;
import com.brarara.qianji.ui.webview.WebViewActivity;
import com.gartedor.easyandroid.ui.pulltorefresh.BaseRecyclerAdapter;
import com.gartedor.easyandroid.ui.pulltorefresh.DefaultItemClickListener;
import com.gartedor.easyandroid.ui.pulltorefresh.OnPtrListener;
import com.gartedor.easyandroid.ui.pulltorefresh.PtrRecyclerView;
import com.gartedor.free2017.view.sheet.BaseSheetFragment;

import app.base.receiver.BaseActionReceiver;
import app.ui.empty.EmptyItem;
import app.device.vendor.ToastUtils;
import app.net.RequestListener;
import app.ui.dialog.DialogHelper;
import app.ui.dialog.ViewAnimUtils;

import kotlin.collections.CollectionsKt;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 账本管理
 */
public final class BookManageAct extends BaseActivity implements BookListView {

    public static final Companion Companion = new Companion();
    private PtrRecyclerView recyclerView;
    /**
     * The adapter is built on this same list instance, so every change to it must be followed by
     * an adapter notify call to keep the rows in step.
     */
    private ArrayList<Book> bookList = new ArrayList<>();
    private BookListAdapter adapter = new BookListAdapter(this.bookList);
    private BookManagePresenterImpl presenter;
    /**
     * Chooses the banner text and background in updateVipBanner, and stops addBook from inserting
     * the default book a second time.
     */
    private boolean hasDemoBook;
    private View vipBannerView;
    /**
     * Taken from the "visible" extra. Companion.start sends 1 for true and 0 for false, and 1 is
     * also the default when the extra is absent.
     */
    private int visibleMode = 1;
    /**
     * Passed to loadList on each pull to refresh, so the first refresh sends false and every later
     * one sends true.
     */
    private boolean hasLoaded;

    /**
     * Returns whether tapping a book may make it current. The default book always qualifies. A VIP
     * may switch to any book they own or are a member of. Anyone else may switch only when they
     * are the member but not the owner. For example, a non-VIP tapping their own book, where
     * userid matches and memberId does not, gets false.
     */
    private final boolean canSwitchTo(Book book) {
        if (book.isDefaultBook()) {
            return true;
        }
        String memberId = book.getMemberId();
        AccountManager accountManager = AccountManager.getInstance();
        boolean isMember = TextUtils.equals(memberId, accountManager.getLoginUserID());
        String userid = book.getUserid();
        AccountManager accountManager2 = AccountManager.getInstance();
        boolean isOwner = TextUtils.equals(userid, accountManager2.getLoginUserID());
        AccountManager accountManager3 = AccountManager.getInstance();
        return accountManager3.isVip() ? isMember || isOwner : !isOwner && isMember;
    }

    /**
     * For a never-VIP account whose list holds no demo book yet, the list is first reset to only
     * the default book before the new one is appended. The banner is then refreshed to match
     * hasDemoBook.
     */
    private final void addBook(Book book) {
        AccountManager accountManager = AccountManager.getInstance();
        if (accountManager.isVipNever() && !this.hasDemoBook) {
            this.bookList.clear();
            this.bookList.add(Book.defaultBook());
            this.hasDemoBook = true;
        }
        this.bookList.add(book);
        this.adapter.notifyDataSetChanged();
        updateVipBanner();
    }

    private final void toggleBookVisible(final Book book) {
        // Captured before the request because toggleVisible flips the flag in onExecuteRequest.
        // onFinish needs the value from before the toggle.
        final boolean isVisible = book.isVisible();
        final RequestListener<ValueResponse<Integer>> requestListener = new RequestListener<ValueResponse<Integer>>() {
            // Set only when the hidden book was the current one and the manager moved to the
            // default book; onFinish reads it.
            private boolean switchToDefault;

            @Override
            public void onExecuteRequest(ValueResponse<Integer> response) {
                super.onExecuteRequest(response);
                if (response != null && response.isSuccess()) {
                    // The local model and cache change only on a successful response, and onFinish
                    // below drops the row only then.
                    book.toggleVisible();
                    // The flipped model is written to BookCache. If it was the current book,
                    // BookManager then falls back to the default book.
                    new BookCache().insertOrReplace(book);
                    BookManager bookManager = BookManager.getInstance();
                    Long bookId = book.getBookId();
                    if (bookManager.isCurrentBook(bookId)) {
                        BookManager.getInstance().switchToDefault();
                        this.switchToDefault = true;
                    }
                }
            }

            @Override
            public void onFinish(ValueResponse<Integer> response) {
                super.onFinish(response);
                // The row is dropped whenever it is still in the list, whatever the response was.
                // The contains check guards removeBook, which needs a present element.
                if (BookManageAct.this.bookList.contains(book)) {
                    BookManageAct.this.removeBook(book);
                }
                // A book that was hidden and is now shown triggers the "book.visiblechange"
                // broadcast. A visible book that was hidden while current refreshes row 0 instead.
                if (!isVisible) {
                    BroadcastSender.sendEmptyAction("book.visiblechange");
                } else if (this.switchToDefault) {
                    BookManageAct.this.adapter.notifyItemChanged(0);
                }
            }
        };
        BookApi bookApi = new BookApi();
        Long bookId = book.getBookId();
        long longValue = bookId;
        AccountManager accountManager = AccountManager.getInstance();
        runRequest(bookApi.changeVisible(longValue, accountManager.getLoginUserID(), requestListener));
    }

    /**
     * Precondition: the book must be in bookList. Otherwise indexOf gives -1 and remove(-1)
     * throws.
     */
    private final void removeBook(Book book) {
        int indexOf = this.bookList.indexOf(book);
        this.bookList.remove(indexOf);
        this.adapter.notifyItemRemoved(indexOf);
    }

    private final void showBookOptions(final Book book) {
        // The labels are picked by position, and the middle label reads hide or show depending on
        // the book's current visibility.
        ArrayList options = CollectionsKt.arrayListOf(Integer.valueOf(R.string.action_edit_short), Integer.valueOf(book.isVisible() ? R.string.action_hide : R.string.action_show), Integer.valueOf(R.string.book_manage_set_default), Integer.valueOf(R.string.book_manage_delete));
        new ActionSheet(null, options, null, getString(R.string.book_manage_more), new ActionSheetListener() {
            @Override
            public void onItemClick(BaseSheetFragment sheet, View view, CharSequence charSequence, int i) {
                sheet.dismiss();
                // Index 0 edits (owner only), 1 toggles visibility, 2 opens CategoryManageActivity
                // for this book with argument 0, and 3 opens BookMemberAct.
                if (i == 0) {
                    String userid = book.getUserid();
                    AccountManager accountManager = AccountManager.getInstance();
                    // only the owner may edit the book
                    if (!TextUtils.equals(userid, accountManager.getLoginUserID())) {
                        ToastUtils.getInstance().showToast(R.string.book_not_owner_cannot_edit);
                        return;
                    }
                    BookSubmitAct.Companion companion = BookSubmitAct.Companion;
                    Context context = view.getContext();
                    companion.start(context, book);
                } else if (i == 1) {
                    BookManageAct.this.toggleVisibleWithConfirm(book);
                } else if (i == 2) {
                    Activity activity = BookManageAct.this.thisActivity();
                    Long bookId = book.getBookId();
                    CategoryManageActivity.start(activity, bookId, 0);
                } else if (i == 3) {
                    BookMemberAct.Companion companion = BookMemberAct.Companion;
                    Activity activity = BookManageAct.this.thisActivity();
                    companion.start(activity, book);
                }
            }
        }, null, 32, null).show(getSupportFragmentManager(), "list-option-sheet");
    }

    /**
     * Checks run in order: the default book is refused, then a non-owner is refused. Hiding a
     * visible book asks for confirmation first, and showing a hidden book runs at once.
     */
    private final void toggleVisibleWithConfirm(final Book book) {
        if (book.isDefaultBook()) {
            ToastUtils.getInstance().showToast(R.string.book_default_cannot_delete);
            return;
        }
        AccountManager accountManager = AccountManager.getInstance();
        if (!TextUtils.equals(accountManager.getLoginUserID(), book.getUserid())) {
            ToastUtils.getInstance().showToast(R.string.book_not_owner_cannot_hide);
        } else if (book.isVisible()) {
            DialogHelper dialogHelper = DialogHelper.INSTANCE;
            Activity activity = thisActivity();
            showDialog(dialogHelper.buildSimpleAlertDialog(activity, R.string.net_asset_help, R.string.book_hide_confirm_msg, new DialogInterface.OnClickListener() {
                @Override
                public final void onClick(DialogInterface dialogInterface, int which) {
                    BookManageAct.this.toggleBookVisible(book);
                }
            }));
        } else {
            toggleBookVisible(book);
        }
    }

    private final void showChooseBookSheet() {
        // Nothing opens when checkVipToast returns true. Otherwise a chosen non-null book is
        // copied through addBookById.
        if (!VipPermissions.INSTANCE.checkVipToast(this)) {
            new BookChooseDialog(true, -1, true, new BookChooseAdapter.ChooseCallback() {
                @Override
                public void onChoose(Book book) {
                    if (book != null) {
                        BookManageAct act = BookManageAct.this;
                        Long bookId = book.getBookId();
                        act.addBookById(bookId.longValue());
                    }
                }
            }).show(getSupportFragmentManager(), "choose_book_sheet");
        }
    }

    /**
     * Does nothing unless isVipNever is true. The banner stub is inflated only once, on first
     * need, and kept in vipBannerView, so later calls only restyle it for the current hasDemoBook.
     */
    private final void updateVipBanner() {
        AccountManager accountManager = AccountManager.getInstance();
        if (!accountManager.isVipNever()) {
            return;
        }
        if (this.vipBannerView == null) {
            this.vipBannerView = ((ViewStub) fview(R.id.vip_banner_stub)).inflate();
            this.vipBannerView.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    BookManageAct.this.openActivity(VipInfoActivity.class);
                }
            });
        }
        int textRes = this.hasDemoBook ? R.string.book_vip_banner_demo_text : R.string.book_vip_banner_text;
        int backgroundRes = this.hasDemoBook ? R.drawable.bg_vip_banner_demo : R.drawable.bg_vip_banner;
        this.vipBannerView.setBackgroundResource(backgroundRes);
        ((TextView) this.vipBannerView.findViewById(R.id.vip_banner_text)).setText(textRes);
        this.vipBannerView.findViewById(R.id.vip_banner_icon).setBackgroundResource(R.drawable.bg_vip_banner_button);
    }

    @Override
    protected int getMenuRes() {
        AccountManager accountManager = AccountManager.getInstance();
        if (accountManager.isVipNever()) {
            return R.menu.menu_book_manage_nonvip;
        }
        // Never-VIP accounts always get the non-VIP menu. Otherwise mode 1 gets the full menu and
        // mode 0 gets -1.
        return this.visibleMode == 1 ? R.menu.menu_book_manage : -1;
    }

    @Override
    public int getLayout() {
        return R.layout.act_book_manage;
    }

    @Override
    protected void onCreate(Bundle bundle) {
        // Read before the base setup runs, since getMenuRes and the title both depend on
        // visibleMode.
        this.visibleMode = getIntent().getIntExtra("visible", this.visibleMode);
        super.onCreate(bundle);
        setTitle(this.visibleMode == 1 ? R.string.book_manage_title_hidden : R.string.book_manage_title);
        this.toolbar.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // Tapping the toolbar scrolls the list back to the top.
                BookManageAct.this.recyclerView.smoothScrollToPosition(0);
            }
        });
        SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout) fview(R.id.swipe_refresh_layout);
        View fview = fview(R.id.recyclerview);
        this.recyclerView = (PtrRecyclerView) fview;
        this.recyclerView.bindSwipeRefresh(swipeRefreshLayout);
        this.recyclerView.setLayoutManager(new LinearLayoutManager(this, 1, false));
        this.recyclerView.addItemDecoration(ViewAnimUtils.newSpaceDecoration());
        this.recyclerView.setOnPtrListener(new OnPtrListener() {
            @Override
            public void onLoadMore() {
            }

            @Override
            public void onRefresh() {
                BookManageAct.this.presenter.loadList(BookManageAct.this.hasLoaded);
                BookManageAct.this.hasLoaded = true;
            }
        });
        // The empty-state item, which links to the hidden-book guide page, is installed only in
        // mode 0.
        if (this.visibleMode == 0) {
            BaseRecyclerAdapter baseRecyclerAdapter = this.adapter;
            EmptyItem.Builder builder = new EmptyItem.Builder();
            builder.setTextRes(R.string.book_list_empty);
            builder.setClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    WebViewActivity.start(BookManageAct.this, RemoteConfig.getHideBookGuideUrl(), null);
                }
            });
            baseRecyclerAdapter.setEmptyView(builder.build());
        }
        this.adapter.setOnAdapterItemClickListener(new DefaultItemClickListener() {
            @Override
            public void onItemLongClicked(View view, int i) {
                super.onItemLongClicked(view, i);
                // Guards against positions beyond the book rows, such as an empty-state item.
                if (i >= BookManageAct.this.bookList.size()) {
                    return;
                }
                Book book = BookManageAct.this.bookList.get(i);
                AccountManager accountManager = AccountManager.getInstance();
                String loginUserID = accountManager.getLoginUserID();
                // options are only offered to the owner or a member of the book
                if (!TextUtils.equals(loginUserID, book.getUserid()) && !TextUtils.equals(loginUserID, book.getMemberId())) {
                    return;
                }
                BookManageAct act = BookManageAct.this;
                act.showBookOptions(act.bookList.get(i));
            }

            @Override
            public void onItemClicked(View view, int i) {
                // Tapping switches books only in mode 1 and only for a position inside bookList. A
                // book that fails canSwitchTo shows the VIP toast and the screen stays open.
                if (BookManageAct.this.visibleMode == 1 && i < BookManageAct.this.bookList.size() && i >= 0) {
                    Book book = BookManageAct.this.bookList.get(i);
                    if (!BookManageAct.this.canSwitchTo(book)) {
                        VipPermissions.INSTANCE.checkVipToast(BookManageAct.this);
                        return;
                    }
                    super.onItemClicked(view, i);
                    // On success the chosen book becomes current and the screen closes.
                    BookManager.getInstance().switchBook(book);
                    BookManageAct.this.finish();
                }
            }
        });
        this.recyclerView.setAdapter(this.adapter);
        // The presenter reports back through onGetList.
        this.presenter = new BookManagePresenterImpl(this, false, this.visibleMode);
        bindPresenter(this.presenter);
        ExtendedFloatingActionButton btnAdd = (ExtendedFloatingActionButton) fview(R.id.book_add, new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // Three actions are offered. Index 0 creates a book, 1 copies an existing book
                // through the chooser, and 2 opens the invite code dialog.
                ArrayList arrayList = new ArrayList();
                arrayList.add(Integer.valueOf(R.string.book_manage_edit));
                arrayList.add(Integer.valueOf(R.string.book_manage_categories));
                arrayList.add(Integer.valueOf(R.string.book_manage_share));
                ArrayList arrayList2 = new ArrayList();
                arrayList2.add(-1);
                arrayList2.add(Integer.valueOf(R.string.book_manage_members));
                arrayList2.add(-1);
                new ActionSheet(null, arrayList, null, null, new ActionSheetListener() {
                    @Override
                    public void onItemClick(BaseSheetFragment sheet, View view, CharSequence charSequence, int i) {
                        sheet.dismiss();
                        if (i == 0) {
                            BookManageAct.this.openActivity(BookSubmitAct.class);
                        } else if (i == 1) {
                            BookManageAct.this.showChooseBookSheet();
                        } else if (i == 2) {
                            new BookInviteCodeDialog(BookManageAct.this).show();
                        }
                    }
                }, arrayList2, 8, null).show(BookManageAct.this.getSupportFragmentManager(), "option-sheet");
            }
        });
        this.recyclerView.addOnScrollListener(new FabScrollListener(btnAdd, btnAdd));
        AccountManager accountManager = AccountManager.getInstance();
        // 8 and 0 are View.GONE and View.VISIBLE. Never-VIP accounts get no add button but do get
        // the banner; others see the button only in mode 1.
        if (accountManager.isVipNever()) {
            btnAdd.setVisibility(8);
            updateVipBanner();
        } else {
            btnAdd.setVisibility(this.visibleMode == 1 ? 0 : 8);
        }
        // Starts the first load of the list.
        this.recyclerView.startRefresh();
        registerActionReceiver(new BaseActionReceiver() {
            @Override
            public void handleAction(Intent intent) {
                String action = intent.getAction();
                if (action == null) {
                    return;
                }
                if (action.equals("book.joinin")) {
                    Book book = (Book) intent.getParcelableExtra("data");
                    if (book != null) {
                        BookManageAct.this.addBook(book);
                    }
                } else if (action.equals("com.free2017.broadcastbook.delete") || action.equals("com.free2017.broadcastbook.quit")) {
                    // A missing id reads as -1, and ids of 0 or less are ignored.
                    long bookId = intent.getLongExtra("data", -1L);
                    if (bookId > 0L) {
                        BookManageAct.this.removeBookById(bookId);
                    }
                }
            }
        }, "com.free2017.broadcastbook.delete", "book.joinin", "com.free2017.broadcastbook.quit");
    }

    @Override
    public void onGetList(List<? extends Book> list, boolean refresh) {
        // The refresh spinner is stopped even when the list is null, but a null list leaves the
        // current rows untouched.
        if (refresh) {
            this.recyclerView.onRefreshComplete();
        }
        if (list != null) {
            this.bookList.clear();
            AccountManager accountManager = AccountManager.getInstance();
            if (accountManager.isVipNever()) {
                // non-vip users with fewer than two books see demo data
                if (list.size() < 2) {
                    // When the real list is replaced by demo data, hasDemoBook is set to false.
                    // With two or more real books it is set to true and the real list is kept.
                    list = Book.generateDemoData();
                    this.hasDemoBook = false;
                } else {
                    this.hasDemoBook = true;
                }
            }
            this.bookList.addAll(list);
            this.adapter.notifyDataSetChanged();
            updateVipBanner();
        }
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        // Menu items are matched by id: help opens the multi-book web page, edit reloads the menu
        // and redraws rows, hidden books opens this screen again with visible false (mode 0), and
        // invite opens the code dialog. Each path ends by returning the base class result.
        Integer itemId = menuItem != null ? Integer.valueOf(menuItem.getItemId()) : null;
        if (itemId == null || itemId.intValue() != R.id.action_help) {
            if (itemId == null || itemId.intValue() != R.id.action_edit) {
                if (itemId == null || itemId.intValue() != R.id.action_hidden_books) {
                    if (itemId != null && itemId.intValue() == R.id.action_invite) {
                        new BookInviteCodeDialog(this).show();
                    }
                } else {
                    Companion companion = Companion;
                    Activity activity = thisActivity();
                    companion.start(activity, false);
                }
            } else {
                refreshMenu(getMenuRes());
                this.adapter.notifyDataSetChanged();
            }
        } else {
            WebViewActivity.start(thisActivity(), RemoteConfig.getMultiBookUrl(), null);
        }
        return super.onMenuItemClick(menuItem);
    }

    /**
     * A single pass records the position of the matching id. It also notes whether any other book
     * belongs to the user as owner or member.
     */
    private final void removeBookById(long targetId) {
        AccountManager accountManager = AccountManager.getInstance();
        String loginUserID = accountManager.getLoginUserID();
        Iterator<Book> it = this.bookList.iterator();
        boolean hasOwnBook = false;
        int index = -1;
        int position = 0;
        while (it.hasNext()) {
            Book next = it.next();
            Long bookId = next.getBookId();
            if (bookId == null || bookId.longValue() != targetId) {
                if (TextUtils.equals(next.getUserid(), loginUserID) || TextUtils.equals(next.getMemberId(), loginUserID)) {
                    hasOwnBook = true;
                }
            } else {
                index = position;
            }
            position++;
        }
        AccountManager accountManager2 = AccountManager.getInstance();
        // For a never-VIP account left with no book of its own, the list is reloaded through
        // onGetList with an empty list, which swaps in demo data. Otherwise the matching row, if
        // found, is removed.
        if (accountManager2.isVipNever() && !hasOwnBook) {
            onGetList(new ArrayList<Book>(), true);
        } else if (index >= 0) {
            this.bookList.remove(index);
            this.adapter.notifyDataSetChanged();
        }
    }

    private final void addBookById(long bookId) {
        // The progress dialog is cleared in both onError and onFinish.
        showDialog(DialogHelper.INSTANCE.buildSimpleProgressDialog(this));
        RequestListener<ValueResponse<Book>> requestListener = new RequestListener<ValueResponse<Book>>() {
            @Override
            public void onExecuteRequest(ValueResponse<Book> valueResponse) {
                super.onExecuteRequest(valueResponse);
                if (valueResponse != null && valueResponse.isSuccess()) {
                    // On success the copied book is saved through BookManager before onFinish
                    // appends it to the list.
                    BookManager.getInstance().save(valueResponse.getData());
                }
            }

            @Override
            public void onError(int code, String message) {
                super.onError(code, message);
                BookManageAct.this.clearDialog();
            }

            @Override
            public void onFinish(ValueResponse<Book> valueResponse) {
                super.onFinish(valueResponse);
                ArrayList<Book> arrayList = BookManageAct.this.bookList;
                // Appends the response data without a success check, as onFinish runs only after a
                // successful reply.
                arrayList.add(valueResponse.getData());
                // The new row is always the last one, so its position is size minus one.
                BookManageAct.this.adapter.notifyItemInserted(BookManageAct.this.bookList.size() - 1);
                BookManageAct.this.clearDialog();
            }
        };
        BookApi bookApi = new BookApi();
        AccountManager accountManager = AccountManager.getInstance();
        runRequest(bookApi.copy(accountManager.getLoginUserID(), bookId, requestListener));
    }

    /**
     * Launches the screen with the "visible" extra that onCreate reads: true gives mode 1 and
     * false gives mode 0.
     */
    public static final class Companion {
        private Companion() {
        }

        public final void start(Context context, boolean visible) {
            Intent intent = new Intent(context, BookManageAct.class);
            intent.putExtra("visible", visible ? 1 : 0);
            context.startActivity(intent);
        }
    }
}

/*
 * Shows the members of one book passed in the launching intent and lets the current user invite,
 * kick, leave, delete the book or open permission settings. onCreate reads the book and builds the
 * screen. A pull-to-refresh asks BookMemberPImpl for members, and the presenter calls back into
 * onGetMemberList and onQuit through BookMemberView. The members list is shared by reference with
 * MemberListAdapter, so it is refilled in place. Owner status comes from comparing the logged-in
 * user id with the book's user id, and it decides which rows and actions appear; deleting passes
 * two confirmation dialogs before a network request that also clears local book and bill data.
 */
package com.brarara.qianji.book.member;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.net.RequestListener;
import app.net.callback.ResultCallback;
import app.ui.dialog.DialogHelper;
import app.ui.dialog.ViewAnimUtils;
import app.device.vendor.ToastUtils;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.brarara.arc.http.response.ValueResponse;
import com.brarara.qianji.R;
import com.brarara.qianji.app.account.AccountManager;
import com.brarara.qianji.book.invitecode.InviteCodeDialog;
import com.brarara.qianji.book.manager.BookManager;
import com.brarara.qianji.broadcast.BroadcastSender;
import com.brarara.qianji.data.model.Book;
import com.brarara.qianji.data.model.User;
import com.brarara.qianji.book.api.BookApi;
import com.brarara.qianji.data.bill.BillRepository;
import com.brarara.qianji.ui.base.BaseActivity;
import com.brarara.qianji.ui.settings.CommonFragActivity;
import com.gartedor.easyandroid.ui.pulltorefresh.OnPtrListener;
import com.gartedor.easyandroid.ui.pulltorefresh.PtrRecyclerView;

import java.util.ArrayList;
import java.util.List;

public final class BookMemberAct extends BaseActivity implements BookMemberView {

  /**
   * Static holder for the start helper, called as BookMemberAct.Companion.start(context, book).
   */
  public static final Companion Companion = new Companion();
  private MemberListAdapter adapter;
  private BookMemberPImpl presenter;
  private PtrRecyclerView recyclerView;
  /**
   * False until the first refresh runs; each refresh passes the current value to the presenter and
   * then sets it, so only the first load sends false.
   */
  private boolean hasLoaded;
  /**
   * Non-null once onCreate gets past its check, since initViews and every handler after it read it
   * without a null test.
   */
  private Book curBook;
  /**
   * The same instance is handed to the adapter, so it must be cleared and refilled rather than
   * replaced.
   */
  private ArrayList<User> members = new ArrayList<>();

  @Override
  public int getLayout() {
    return R.layout.act_book_member;
  }

  @Override
  public void onGetMemberList(List<? extends User> list, boolean refresh) {
    // Stop the refresh spinner first so it also ends on the error path, where the list is null.
    if (refresh) {
      PtrRecyclerView ptrRecyclerView = this.recyclerView;
      ptrRecyclerView.onRefreshComplete();
    }
    // A null list, sent on request errors, keeps the members shown before.
    if (list == null) {
      return;
    }
    // Replace contents in place; the adapter reads this same list object.
    this.members.clear();
    this.members.addAll(list);
    MemberListAdapter memberListAdapter = this.adapter;
    memberListAdapter.notifyDataSetChanged();
  }

  @Override
  public void onQuit(boolean success, String quitUserId) {
    clearDialog();
    if (success) {
      finish();
    }
  }

  @Override
  protected void onCreate(Bundle bundle) {
    super.onCreate(bundle);
    Intent intent = getIntent();
    // Key must match the one written by Companion.start and onSaveInstanceState.
    this.curBook = intent != null ? intent.getParcelableExtra("extra_book") : null;
    // Without a book nothing on this screen can work, so warn and close before initViews touches
    // it.
    if (this.curBook == null) {
      ToastUtils.getInstance().error(R.string.tip_empty_data);
      finish();
      return;
    }
    initViews();
  }

  @Override
  public void onSaveInstanceState(Bundle bundle, PersistableBundle persistableBundle) {
    super.onSaveInstanceState(bundle, persistableBundle);
    // Saved under the same key that onCreate and onRestoreInstanceState read.
    bundle.putParcelable("extra_book", this.curBook);
  }

  @Override
  protected void onRestoreInstanceState(Bundle bundle) {
    super.onRestoreInstanceState(bundle);
    Book savedBook = bundle.getParcelable("extra_book");
    // the book from the intent stays when the saved state holds none
    if (savedBook != null) {
      this.curBook = savedBook;
    }
  }

  private final void initViews() {
    setTitle(R.string.book_master_member);
    SwipeRefreshLayout swipeRefreshLayout = fview(R.id.refresh_layout);
    View fview = fview(R.id.recyclerview);
    this.recyclerView = (PtrRecyclerView) fview;
    PtrRecyclerView ptrRecyclerView = this.recyclerView;
    ptrRecyclerView.bindSwipeRefresh(swipeRefreshLayout);
    PtrRecyclerView ptrRecyclerView2 = this.recyclerView;
    ptrRecyclerView2.setLayoutManager(new LinearLayoutManager(this));
    AccountManager account = AccountManager.getInstance();
    // True only when the logged-in user owns the book; it controls the invite row and the
    // clear-data and delete entries.
    boolean equals = TextUtils.equals(account.getLoginUserID(), this.curBook.getUserid());
    // The adapter receives members by reference and calls back here for the invite row and for
    // kick or leave buttons.
    this.adapter = new MemberListAdapter(this.curBook, equals, this.members, new MemberListAdapter.MemberActionListener() {
      @Override
      public void onInvite() {
        // The default book cannot be shared, so no invite code is requested for it.
        if (curBook.isDefaultBook()) {
          ToastUtils.getInstance().show(R.string.book_default_cannot_share);
          return;
        }
        long longValue = curBook.getBookId();
        new InviteCodeDialog(longValue).show(getSupportFragmentManager(), "book_code_sheet");
      }

      @Override
      public void onQuit(User user) {
        showQuitDialog(user);
      }
    });
    PtrRecyclerView ptrRecyclerView3 = this.recyclerView;
    MemberListAdapter memberListAdapter = this.adapter;
    ptrRecyclerView3.setAdapter(memberListAdapter);
    PtrRecyclerView ptrRecyclerView4 = this.recyclerView;
    ptrRecyclerView4.setOnPtrListener(new OnPtrListener() {
      @Override
      public void onRefresh() {
        // Reads presenter at call time, so the field must be assigned before any refresh fires.
        BookMemberPImpl bookMemberPImpl = presenter;
        Long bookId = curBook.getBookId();
        bookMemberPImpl.loadMembers(bookId, hasLoaded);
        hasLoaded = true;
      }

      @Override
      public void onLoadMore() {
      }
    });
    // Created after the refresh listener is set but before startRefresh, so presenter is already
    // non-null when the first load is requested.
    this.presenter = new BookMemberPImpl(this);
    BookMemberPImpl bookMemberPImpl = this.presenter;
    registerPresenter(bookMemberPImpl);
    PtrRecyclerView ptrRecyclerView5 = this.recyclerView;
    ptrRecyclerView5.startRefresh();
    View clearDataView = fview(R.id.book_primary_item_title_clear_data, new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        CommonFragActivity.start(thisActivity(), R.string.book_member_invite);
      }
    });
    // Only the owner sees clear-data.
    clearDataView.setVisibility(equals ? View.VISIBLE : View.GONE);
    View deleteBookView = fview(R.id.book_primary_item_title_delete_book, new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        startDelete();
      }
    });
    // Delete follows the same owner flag; startDelete still rechecks ownership and the
    // default-book rule before acting.
    deleteBookView.setVisibility(!equals ? View.GONE : View.VISIBLE);
    fview(R.id.book_primary_item_title_book_member_permission, new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        showPermissionSheet();
      }
    });
  }

  private final void showQuitDialog(User user) {
    Book book = this.curBook;
    // Chooses a message by role. When book.isOwner() is true the owner message is used for any
    // member. Otherwise only the current user's own row gets the leave message, and any other row
    // yields -1 and no dialog.
    int msgRes = book.isOwner() ? R.string.dialog_quit_book_msg : TextUtils.equals(user.getId(),
        AccountManager.getInstance().getLoginUserID()) ? R.string.dialog_quit_book_msg2 : -1;
    if (msgRes != -1) {
      showDialog(DialogHelper.INSTANCE.buildSimpleAlertDialog(this, R.string.basic_alert, msgRes,
          new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
              BookMemberPImpl bookMemberPImpl = presenter;
              long longValue = curBook.getBookId();
              // The presenter sends the removal; its callback reaches onQuit, which clears this
              // dialog.
              bookMemberPImpl.quite(longValue, user.getId());
            }
          }));
    }
  }

  private final void showPermissionSheet() {
    new BookMemberFragment().show(getSupportFragmentManager(), "member_permission_sheet");
  }

  private final void startDelete() {
    Book book = this.curBook;
    // Deletion is guarded twice: the default book is refused, then anyone but the owner is
    // refused, with a toast each time.
    if (book.isDefaultBook()) {
      ToastUtils.getInstance().show(R.string.tip_default_book_del_deny);
      return;
    }
    Book book2 = this.curBook;
    String userid = book2.getUserid();
    AccountManager account = AccountManager.getInstance();
    if (!TextUtils.equals(userid, account.getLoginUserID())) {
      ToastUtils.getInstance().show(R.string.tip_not_book_owner);
    } else {
      // The first dialog asks whether to delete; its positive button opens a second confirmation
      // built by ViewAnimUtils, and only a true result there deletes.
      MaterialAlertDialogBuilder message = DialogHelper.INSTANCE.buildBaseDialog(this).setTitle(
          R.string.dialog_title_alert).setPositiveButton(R.string.dialog_do, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
              Dialog dialog = ViewAnimUtils.buildConfirmDialog(thisActivity(), new ResultCallback<Boolean>() {
                @Override
                public void apply(Boolean confirmed) {
                  if (confirmed) {
                    deleteBook(curBook);
                  }
                }
              });
              BookMemberAct.this.showDialog(dialog);
            }
          }).setNegativeButton(R.string.dialog_cancel, null).setMessage(R.string.dialog_delete_book);
      showDialog(message.create());
    }
  }

  private final void deleteBook(Book book) {
    // The progress dialog stays up until onError or onFinish clears it.
    showDialog(DialogHelper.INSTANCE.buildSimpleProgressDialog(this));
    RequestListener<ValueResponse<Integer>> requestListener = new RequestListener<ValueResponse<Integer>>() {
      @Override
      public void onError(int code, String msg) {
        super.onError(code, msg);
        BookMemberAct.this.clearDialog();
      }

      @Override
      public void onExecuteRequest(ValueResponse<Integer> result) {
        super.onExecuteRequest(result);
        // Local cleanup runs only for a successful response: the book leaves BookManager and its
        // bills are removed.
        if (result != null && result.isSuccess()) {
          BookManager.getInstance().delete(book);
          BillRepository billRepository = new BillRepository();
          Long deletedBookId = book.getBookId();
          // The delete broadcast goes out only when bill deletion reports true.
          if (billRepository.deleteByBookId(deletedBookId)) {
            BroadcastSender.sendValueAction("com.free2017.broadcastbook.delete", book.getBookId());
          }
        }
      }

      @Override
      public void onFinish(ValueResponse<Integer> result) {
        super.onFinish(result);
        BookMemberAct.this.clearDialog();
        // Closes the screen whenever this callback runs, without checking result, so an
        // unsuccessful response also ends the screen.
        BookMemberAct.this.finish();
      }
    };
    BookApi bookApi = new BookApi();
    Long bookId = book.getBookId();
    // The boxed book id is unboxed to a primitive long for the API call, which also carries the
    // logged-in user id.
    long longValue = bookId.longValue();
    AccountManager account = AccountManager.getInstance();
    addRequest(bookApi.delete(longValue, account.getLoginUserID(), requestListener));
  }

  public static final class Companion {

    private Companion() {
    }

    /**
     * Puts the book under the "extra_book" key that onCreate requires; without it the screen
     * closes at once.
     */
    public final void start(Context context, Book book) {
      Intent intent = new Intent(context, BookMemberAct.class);
      intent.putExtra("extra_book", book);
      context.startActivity(intent);
    }
  }
}

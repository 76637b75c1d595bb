/*
 * One user with VIP makes the book 家庭 with the bill 买菜 and reads its invite code from the member
 * screen. The user then logs out. A new user without VIP enters the code through JoinBookAct,
 * which first shows the book's name and joins on a second confirm. The joiner switches to the book
 * and sees 买菜 on a fresh main screen. The joiner then finds two members and leaves, which returns
 * their list to its earlier state. The list helpers come from BooksTest.
 */
package com.brarara.qianji.book;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.brarara.qianji.AppTest;
import com.brarara.qianji.R;
import com.brarara.qianji.app.account.AccountManager;
import com.brarara.qianji.book.join.JoinBookAct;
import com.brarara.qianji.book.manager.BookManageAct;
import com.brarara.qianji.book.manager.BookManager;
import com.brarara.qianji.book.member.BookMemberAct;
import com.brarara.qianji.ui.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Job 10: shared books. The owner's member screen gives the invite code; a second user joins with
 * it from the book list, switches to the book, sees its bills and is listed among its members.
 */
@RunWith(RobolectricTestRunner.class)
public class SharedBooksTest extends AppTest {

    @Test
    public void secondUserJoinsByInviteCodeAndSeesTheBookAndItsBills() {
        logInNewUser(true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle(() -> false, 10);
        BookManageAct manage = BooksTest.openBooks(main);
        RecyclerView books = view(manage, R.id.recyclerview);
        // The book is made and made current by the first user, so the bill added next belongs to
        // it.
        BooksTest.addBook(manage, "家庭");
        settle(() -> books.getAdapter().getItemCount() == 2, 50);
        clickItem(books, 1, false);
        BooksTest.addBill("买菜");
        settle(() -> shows(main.findViewById(R.id.main_recyclerview), "买菜"), 30);

        // The owner's member screen: the owner, and the row that gives the invite code.
        String code = inviteCode(BooksTest.bookList(1));

        // The code is kept across the logout; the second user joins with it without VIP.
        AccountManager.getInstance().logout();
        logInNewUser(false);
        BookManageAct joiner = BooksTest.bookList(1);
        RecyclerView joinerBooks = view(joiner, R.id.recyclerview);
        // The list's toolbar invite action opens JoinBookAct.
        AppTest.<Toolbar>view(joiner, R.id.activity_toolbar_id).getMenu().performIdentifierAction(R.id.action_invite, 0);
        JoinBookAct join = startNext(JoinBookAct.class);
        AppTest.<EditText>view(join, R.id.join_book_code).setText(code);
        // The first confirm looks the code up and shows the book's name; the second confirm below
        // joins the book.
        join.findViewById(R.id.join_book_confirm).performClick();
        settle(() -> "家庭".contentEquals(AppTest.<TextView>view(join, R.id.join_book_name).getText()), 50);
        assertEquals("家庭", AppTest.<TextView>view(join, R.id.join_book_name).getText().toString());
        join.findViewById(R.id.join_book_confirm).performClick();
        settle(join::isFinishing, 50);

        // After joining, the list has the first book and the joined one.
        settle(() -> joinerBooks.getAdapter().getItemCount() == 2, 20);
        clickItem(joinerBooks, 1, false);
        assertEquals("家庭", BookManager.getInstance().getCurrentBook().getName());
        // A new main screen loads the joined book's bills, including the owner's bill.
        MainActivity joinerMain = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle(() -> shows(joinerMain.findViewById(R.id.main_recyclerview), "买菜"), 50);
        assertTrue(shows(joinerMain.findViewById(R.id.main_recyclerview), "买菜"));

        // Listed among the members, after the owner.
        joiner = BooksTest.bookList(1);
        RecyclerView joined = view(joiner, R.id.recyclerview);
        RecyclerView members = members(joiner);
        settle(() -> members.getAdapter().getItemCount() == 2, 50);
        // The two member rows are labelled with the creator and member roles.
        assertTrue(shows(members, "创建者") && shows(members, "成员"));

        // The member leaves: the book goes from its list, and the first book is current again.
        BookMemberAct memberAct = (BookMemberAct) members.getContext();
        // Row 1 is the joiner's own entry, so this delete means leaving the book.
        members.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.member_item_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle(memberAct::isFinishing, 50);
        // Leaving makes the first book (-1) current again.
        assertEquals(-1L, BookManager.getInstance().getCurrentBookId());
        // The list goes back to the four rows that a user without VIP sees in BooksTest.
        settle(() -> joined.getAdapter().getItemCount() == 4, 20);
        assertEquals(4, joined.getAdapter().getItemCount());
    }

    /** The member screen of the list's second book, opened from its options sheet. */
    private static RecyclerView members(BookManageAct manage) {
        // Item 3 of the second book's options sheet opens its member screen.
        BooksTest.option(manage, 1, 3);
        BookMemberAct members = startNext(BookMemberAct.class);
        return view(members, R.id.recyclerview);
    }

    /** The invite code of the list's second book, from the invite row of its member screen. */
    private static String inviteCode(BookManageAct manage) {
        RecyclerView members = members(manage);
        // The member list of the book's owner has two rows, the owner and the invite row.
        settle(() -> members.getAdapter().getItemCount() == 2, 50);
        BookMemberAct act = (BookMemberAct) members.getContext();
        clickItem(members, 1, false);
        TextView code = inSheet(act, "book_code_sheet", R.id.tv_code);
        // The code is filled in asynchronously after the sheet opens.
        settle(() -> code.getText().length() > 0, 50);
        return code.getText().toString();
    }
}

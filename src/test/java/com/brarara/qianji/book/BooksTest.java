package com.brarara.qianji.book;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.brarara.qianji.AppTest;
import com.brarara.qianji.R;
import com.brarara.qianji.bill.add.AddBillActivity;
import com.brarara.qianji.book.manager.BookManageAct;
import com.brarara.qianji.book.manager.BookManager;
import com.brarara.qianji.book.submit.BookSubmitAct;
import com.brarara.qianji.ui.main.MainActivity;
import com.brarara.qianji.ui.user.vip.VipInfoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Job 9: books, from the drawer's book row: a new book made in BookManageAct, switched to, keeps
 * its bills apart from the first book's; more than one book stays a VIP feature.
 */
@RunWith(RobolectricTestRunner.class)
public class BooksTest extends AppTest {

    @Test
    public void newBookBecomesCurrentWithItsOwnBills() {
        logInNewUser(true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle(() -> false, 10);
        BookManageAct manage = openBooks(main);
        RecyclerView books = view(manage, R.id.recyclerview);
        settle(() -> books.getAdapter().getItemCount() == 1, 50);
        addBook(manage, "旅行");
        settle(() -> books.getAdapter().getItemCount() == 2, 50);
        clickItem(books, 1, false);
        assertEquals("旅行", BookManager.getInstance().getCurrentBook().getName());
        assertTrue(manage.isFinishing());

        addBill("门票");
        View bills = main.findViewById(R.id.main_recyclerview);
        settle(() -> shows(bills, "门票"), 30);
        assertTrue(shows(bills, "门票"));

        // Back in the first book, the bill page has no bill of the new one.
        RecyclerView again = view(openBooks(main), R.id.recyclerview);
        settle(() -> again.getAdapter().getItemCount() == 2, 50);
        clickItem(again, 0, false);
        assertEquals(-1L, BookManager.getInstance().getCurrentBookId());
        settle(() -> !shows(bills, "门票"), 30);
        assertFalse(shows(bills, "门票"));
    }

    @Test
    public void withoutVipBookListShowsSamplesAndTheirTapLeadsToVip() {
        logInNewUser(false);
        BookManageAct manage = Robolectric.buildActivity(BookManageAct.class, new Intent().putExtra("visible", 1)).setup().get();
        RecyclerView books = view(manage, R.id.recyclerview);
        settle(() -> books.getAdapter().getItemCount() == 4, 50);
        assertEquals(View.GONE, manage.findViewById(R.id.book_add).getVisibility());
        assertTrue(manage.findViewById(R.id.vip_banner_text).isShown());

        clickItem(books, 1, false);
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(VipInfoActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(-1L, BookManager.getInstance().getCurrentBookId());
        assertFalse(manage.isFinishing());
    }

    /** Opens the book list from the main screen's drawer. */
    static BookManageAct openBooks(MainActivity main) {
        main.findViewById(R.id.main_toolbar_menu).performClick();
        settle(() -> main.findViewById(R.id.maindraw_book) != null, 40);
        main.findViewById(R.id.maindraw_book).performClick();
        return startNext(BookManageAct.class);
    }

    /** Makes a book of the first type through the list's add button and BookSubmitAct. */
    static void addBook(BookManageAct manage, String name) {
        manage.findViewById(R.id.book_add).performClick();
        clickItem(inSheet(manage, "option-sheet", R.id.action_sheet_list_view), 0, false);
        BookSubmitAct submit = startNext(BookSubmitAct.class);
        submit.findViewById(R.id.submit_book_type_layout).performClick();
        RecyclerView types = inSheet(submit, "book_type_sheet", R.id.book_type_list);
        settle(() -> types.getAdapter().getItemCount() > 0, 50);
        clickItem(types, 0, false);
        AppTest.<EditText>view(submit, R.id.submit_book_title).setText(name);
        submit.findViewById(R.id.submit_book_btn).performClick();
        settle(submit::isFinishing, 100);
    }

    /** Adds a spending of 2 in the first category through the add screen, with the remark. */
    static void addBill(String remark) {
        AddBillActivity add = Robolectric.buildActivity(AddBillActivity.class).setup().get();
        RecyclerView categories = view(add, R.id.bill_add_recyclerview);
        settle(() -> categories.getAdapter() != null && categories.getAdapter().getItemCount() > 2, 50);
        clickItem(categories, 0, false);
        AppTest.<EditText>view(add, R.id.add_remark).setText(remark);
        add.findViewById(R.id.twoView).performClick();
        add.findViewById(R.id.saveView).performClick();
        settle(add::isFinishing, 20);
        assertTrue(add.isFinishing());
    }
}

package com.brarara.qianji.book;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.brarara.qianji.AppTest;
import com.brarara.qianji.R;
import com.brarara.qianji.app.account.AccountManager;
import com.brarara.qianji.bill.add.AddBillActivity;
import com.brarara.qianji.book.manager.BookManageAct;
import com.brarara.qianji.book.manager.BookManager;
import com.brarara.qianji.book.member.BookMemberAct;
import com.brarara.qianji.book.submit.BookSubmitAct;
import com.brarara.qianji.data.bill.BillRepository;
import com.brarara.qianji.data.model.Bill;
import com.brarara.qianji.ui.main.MainActivity;
import com.brarara.qianji.ui.user.vip.VipInfoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/**
 * Job 9: books, from the drawer's book row: a new book made in BookManageAct becomes current (the
 * drawer names it) and keeps its bills apart from the first book's; books are copied, hidden,
 * shown and deleted with their bills; more than one book stays a VIP feature.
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
        TextView drawerBook = view(main, R.id.maindraw_book_name);
        settle(() -> "旅行".contentEquals(drawerBook.getText()), 20);
        assertEquals("旅行", drawerBook.getText().toString());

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
        BookManageAct manage = bookList(1);
        RecyclerView books = view(manage, R.id.recyclerview);
        assertEquals(4, books.getAdapter().getItemCount());
        assertEquals(View.GONE, manage.findViewById(R.id.book_add).getVisibility());
        assertTrue(manage.findViewById(R.id.vip_banner_text).isShown());

        clickItem(books, 1, false);
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(VipInfoActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(-1L, BookManager.getInstance().getCurrentBookId());
        assertFalse(manage.isFinishing());
    }

    @Test
    public void bookIsCopiedHiddenShownAndDeletedWithItsBills() {
        logInNewUser(true);
        BookManageAct manage = bookList(1);
        RecyclerView books = view(manage, R.id.recyclerview);
        addBook(manage, "装修");
        settle(() -> books.getAdapter().getItemCount() == 2, 50);
        clickItem(books, 1, false);
        long bookId = BookManager.getInstance().getCurrentBookId();
        addBill("水泥");
        assertEquals(1, billsOf(bookId).size());

        // A copy, from the add button's sheet.
        manage = bookList(1);
        manage.findViewById(R.id.book_add).performClick();
        clickItem(inSheet(manage, "option-sheet", R.id.action_sheet_list_view), 1, false);
        RecyclerView toCopy = inSheet(manage, "choose_book_sheet", R.id.list);
        settle(() -> shows(toCopy, "装修"), 50);
        clickItem(toCopy, positionShowing(toCopy, "装修"), false);
        RecyclerView list = view(manage, R.id.recyclerview);
        settle(() -> shows(list, "装修（副本）"), 50);
        assertTrue(shows(list, "装修（副本）"));

        // Hidden (which makes the first book current again), then shown from the hidden list.
        option(manage, positionShowing(list, "装修"), 1);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle(() -> !shows(list, "装修"), 50);
        assertEquals(-1L, BookManager.getInstance().getCurrentBookId());
        BookManageAct hidden = bookList(0);
        RecyclerView hiddenList = view(hidden, R.id.recyclerview);
        assertTrue(shows(hiddenList, "装修"));
        option(hidden, 0, 1);
        settle(() -> !shows(hiddenList, "装修"), 50);
        RecyclerView shown = view(bookList(1), R.id.recyclerview);
        assertTrue(shows(shown, "装修"));

        // Deleted from its member screen after typing the number the confirm dialog asks for.
        option((BookManageAct) shown.getContext(), positionShowing(shown, "装修"), 3);
        BookMemberAct members = startNext(BookMemberAct.class);
        members.findViewById(R.id.book_primary_item_title_delete_book).performClick();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle(() -> ShadowDialog.getLatestDialog() != ask, 20);
        View confirm = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        String number = textView(confirm, "请输入").getText().toString().replaceAll("(?s).*\\D", "");
        ((EditText) find(confirm, v -> v instanceof EditText)).setText(number);
        clickText(confirm, "OK");
        settle(members::isFinishing, 50);
        settle(() -> !shows(shown, "装修"), 20);
        assertFalse(shows(shown, "装修"));
        assertTrue(billsOf(bookId).isEmpty());
    }

    @Test
    public void bookSheetToCopyOutlivesTheListBeingRecreated() {
        logInNewUser(true);
        ActivityController<BookManageAct> controller = Robolectric.buildActivity(BookManageAct.class, new Intent().putExtra("visible", 1)).setup();
        controller.get().findViewById(R.id.book_add).performClick();
        clickItem(inSheet(controller.get(), "option-sheet", R.id.action_sheet_list_view), 1, false);
        inSheet(controller.get(), "choose_book_sheet", R.id.list);
        RecyclerView books = inSheet(controller.recreate().get(), "choose_book_sheet", R.id.list);
        settle(() -> books.getAdapter().getItemCount() > 0, 50);
        assertTrue(books.getAdapter().getItemCount() > 0);
    }

    private static List<Bill> billsOf(long bookId) {
        return new BillRepository().getListByTime(bookId, -1, 0, Long.MAX_VALUE, AccountManager.getInstance().getLoginUserID(), -1, false, null);
    }

    /** The book list showing the visible (1) or hidden (0) books, once loaded. */
    public static BookManageAct bookList(int visible) {
        BookManageAct manage = Robolectric.buildActivity(BookManageAct.class, new Intent().putExtra("visible", visible)).setup().get();
        settle(() -> !AppTest.<SwipeRefreshLayout>view(manage, R.id.swipe_refresh_layout).isRefreshing(), 50);
        return manage;
    }

    /** Picks an item of the options sheet of the list's book at the position. */
    public static void option(BookManageAct manage, int position, int item) {
        clickItem(view(manage, R.id.recyclerview), position, true);
        clickItem(inSheet(manage, "list-option-sheet", R.id.action_sheet_list_view), item, false);
    }

    /** Opens the book list from the main screen's drawer. */
    public static BookManageAct openBooks(MainActivity main) {
        main.findViewById(R.id.main_toolbar_menu).performClick();
        settle(() -> main.findViewById(R.id.maindraw_book) != null, 40);
        main.findViewById(R.id.maindraw_book).performClick();
        return startNext(BookManageAct.class);
    }

    /** Makes a book of the first type through the list's add button and BookSubmitAct. */
    public static void addBook(BookManageAct manage, String name) {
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
    public static void addBill(String remark) {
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

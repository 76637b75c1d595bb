/*
 * Process-wide singleton that tracks the currently selected book and sends book storage through a
 * BookCache scoped to the logged-in user. The first getCurrentBook loads the current book from the
 * "cur_book_id" preference, falling back to Book.defaultBook(). switchBook changes the current
 * book, saves its id and sends a switch broadcast. Deleting or quitting the current book switches
 * to the default book. Every account callback clears the in-memory current book, so the next read
 * reloads it for whichever user is logged in.
 */
package com.brarara.qianji.book.manager;

import android.os.Looper;
import android.text.TextUtils;

import lib.base.core.prefs.PrefUtils;
import app.log.Logger;
import app.device.vendor.ToastUtils;

import com.brarara.qianji.R;
import com.brarara.qianji.app.account.AccountManager;
import com.brarara.qianji.broadcast.BroadcastSender;
import com.brarara.qianji.data.model.Book;
import com.brarara.qianji.data.bill.BookCache;

import java.util.List;

public class BookManager implements BookStore {
    private static BookManager instance;
    private static final String TAG = "e";
    private Book currentBook;
    private BookCache bookDao = new BookCache();

    private BookManager() {
        // Only getInstance calls this constructor, so the callback is registered once.
        AccountManager.getInstance().addCallbacks(ignored -> clear());
    }

    private void sendSwitchBroadcast() {
        BroadcastSender.sendEmptyAction("com.free2017.broadcastbook.switch");
    }

    public static BookManager getInstance() {
        if (instance == null) {
            synchronized (BookManager.class) {
                if (instance == null) {
                    instance = new BookManager();
                }
            }
        }
        return instance;
    }

    @Override
    public boolean add(Book book) {
        return this.bookDao.insertOrReplace(book);
    }

    @Override
    public void clear() {
        Logger.info(TAG, "清空多账本数据");
        this.currentBook = null;
    }

    @Override
    public boolean delete(Book book) {
        return removeBookById(book.getBookId().longValue(), book.getUserid());
    }

    @Override
    public List<Book> getAllBooks(boolean onlyMine, int visible) {
        List<Book> listAll = this.bookDao.listAll(AccountManager.getInstance().getLoginUserID(), onlyMine, visible);
        // For these accounts, the built-in default book is added at index 0 of the returned list
        // and is not stored in the cache, so the list from listAll must be mutable.
        if (AccountManager.getInstance().isVipNever()) {
            listAll.add(0, Book.defaultBook());
        }
        return listAll;
    }

    @Override
    public Book getCurrentBook() {
        // Loads only on the first call or after clear(); later calls return the field directly.
        if (this.currentBook == null) {
            synchronized (BookManager.class) {
                if (this.currentBook == null) {
                    loadCurrentBook();
                }
            }
        }
        return this.currentBook;
    }

    /**
     * True for the built-in default book made on this device (Book.defaultBook()), which has no
     * owner and is unknown to the server, so it has no members to load.
     */
    public static boolean isFakeDefaultBook(Book book) {
        return book != null && book.isDefaultBook() && TextUtils.isEmpty(book.getUserid());
    }

    public long getCurrentBookId() {
        // getCurrentBook never returns null because it falls back to the default book.
        return getCurrentBook().getBookId().longValue();
    }

    @Override
    public boolean isCurrentBook(long bookId) {
        Book book = this.currentBook;
        // Reads the field without loading it, so this returns false before the first
        // getCurrentBook call or after clear().
        return book != null && book.getBookId().longValue() == bookId;
    }

    @Override
    public boolean quit(long bookId) {
        // Uses the logged-in user's id, whereas delete uses the id stored on the book.
        return removeBookById(bookId, AccountManager.getInstance().getLoginUserID());
    }

    @Override
    public boolean save(Book book) {
        if (book == null) {
            return false;
        }
        if (this.bookDao.insertOrReplace(book)) {
            // Keeps the in-memory current book in step with the stored copy, so an edited current
            // book is seen at once by getCurrentBook.
            if (isCurrentBook(book.getBookId().longValue())) {
                this.currentBook = book;
            }
            return true;
        }
        return false;
    }

    @Override
    public boolean saveBooks(List<Book> list, int visible) {
        return this.bookDao.saveAll(AccountManager.getInstance().getLoginUserID(), list, visible);
    }

    @Override
    public void switchBook(Book book) {
        if (book != null) {
            Book book2 = this.currentBook;
            // Switching to a book equal to the current one only logs a warning, with no save and
            // no broadcast.
            if (book2 == null || !book2.equals(book)) {
                // The toast is shown only when called on the main thread; on other threads the
                // switch happens silently.
                if (Looper.getMainLooper() == Looper.myLooper()) {
                    ToastUtils.getInstance().show(R.string.toast_change_book);
                }
                this.currentBook = book;
                PrefUtils.put("cur_book_id", (Object) this.currentBook.getBookId());
                sendSwitchBroadcast();
                return;
            }
            Logger.warn(TAG, "不能切换相同账本");
        }
    }

    @Override
    public void switchToDefault() {
        // Looks up id -1 for the user, the same id loadCurrentBook uses when no preference is
        // saved. If nothing is found, the built-in default book is used.
        Book findById = this.bookDao.findById(AccountManager.getInstance().getLoginUserID(), -1L);
        if (findById == null) {
            findById = Book.defaultBook();
        }
        switchBook(findById);
    }

    private boolean removeBookById(long bookId, String userId) {
        // The delete always runs and the method always returns true; the switch to default happens
        // only when the removed book was the current one.
        this.bookDao.deleteById(bookId, userId);
        if (!isCurrentBook(bookId)) {
            return true;
        }
        switchToDefault();
        return true;
    }

    private void loadCurrentBook() {
        long currentTimeMillis = System.currentTimeMillis();
        // Holds the id saved by the last switchBook, or -1 if none was saved.
        long longValue = PrefUtils.getLong("cur_book_id", Long.valueOf(-1L));
        this.currentBook = this.bookDao.findById(AccountManager.getInstance().getLoginUserID(), longValue);
        if (Logger.isEnabled()) {
            Logger.debug(TAG, "初始化账本 " + this.currentBook + "  userId=" + AccountManager.getInstance().getLoginUserID() + " bookId=" + longValue);
        }
        if (this.currentBook == null) {
            // Covers a saved id that is missing for this user, for example after a different
            // account logs in.
            this.currentBook = Book.defaultBook();
        }
        Logger.debug(TAG, "初始化BookManager耗时 " + (System.currentTimeMillis() - currentTimeMillis));
    }
}

/*
 * Caches, in static fields shared through INSTANCE, the non-expired books and the asset accounts
 * from listByUserWithoutLoan for the login user. init calls back at once with true when both lists
 * are cached; otherwise it runs a background task that loads assets, then books, and then reports
 * true. Each load method queries only while its list is null, so a clear followed by a load forces
 * a fresh query. The replace methods overwrite the cache directly, and book replacements are still
 * filtered for expiry.
 */
package com.brarara.qianji.bill.add;

import com.brarara.qianji.app.account.AccountManager;
import com.brarara.qianji.book.manager.BookManager;
import com.brarara.qianji.db.dao.AssetAccountManager;

import app.base.core.thread.ThreadUtils;
import app.log.Logger;
import app.net.callback.ResultCallback;

import java.util.ArrayList;
import java.util.List;

public final class BookAssetCache {

    public static final BookAssetCache INSTANCE = new BookAssetCache();

    /**
     * Null means not loaded yet or cleared. An empty list means a load ran and found nothing
     * valid.
     */
    private static List<? extends com.brarara.qianji.data.model.Book> bookList;
    private static List<? extends com.brarara.qianji.data.model.AssetAccount> assetList;

    /**
     * Runs on a ThreadUtils worker, so the callback fires off the caller's thread. It passes true
     * whether or not the lists came back empty.
     */
    static final class InitRunnable implements Runnable {
        final ResultCallback<Boolean> callback;

        InitRunnable(ResultCallback<Boolean> resultCallback) {
            this.callback = resultCallback;
        }

        @Override
        public final void run() {
            BookAssetCache.INSTANCE.loadAssetList();
            BookAssetCache.INSTANCE.loadBookList();
            ResultCallback<Boolean> resultCallback = this.callback;
            if (resultCallback != null) {
                resultCallback.apply(true);
            }
        }
    }

    private BookAssetCache() {
    }

    // Caches only the books that have not expired
    private final void setValidBooks(List<? extends com.brarara.qianji.data.model.Book> list) {
        // Builds a new list, so the argument is left unchanged. For example, three books with one
        // expired leaves two cached.
        ArrayList arrayList = new ArrayList();
        for (com.brarara.qianji.data.model.Book book : list) {
            if (book.isExpired()) {
                if (Logger.isDebug()) {
                    Logger.d("DataSetCache", "======帳本已過期 " + book.getName() + "  " + book.getBookId());
                }
            } else {
                arrayList.add(book);
            }
        }
        bookList = arrayList;
    }

    public final void clearAssetCache() {
        assetList = null;
    }

    public final void clearBookCache() {
        bookList = null;
    }

    public final List<com.brarara.qianji.data.model.AssetAccount> getAssetList() {
        return (List<com.brarara.qianji.data.model.AssetAccount>) assetList;
    }

    public final List<com.brarara.qianji.data.model.Book> getBookList() {
        return (List<com.brarara.qianji.data.model.Book>) bookList;
    }

    /**
     * Queries BookManager only when the cache is null and stores the result through setValidBooks,
     * so expired books never reach the cache.
     */
    final List<com.brarara.qianji.data.model.Book> loadBookList() {
        if (bookList == null) {
            BookManager bookManager = BookManager.getInstance();
            List<com.brarara.qianji.data.model.Book> allBooks = bookManager.getAllBooks(false, 1);
            setValidBooks(allBooks);
        }
        return (List<com.brarara.qianji.data.model.Book>) bookList;
    }

    public final void init(ResultCallback<Boolean> resultCallback) {
        // The fast path needs both lists. If either is missing, both loads run, but the one
        // already cached returns without querying.
        if (assetList != null && bookList != null) {
            if (resultCallback != null) {
                resultCallback.apply(true);
            }
        } else {
            ThreadUtils.execute(new InitRunnable(resultCallback));
        }
    }

    public final List<com.brarara.qianji.data.model.AssetAccount> loadAssetList() {
        // Runs the query on the calling thread. The login user ID is read only at load time, so
        // after a user change the old list stays cached until clearAssetCache is called.
        if (assetList == null) {
            AssetAccountManager assetAccountManager = new AssetAccountManager();
            AccountManager accountManager = AccountManager.getInstance();
            assetList = assetAccountManager.listByUserWithoutLoan(accountManager.getLoginUserID());
        }
        return (List<com.brarara.qianji.data.model.AssetAccount>) assetList;
    }

    public final void replaceAssetList(List<? extends com.brarara.qianji.data.model.AssetAccount> list) {
        // Stored as given, with no expiry filtering, unlike replaceBookList.
        assetList = list;
    }

    public final void replaceBookList(List<? extends com.brarara.qianji.data.model.Book> list) {
        // Goes through setValidBooks, so any expired books in the argument are dropped.
        setValidBooks(list);
    }
}

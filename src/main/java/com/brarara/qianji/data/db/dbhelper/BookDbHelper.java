package com.brarara.qianji.data.db.dbhelper;

import com.brarara.qianji.data.bill.BookCache;

/**
 * The book store under the name the book and export screens use.
 */
public class BookDbHelper extends BookCache {
}

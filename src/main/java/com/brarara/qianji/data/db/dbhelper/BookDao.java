package com.brarara.qianji.data.db.dbhelper;

import com.brarara.qianji.data.bill.BookCache;

/**
 * The book store under the name the join-book screen uses.
 */
public class BookDao extends BookCache {
}

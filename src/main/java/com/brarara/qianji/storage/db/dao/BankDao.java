package com.brarara.qianji.storage.db.dao;

import com.brarara.qianji.data.bill.BankCache;

/**
 * The bank store under the name the bank picker uses.
 */
public class BankDao extends BankCache {
}

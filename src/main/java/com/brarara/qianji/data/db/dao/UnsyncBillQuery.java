package com.brarara.qianji.data.db.dao;

import com.brarara.qianji.data.bill.BillRepository;

/**
 * The bill store under the name the drawer uses to count bills not yet synced.
 */
public class UnsyncBillQuery extends BillRepository {
}

package com.brarara.qianji.store.db.dao;

import com.brarara.qianji.data.bill.BillRepository;

/**
 * The bill store under the name the add-bill intent uses.
 */
public class BillCache extends BillRepository {
}

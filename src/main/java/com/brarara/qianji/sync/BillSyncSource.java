/*
 * Feeds bill records to SyncManager under the "bills" key, asking a new BillRepository for at most
 * 200 of the user's bills that need sync on each call.
 */
package com.brarara.qianji.sync;

import com.brarara.qianji.data.bill.BillRepository;
import com.brarara.qianji.data.model.Bill;

import java.util.List;

public class BillSyncSource implements SyncSource<Bill> {

  public static final int MAX_SYNC_COUNT = 200; // 每次最多同步200条数据

  @Override
  public List<Bill> getAllUnSync(String userId) {
    return new BillRepository().getNeedSyncList(userId, MAX_SYNC_COUNT);
  }

  @Override
  public String getKey() {
    return "bills";
  }

}

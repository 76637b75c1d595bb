/*
 * Specializes the base pack bill list presenter for one view and pack id, overriding the two hooks
 * that supply its time key and pack type.
 */
package com.brarara.qianji.bill.baoxiao.edpack;

import com.brarara.qianji.repeat.billlist.BasePackBillListPresenterImpl;

import com.brarara.qianji.repeat.billlist.BillListView;

public final class BaoxiaoPackBillListPresenterImpl extends BasePackBillListPresenterImpl {
   public BaoxiaoPackBillListPresenterImpl(BillListView view, long packId) {
      super(view, packId);
   }

   @Override
   protected String getTimeKey() {
      return "";
   }

   @Override
   protected String getPackType() {
      return "";
   }
}

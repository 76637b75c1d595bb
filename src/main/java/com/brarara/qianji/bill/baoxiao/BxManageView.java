/*
 * Screen-side contract the reimbursement presenter uses: it reads the shown bills and current
 * mode, and receives mark results and list pages.
 */
package com.brarara.qianji.bill.baoxiao;

import com.brarara.arc.mvp.base.XView;
import com.brarara.qianji.data.model.Bill;

import java.util.List;

public interface BxManageView extends XView {
   List<Bill> getBillList();

   boolean isBaoXiao();

   void onBaoXiaoFinished(List<Bill> bills, boolean isBaoXiao);

   void onGetList(List<Bill> list, boolean hasMore, boolean isLast, boolean isRefresh);
}

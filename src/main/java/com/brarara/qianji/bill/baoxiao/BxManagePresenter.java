/*
 * Presenter contract for the reimbursement screen. It covers marking or unmarking bills through
 * two request forms and paging or refreshing the bill list.
 */
package com.brarara.qianji.bill.baoxiao;

import com.brarara.arc.mvp.base.XPresenter;
import com.brarara.qianji.data.model.Bill;

import org.json.JSONArray;
import org.json.JSONObject;

public interface BxManagePresenter extends XPresenter<BxManageView> {
   void doBaoXiao(JSONArray ids, long assetId, boolean isBaoXiao, double money, long time);
   void doBaoXiaoV2(JSONObject ids, long assetId, double money, long time);

   void loadMore(Bill bill);

   void refresh(boolean fromDB);
}

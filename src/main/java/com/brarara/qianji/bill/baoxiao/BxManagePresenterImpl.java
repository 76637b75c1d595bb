/*
 * Drives the reimbursement screen: it sends mark and unmark requests, then updates the matching
 * local bills and asset balances, and it loads the bill list. After a successful mark request, the
 * IDs the server returns are matched against the bills the view currently holds. Each match is
 * marked and saved, each touched asset account is credited or debited, and local broadcasts
 * announce the changes. refresh may post a database result through RefreshHandler while a server
 * request for the same list is also running, so the view's onGetList can be called twice.
 */
package com.brarara.qianji.bill.baoxiao;

import android.os.Message;

import app.base.core.thread.ThreadUtils;
import app.base.core.thread.WeakHandler;
import app.net.RequestListener;
import app.ui.dialog.ArithUtils;

import com.brarara.arc.http.response.ListResponse;
import com.brarara.qianji.app.account.AccountManager;
import com.brarara.qianji.bill.BaseBillPresenter;
import com.brarara.qianji.book.manager.BookManager;
import com.brarara.qianji.broadcast.BroadcastSender;
import com.brarara.qianji.data.model.AssetAccount;
import com.brarara.qianji.data.model.Bill;
import com.brarara.qianji.bill.http.BillApi;
import com.brarara.qianji.db.dao.AssetAccountManager;
import com.brarara.qianji.data.bill.BillRepository;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class BxManagePresenterImpl extends BaseBillPresenter<BxManageView> implements BxManagePresenter {
   /**
    * RefreshHandler reads this presenter through getRef and drops a posted list if that returns
    * null.
    */
   private RefreshHandler handler = new RefreshHandler(this);
   private BillRepository billDao = new BillRepository();

   public BxManagePresenterImpl(BxManageView bxManageView) {
      super(bxManageView);
   }

   @Override
   public void doBaoXiao(JSONArray ids, final long assetId, final boolean isBaoXiao, final double money, final long time) {
      // Filled only in onExecuteRequest and then handed to onBaoXiaoFinished in onFinish, so the
      // view gets exactly the bills that were marked and saved.
      final ArrayList<Bill> savedBills = new ArrayList<>();
      RequestListener<ListResponse<Long>> listener = new RequestListener<ListResponse<Long>>() {
         @Override
         public void onError(int code, String msg) {
            // On error the view is told with null instead of the saved list.
            super.onError(code, msg);
            ((BxManageView)BxManagePresenterImpl.this.view).onBaoXiaoFinished(null, isBaoXiao);
         }

         @Override
         public void onExecuteRequest(ListResponse<Long> response) {
            super.onExecuteRequest(response);
            // Only bills in the view's current list are updated locally. Returned IDs that match
            // no shown bill are ignored, and a null list skips all local updates.
            List<Bill> billList = ((BxManageView)BxManagePresenterImpl.this.view).getBillList();
            if (response.isSuccess() && billList != null) {
               List<Long> billIds = response.getData();
               // Caches accounts by ID so that several bills hitting the same account add up on
               // one object, which is saved once. Example: bills of 30 and 20 reimbursed to asset
               // 5 with money -1 add 50 to asset 5.
               HashMap<Long, AssetAccount> changedAssets = new HashMap<>();
               AssetAccountManager assetManager = new AssetAccountManager();
               for (Bill bill : billList) {
                  for (Long billId : billIds) {
                     if (bill.getBillid() != billId.longValue()) {
                        continue;
                     }
                     // Marking credits the chosen asset. Unmarking debits the asset each bill was
                     // reimbursed to, so different bills can hit different accounts.
                     long targetAssetId = isBaoXiao ? assetId : bill.getBaoXiaoAssetId();
                     // A non-positive target ID changes no balance, but the bill is still marked
                     // and saved below.
                     if (targetAssetId > 0L) {
                        AssetAccount account = changedAssets.get(targetAssetId);
                        if (account == null) {
                           account = assetManager.findById(targetAssetId);
                        }
                        // If the account can't be found, the bill is skipped completely: it is not
                        // marked, not saved and not passed to the view.
                        if (account == null) {
                           continue;
                        }
                        if (isBaoXiao) {
                           // a negative amount means the bill's own money is reimbursed
                           double amount = money;
                           // The !(>= 0) form also sends NaN to the bill's own amount, and
                           // Math.abs below makes the credit positive whatever the sign.
                           if (!(amount >= 0.0D)) {
                              amount = bill.getMoney();
                           }
                           account.setMoney(ArithUtils.plus(account.getMoney(), Math.abs(amount)));
                        } else {
                           // Unmarking subtracts the amount recorded as reimbursed on the bill,
                           // not the money argument.
                           account.setMoney(ArithUtils.subtract(account.getMoney(), Math.abs(bill.getBaoxiaoedMoney())));
                        }
                        changedAssets.put(targetAssetId, account);
                     }
                     // The raw money argument is stored on the bill, so a negative value passes
                     // through unchanged.
                     bill.markBaoXiao(isBaoXiao, targetAssetId, money);
                     savedBills.add(bill);
                  }
               }

               if (savedBills.size() > 0) {
                  // Bills are written, then assets, all before onFinish notifies the view.
                  new BillRepository().saveList(savedBills, false);
               }

               if (changedAssets.size() > 0) {
                  assetManager.saveList(changedAssets.values(), false);
                  // The asset broadcast goes out only when a balance changed.
                  BroadcastSender.sendEmptyAction("com.free2017.broadcast.asset.changed.local");
               }

               // Sent after every successful response with a non-null list, even when no bill
               // matched.
               BroadcastSender.sendEmptyAction("com.free2017.broadcast.bill.main.refreshlocal");
            }

         }

         @Override
         public void onFinish(ListResponse<Long> response) {
            super.onFinish(response);
            ((BxManageView)BxManagePresenterImpl.this.view).onBaoXiaoFinished(savedBills, isBaoXiao);
         }
      };
      // money is not sent to the server; it only drives the local balance update above.
      this.request(new BillApi().baoxiao(ids, assetId, isBaoXiao, time, listener));
   }

   @Override
   public void doBaoXiaoV2(final JSONObject ids, final long assetId, final double money, final long time) {
      final ArrayList<Bill> savedBills = new ArrayList<>();
      RequestListener<ListResponse<Long>> listener = new RequestListener<ListResponse<Long>>() {
         @Override
         public void onError(int code, String msg) {
            super.onError(code, msg);
            ((BxManageView)BxManagePresenterImpl.this.view).onBaoXiaoFinished(null, true);
         }

         @Override
         public void onExecuteRequest(ListResponse<Long> response) {
            super.onExecuteRequest(response);
            List<Bill> billList = ((BxManageView)BxManagePresenterImpl.this.view).getBillList();
            if (response.isSuccess() && billList != null) {
               List<Long> billIds = response.getData();
               HashMap<Long, AssetAccount> changedAssets = new HashMap<>();
               AssetAccountManager assetManager = new AssetAccountManager();
               for (Bill bill : billList) {
                  for (Long billId : billIds) {
                     if (bill.getBillid() != billId.longValue()) {
                        continue;
                     }
                     // Unlike doBaoXiao there is no per-bill asset: every matched bill credits the
                     // same assetId.
                     long targetAssetId = assetId;
                     if (targetAssetId > 0L) {
                        AssetAccount account = changedAssets.get(targetAssetId);
                        if (account == null) {
                           account = assetManager.findById(targetAssetId);
                        }
                        if (account == null) {
                           continue;
                        }
                        // a negative amount means the bill's own money is reimbursed
                        double amount = money;
                        if (!(amount >= 0.0D)) {
                           amount = bill.getMoney();
                        }
                        account.setMoney(ArithUtils.plus(account.getMoney(), Math.abs(amount)));
                        changedAssets.put(targetAssetId, account);
                     }
                     bill.markBaoXiao(true, targetAssetId, money);
                     savedBills.add(bill);
                  }
               }

               if (savedBills.size() > 0) {
                  new BillRepository().saveList(savedBills, false);
               }

               if (changedAssets.size() > 0) {
                  assetManager.saveList(changedAssets.values(), false);
                  BroadcastSender.sendEmptyAction("com.free2017.broadcast.asset.changed.local");
               }

               BroadcastSender.sendEmptyAction("com.free2017.broadcast.bill.main.refreshlocal");
            }

         }

         @Override
         public void onFinish(ListResponse<Long> response) {
            super.onFinish(response);
            ((BxManageView)BxManagePresenterImpl.this.view).onBaoXiaoFinished(savedBills, true);
         }
      };
      // As in doBaoXiao, money stays local; only ids, assetId and time are sent.
      this.request(new BillApi().baoxiaoV2(ids, assetId, time, listener));
   }

   @Override
   public void loadMore(Bill bill) {
      if (AccountManager.getInstance().isLogin()) {
         RequestListener<ListResponse<Bill>> listener = new RequestListener<ListResponse<Bill>>() {
            @Override
            public void onError(int code, String msg) {
               super.onError(code, msg);
               ((BxManageView)BxManagePresenterImpl.this.view).onGetList(null, true, true, false);
            }

            @Override
            public void onExecuteRequest(ListResponse<Bill> response) {
               super.onExecuteRequest(response);
               // Server pages are stored in the local database before onFinish passes the same
               // data to the view.
               if (response.isSuccess()) {
                  (new BillRepository()).saveList(response.getData(), false);
               }

            }

            @Override
            public void onFinish(ListResponse<Bill> response) {
               super.onFinish(response);
               // The last flag is false here, which is the only difference from refresh's server
               // callback.
               boolean hasMore = response.hasmore();
               ((BxManageView)BxManagePresenterImpl.this.view).onGetList(response.getData(), hasMore, true, false);
            }
         };
         // The given bill's time in seconds is sent as the paging cursor, where refresh sends
         // Long.MAX_VALUE.
         long timeInSec = bill.getTimeInSec();
         byte type;
         // Type 0 is sent in reimbursement mode and 1 otherwise; refresh uses the same mapping.
         if (!((BxManageView)this.view).isBaoXiao()) {
            type = 1;
         } else {
            type = 0;
         }

         this.request(new BillApi().listbaoxiao(timeInSec, type, listener));
      }
   }

   @Override
   public void refresh(boolean needDB) {
      // The database read runs in the background and is filtered by mode: only bills not yet
      // reimbursed in reimbursement mode, otherwise only reimbursed ones.
      if (needDB) {
         ThreadUtils.runInBackground(() -> {
            // The filter lambda reads the view's mode for each bill while the query runs on the
            // background thread.
            List<Bill> localList = this.billDao.getListByTime(BookManager.getInstance().getCurrentBookId(), 5, 0L, 2147483647L, AccountManager.getInstance().getLoginUserID(), -1L, true, bill -> {
               if (((BxManageView)this.view).isBaoXiao()) {
                  return !bill.hasBaoXiaoed();
               } else {
                  return bill.hasBaoXiaoed();
               }
            });
            // An empty local result posts nothing, so the view then relies on the server callback
            // alone.
            if (!localList.isEmpty()) {
               // The list reaches the view through the handler's onMessage rather than on the
               // background thread.
               Message message = this.handler.obtainMessage();
               message.obj = localList;
               message.sendToTarget();
            }

         });
      }

      // Runs whether or not needDB is set, so both a local and a server list may reach the view.
      if (AccountManager.getInstance().isLogin()) {
         RequestListener<ListResponse<Bill>> listener = new RequestListener<ListResponse<Bill>>() {
            @Override
            public void onError(int code, String msg) {
               super.onError(code, msg);
               ((BxManageView)BxManagePresenterImpl.this.view).onGetList(null, true, true, true);
            }

            @Override
            public void onExecuteRequest(ListResponse<Bill> response) {
               super.onExecuteRequest(response);
               if (response.isSuccess()) {
                  (new BillRepository()).saveList(response.getData(), false);
               }

            }

            @Override
            public void onFinish(ListResponse<Bill> response) {
               super.onFinish(response);
               boolean hasMore = response.hasmore();
               ((BxManageView)BxManagePresenterImpl.this.view).onGetList(response.getData(), hasMore, true, true);
            }
         };
         byte type;
         if (!((BxManageView)this.view).isBaoXiao()) {
            type = 1;
         } else {
            type = 0;
         }

         // Long.MAX_VALUE as the cursor starts from the newest bills.
         this.request(new BillApi().listbaoxiao(Long.MAX_VALUE, type, listener));
      }
   }


   /**
    * Hands database lists from refresh's background task to the view.
    */
   private static final class RefreshHandler extends WeakHandler<BxManagePresenterImpl> {
      public RefreshHandler(BxManagePresenterImpl manager) {
         super(manager);
      }

      @Override
      public void onMessage(Message message) {
         BxManagePresenterImpl managerp = getRef();
         if (managerp != null) {
            // Local results always report hasMore as true. The third flag is true only when logged
            // out, which is exactly when refresh sends no server request.
            List<Bill> data = (List<Bill>) message.obj;
            ((BxManageView) managerp.view).onGetList(data, true, !AccountManager.getInstance().isLogin(), true);
         }
      }
   }


}

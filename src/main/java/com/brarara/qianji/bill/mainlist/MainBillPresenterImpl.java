/*
 * Loads the main list's data on background threads, then posts a message to a weakly held handler,
 * which passes the result to the view. The fields billList, weeklyStat and fullBudget are written
 * by background work and read when a message is handled. loadMonthBills reads local data first and
 * posts it. When the user is logged in, online and a refresh is allowed, it then syncs the month
 * with the server. The sync saves the results, updates the stat and budget, and posts the server's
 * list.
 */
package com.brarara.qianji.bill.mainlist;

import android.os.Message;

import app.base.core.thread.ThreadUtils;
import app.base.core.thread.WeakHandler;
import app.log.Logger;
import app.device.vendor.NetworkUtils;
import app.ui.dialog.CollectionUtils;
import app.net.RequestListener;

import com.brarara.qianji.AppHelper;
import com.brarara.qianji.app.account.AccountManager;
import com.brarara.qianji.bill.BaseBillPresenter;
import com.brarara.qianji.book.manager.BookManager;
import com.brarara.qianji.broadcast.BroadcastSender;
import com.brarara.qianji.data.model.Bill;
import com.brarara.qianji.data.model.Budget;
import com.brarara.qianji.filter.filters.DateFilter;
import com.brarara.qianji.bill.http.BillApi;
import com.brarara.qianji.bill.http.BillSyncData;
import com.brarara.qianji.budget.api.BudgetListData;
import com.brarara.qianji.statistics.bill.bean.DailyStatList;
import com.brarara.qianji.statistics.bill.bean.DayStat;
import com.brarara.qianji.data.bill.BillRepository;
import com.brarara.qianji.data.bill.BudgetCache;
import com.brarara.qianji.ui.user.vip.VipPermissions;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class MainBillPresenterImpl extends BaseBillPresenter<MainBillView> implements MainBillPresenter {
    /**
     * Message codes that choose which dispatch method the handler calls.
     */
    private static final int WHAT_BILL_LIST = 257;
    private static final int WHAT_WEEKLY_STAT = 258;
    private static final int WHAT_FULL_BUDGET = 259;

    /**
     * Holds the presenter weakly; for bill lists, arg1 of 1 becomes justCache true.
     */
    private static class PresenterHandler extends WeakHandler<MainBillPresenterImpl> {
        PresenterHandler(MainBillPresenterImpl presenter) {
            super(presenter);
        }

        @Override
        public void onMessage(Message msg) {
            switch (msg.what) {
                case WHAT_BILL_LIST:
                    getRef().dispatchBillList(msg.arg1 == 1);
                    break;
                case WHAT_WEEKLY_STAT:
                    getRef().dispatchWeeklyStat();
                    break;
                case WHAT_FULL_BUDGET:
                    getRef().dispatchFullBudget();
                    break;
            }
        }
    }

    /**
     * Shared between background writers and handler-side readers; every dispatch sends whatever
     * value is current at that moment.
     */
    private BillRepository billRepository = new BillRepository();
    private List<Bill> billList = new ArrayList<>();
    private DailyStatList weeklyStat = null;

    private PresenterHandler handler = new PresenterHandler(this);
    private Budget fullBudget;

    MainBillPresenterImpl(MainBillView view) {
        super(view);
    }

    @Override
    public void loadBillList(final boolean cacheOnly, final boolean justMonth, final int weekDays) {
        ThreadUtils.runInBackground(new Runnable() {
            @Override
            public void run() {
                loadMonthBills(cacheOnly, justMonth, weekDays);
            }
        });
    }

    @Override
    public void loadFullBudget() {
        // When budgets are disabled, no message is posted, so onLoadFullBudget is not called.
        if (!isBudgetEnabled()) {
            return;
        }
        ThreadUtils.runInBackground(new Runnable() {
            @Override
            public void run() {
                fullBudget = queryFullBudget();
                Message message = handler.obtainMessage();
                message.what = WHAT_FULL_BUDGET;
                message.sendToTarget();
            }
        });
    }

    private boolean isBudgetEnabled() {
        return AccountManager.getInstance().isVip() && VipPermissions.INSTANCE.showBudget();
    }

    private void loadMonthBills(boolean cacheOnly, boolean justMonth, int weekDays) {
        Calendar calendar = view.getCurrentCalendar();
        int year = calendar.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, so month becomes 1 to 12; both the sync request and the
        // refresh key use this value.
        int month = calendar.get(Calendar.MONTH) + 1;
        String parentId = AccountManager.getInstance().getLoginUserID();

        billList = billRepository.getBillListOfMonth(year, month, parentId);
        if (weekDays > 0) {
            List<DayStat> dayStats = billRepository.getLastDailyStat(weekDays, BookManager.getInstance().getCurrentBookId(), AccountManager.getInstance().getLoginUserID());
            // The local read passes true here, while the stat rebuilt after a successful sync
            // passes false.
            weeklyStat = new DailyStatList(dayStats, DailyStatConfig.INSTANCE.getDailyStatType(), true);
        } else {
            weeklyStat = null;
        }
        if (isBudgetEnabled()) {
            fullBudget = queryFullBudget();
        }
        //未登录或无网络时只显示本地数据
        boolean justCache = cacheOnly || !(AccountManager.getInstance().isLogin() && NetworkUtils.isNetworkAvailable());
        if (justCache) {
            sendBillListMessage(true);
            return;
        }

        // At most 200 unsynced bills are sent with the sync request.
        List<Bill> unSyncedList = billRepository.getNeedSyncList(parentId, 200);

        boolean allowRefresh = true;
        // A month-only load that has local bills and nothing unsynced refreshes only if the
        // month's key was last recorded over 43200000 ms ago (12 × 60 × 60 × 1000, or 12 hours).
        // Otherwise allowRefresh stays true.
        if (justMonth && !billList.isEmpty() && unSyncedList.isEmpty()) {
            String key = "month_bill_ref_time_" + year + "_" + month;
            allowRefresh = AppHelper.timeoutApp(key, 43200000L);
        }

        //如果当前月份的账单数量不为空且最后一次同步时间超过了12个小时, 则重新同步当前月份的数据
        sendBillListMessage(!allowRefresh);
        if (allowRefresh) {
            syncMonthBills(parentId, year, month, unSyncedList, weekDays);
        }
    }

    private void sendBillListMessage(boolean justCache) {
        Message message = handler.obtainMessage();
        message.what = WHAT_BILL_LIST;
        message.arg1 = justCache ? 1 : 0;
        message.sendToTarget();
    }

    /**
     * Runs on the handler's thread; the view may have been cleared by then, hence the null check.
     */
    private void dispatchBillList(boolean justCache) {
        if (null != view) {
            view.onGetList(billList, justCache, weeklyStat, fullBudget);
        }
    }

    /**
     * Reads the cached budgets for the current book and the displayed month (converted to 1-based)
     * and returns the first one, or null when the list is empty.
     */
    private Budget queryFullBudget() {
        Calendar calendar = view.getCurrentCalendar();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);

        long start = System.currentTimeMillis();

        DateFilter dateFilter = DateFilter.newMonthFilter();
        dateFilter.setMonthFilter(year, month + 1);
        BudgetListData data = new BudgetCache().listByMonth(AccountManager.getInstance().getLoginUserID(),
                BookManager.getInstance().getCurrentBookId(), dateFilter, false, false);
        Budget fullBudget = CollectionUtils.notEmpty(data.budgets) ? data.budgets.get(0) : null;

        if (Logger.isEnabled()) {
            Logger.debug("Main", "加载预算耗时 " + (System.currentTimeMillis() - start));
        }
        return fullBudget;
    }

    private void syncMonthBills(String parentID, int year, int month, List<Bill> unSyncedList, int weekDays) {
        if (Logger.isEnabled()) {
            Logger.debug("MainBillFrag", "未同步账单数 " + unSyncedList.size());
        }
        RequestListener listener = new RequestListener<BillSyncData>() {
            @Override
            public void onError(int reason, String msg) {
                super.onError(reason, msg);

                // On error the view receives a null bill list, flagged as cache-only.
                billList = null;

                sendBillListMessage(true);
            }

            @Override
            public void onExecuteRequest(BillSyncData syncData) {
                super.onExecuteRequest(syncData);
                // Results are stored only if the response succeeded and the user is still logged
                // in.
                if (syncData.isSuccess() && AccountManager.getInstance().isLogin()) {
                    //保存同步记录
                    billRepository.saveSyncedResult(syncData.getSyncResult());

                    //本月数据保存到本地数据库
                    billRepository.saveMonthBillList(syncData.getData(), year, month, parentID);

                    //更新图表
                    if (weekDays > 0) {
                        List<DayStat> dayStats = billRepository.getLastDailyStat(weekDays, BookManager.getInstance().getCurrentBookId(), AccountManager.getInstance().getLoginUserID());
                        weeklyStat = new DailyStatList(dayStats, DailyStatConfig.INSTANCE.getDailyStatType(), false);
                    } else {
                        weeklyStat = null;
                    }

                    //将预算写入到缓存
                    List<Budget> budgetList = syncData.getBudgetList();
                    if (CollectionUtils.notEmpty(budgetList)) {
                        DateFilter dateFilter = DateFilter.newMonthFilter();
                        // month is already 1-based here, so it goes straight into the filter,
                        // unlike in queryFullBudget.
                        dateFilter.setMonthFilter(year, month);
                        (new BudgetCache()).saveMonthBudgets(AccountManager.getInstance().getLoginUserID(),
                                BookManager.getInstance().getCurrentBookId(), dateFilter, budgetList);

                        // Records when this month's budgets were refreshed, under a key derived
                        // from the filter's string form.
                        String key = "budget_list_refreshv2_" + dateFilter.toString();
                        AppHelper.recordTimeUser(key);
                        //记录全局预算方便展示
                        for (Budget budget : budgetList) {
                            if (budget.isFullBudget()) {
                                fullBudget = budget;
                                break;
                            }
                        }
                    }

                    //发送同步数量更新的广播
                    BroadcastSender.sendEmptyAction("com.free2017.broadcast.bill.sync_count");
                    //记录本月刷新时间
                    AppHelper.recordTimeApp("month_bill_ref_time_" + year + "_" + month);
                }
            }

            @Override
            public void onFinish(BillSyncData syncData) {
                super.onFinish(syncData);

                //将所有账单传给UI界面
                billList = syncData.getData();
                sendBillListMessage(true);
            }
        };

        // The server is asked for budgets only if budgets are enabled and none was found locally.
        boolean needBudget = isBudgetEnabled() && (null == fullBudget);
        addRequest(new BillApi()
                .list(year, month, unSyncedList, needBudget, listener));
    }

    @Override
    public void loadWeeklyStat(int dialyStatCount) {
        // A count of zero or less, including DAILY_STAT_HIDE, loads nothing and posts no message.
        if (dialyStatCount <= 0) {
            return;
        }
        ThreadUtils.runInBackground(new Runnable() {
            @Override
            public void run() {
                List<DayStat> dayStats = billRepository.getLastDailyStat(dialyStatCount, BookManager.getInstance().getCurrentBookId(), AccountManager.getInstance().getLoginUserID());
                weeklyStat = new DailyStatList(dayStats, DailyStatConfig.INSTANCE.getDailyStatType(), true);
                Message message = handler.obtainMessage();
                message.what = WHAT_WEEKLY_STAT;
                message.sendToTarget();
            }
        });
    }

    private void dispatchWeeklyStat() {
        if (null != view) {
            view.onLoadWeeklyStatFinished(weeklyStat);
        }
    }

    private void dispatchFullBudget() {
        if (null != view) {
            view.onLoadFullBudget(fullBudget);
        }
    }

}

/*
 * Holds the action strings for in-app broadcasts, plus static helpers that build intents and hand
 * them to LocalBroadcast for sending or for registering receivers. Most payloads travel under the
 * extra key "data"; sendBudgetChanged uses "year" and "month" instead. Receivers match the exact
 * action strings, so changing a constant's value cuts off any listener registered with the old
 * one. Some actions are sent both with and without a payload, so receivers must check for the
 * extra.
 */
package com.brarara.qianji.broadcast;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.os.Parcelable;

import app.log.Logger;
import app.base.receiver.LocalBroadcast;

import com.brarara.qianji.data.model.AssetAccount;
import com.brarara.qianji.data.model.Bill;
import com.brarara.qianji.data.model.Category;

public class BroadcastSender {

    /**
     * Log tag used only by sendEmptyAction.
     */
    private static final String TAG = "a";

    public static final String ACTION_ASSET_DELETED = "com.free2017.broadcastasset.delete";

    public static final String ACTION_ASSET_VISIBLE_CHANGED = "com.free2017.broadcastasset.visible_changed";    //资产可见性修改

    public static final String ACTION_ASSET_LOAN_PAY = "com.free2017.broadcastloan.pay";
    public static final String ACTION_ASSET_LOAN_APPEND = "com.free2017.broadcastloan.append";    //补加的借贷还完成
    public static final String ACTION_ASSET_LOAN_EDIT = "com.free2017.broadcastloan.edit";
    public static final String ACTION_ASSET_LOAN_FINISHED = "com.free2017.broadcastloan.finished";    //借贷还完成

    public static final String ACTION_BILL_DELETE = "com.free2017.broadcast.bill.delete";
    public static final String ACTION_BILL_SUBMIT = "com.free2017.broadcast.bill.submit";
    public static final String ACTION_BILL_SYNC_COUNT = "com.free2017.broadcast.bill.sync_count";   //账单同步变化

    public static final String ACTION_CATEGORY_DELETE = "com.free2017.broadcast.category.delete";

    /**
     * Action values are not prefixed alike: some start with com.free2017, while others such as
     * book.joinin or theme.switch are bare, so a receiver must register the exact string.
     */
    public static final String ACTION_BOOK_JOIN_IN = "book.joinin";        //加入账本
    public static final String ACTION_BOOK_SWITCH = "com.free2017.broadcastbook.switch";        //切换账本
    public static final String ACTION_BOOK_DELETE = "com.free2017.broadcastbook.delete";        //删除账本
    public static final String ACTION_BOOK_QUIT = "com.free2017.broadcastbook.quit";            //退出共享账本
    public static final String ACTION_BOOK_SUBMIT = "com.free2017.broadcastbook.submit";        //账本提交
    public static final String ACTION_BOOK_CLEAR = "com.free2017.broadcastbook.clear";        //账本所有账单清空
    public static final String ACTION_BOOK_COVER_CHANGED = "book.changecover";               //修改账本封面
    public static final String ACTION_BOOK_VISIBLE_CHANGED = "book.visiblechange";               //账本可见性修改

    public static final String ACTION_WECHAT_LOGIN_SUCCESS = "wechat_login_success";
    public static final String ACTION_WECHAT_CANCEL_AUTH_SUCCESS = "cancel_account_wechat_auth_success";

    public static final String ACTION_THEME_SWITCH = "theme.switch";    //切换主题

    public static final String ACTION_MONEY_COLOR_SWITCH = "com.free2017.broadcast.money_color_switch";    //切换显示金额颜色
    public static final String ACTION_SHOW_RMB_CHANGED = "com.free2017.broadcast.setting.show_rmb";    //切换显示人民币信息
    public static final String ACTION_SHOW_BILL_ASSET_CHANGED = "com.free2017.broadcast.setting.show_bill_asset";    //切换是否显示账单在账本上的账户信息
    public static final String ACTION_REMINDER_CHANGED = "com.free2017.broadcast.reminder.changed";

    public static final String ACTION_PERMIT_CHANGED = "com.free2017.broadcast.permit.changed";
    public static final String ACTION_PERMIT_SUCCESS = "com.free2017.broadcast.permit.success";

    public static final String ACTION_CARD_SUBMIT = "com.free2017.broadcast.card.submit";

    public static final String ACTION_BUDGET_CHANGED = "com.free2017.broadcastbudget.changed";
    public static final String ACTION_BUDGET_HIDE_MAIN = "com.free2017.broadcastbudget.hidemain";

    public static final String ACTION_USER_CONFIG_ASSET_ON = "com.free2017.broadcast.userconfig.asseton";
    public static final String ACTION_USER_CONFIG_BAOXIAO_ON = "com.free2017.broadcast.userconfig.baoxiaoon";
    public static final String ACTION_USER_CONFIG_DEBTLOAN_ON = "com.free2017.broadcast.userconfig.debtloanon";
    public static final String ACTION_USER_CONFIG_MAIN_BANK = "com.free2017.broadcast.userconfig.mainbank";


    public static final String ACTION_MAIN_BILL_REFRESH_LOCAL = "com.free2017.broadcast.bill.main.refreshlocal";    //刷新主页账单，使用本地的
    public static final String ACTION_MAIN_BILL_REFRESH_ALL = "com.free2017.broadcast.bill.main.refreshall";
    public static final String ACTION_MAIN_SHOW_WEEKLY_STAT = "com.free2017.broadcastmain.show_weekly_stat";    //切换是否显示周统计信息

    public static final String ACTION_ASSET_START_INIT = "com.free2017.broadcast.asset.start_init";   //账户开始初始化
    public static final String ACTION_ASSET_ADD = "com.free2017.broadcast.asset.add";   //账户添加
    public static final String ACTION_ASSET_CHANGED_ALL = "com.free2017.broadcast.asset.changed";   //所有账户更新
    public static final String ACTION_ASSET_CHANGED_LOCAL = "com.free2017.broadcast.asset.changed.local";   //资产更新
    public static final String ACTION_ASSET_CHANGED_SINGLE = "com.free2017.broadcast.asset.changed_single";   //单个资产更新

    public static final String ACTION_ACCOUNT_INFO_CHANGED = "com.free2017.broadcast.account.infochanged";   //账户信息更新

    public static final String ACTION_ACCOUNT_LOGIN_CHANGED = "com.free2017.broadcast.account.loginchanged";   //账户登录状态切换

    public static final String ACTION_THEME_UPDATE_HEADER_IMAGE = "com.free2017.broadcast.theme.header_image";   //切换头部主题图片

    public static final String ACTION_CATEGORY_CHANGED = "com.free2017.broadcast.category.changed";    //分类变化

    public static final String ACTION_CATEGORY_CHANGED_LOCAL = "com.free2017.broadcast.category.changed_local";    //分类变化


    public static final String ACTION_VIP_BUY_SUCCESS = "vip.buy.success";  //购买vip成功
    public static final String ACTION_VIP_HIDE_MAIN_GUIDE = "vip.hide_main_guide";

    public static final String ACTION_REFRESH_AUTO_TASK_LOG = "com.free2017.broadcast.autotasklog.refresh";



    /**
     * Logs the action, then sends it with no extras, so receivers of such actions must not expect
     * a data extra.
     */
    public static void sendEmptyAction(String action) {
        Logger.log(TAG, "sendEmptyAction " + action);
        LocalBroadcast.sendAction(action);
    }

    /**
     * Copies data into the "data" extra by testing its runtime type in order: String, Integer,
     * Long, Float, Double, Boolean, then Parcelable. A null value sends nothing at all, while a
     * non-null value of any other type is sent without an extra; for example, sendValueAction(a,
     * 5L) puts a long, but passing a Short sends a bare action.
     */
    public static void sendValueAction(String action, Object data) {
        Intent intent = new Intent(action);
        if (data != null) {
            if (data instanceof String) {
                intent.putExtra("data", (String) data);
            } else if (data instanceof Integer) {
                intent.putExtra("data", (Integer) data);
            } else if (data instanceof Long) {
                intent.putExtra("data", (Long) data);
            } else if (data instanceof Float) {
                intent.putExtra("data", (Float) data);
            } else if (data instanceof Double) {
                intent.putExtra("data", (Double) data);
            } else if (data instanceof Boolean) {
                intent.putExtra("data", (Boolean) data);
            } else if (data instanceof Parcelable) {
                intent.putExtra("data", (Parcelable) data);
            }

            // Sits inside the null check, so a null payload skips the broadcast entirely rather
            // than sending an empty one.
            LocalBroadcast.sendBroadcast(intent);
        }
    }

    /**
     * Sends a caller-built intent unchanged, for payloads or keys the helpers here do not cover.
     */
    public static void send(Intent intent) {
        LocalBroadcast.sendBroadcast(intent);
    }

    /**
     * Registers one receiver for all the actions listed in the varargs.
     */
    public static void register(BroadcastReceiver receiver, String... actions) {
        LocalBroadcast.registerReceiver(receiver, actions);
    }

    /**
     * Several bills were deleted at once: receivers reload rather than remove one bill.
     */
    public static void onBillBatchDelete() {
        // Uses the same action as sendOnDeleteBill but with no data extra, so a receiver tells a
        // batch delete from a single one by whether the extra is present.
        sendEmptyAction(ACTION_BILL_DELETE);
    }

    /**
     * 更新单个账户
     */
    public static void onAssetUpdated(AssetAccount assetAccount) {
        // Two broadcasts go out in order: first the local asset change with no payload, then the
        // single-asset change carrying the account under data, so listeners of either action hear
        // of the update.
        sendEmptyAction(BroadcastSender.ACTION_ASSET_CHANGED_LOCAL);
        Intent intent = new Intent(BroadcastSender.ACTION_ASSET_CHANGED_SINGLE);
        intent.putExtra("data", assetAccount);
        LocalBroadcast.sendBroadcast(intent);
    }

    /**
     * 发送广播通知，分类已被更新
     */
    public static void onCategorySubmit(Category category) {
        // Sends the changed category under data on the local category action;
        // ACTION_CATEGORY_CHANGED is left to onAllCategoryChanged.
        Intent intent = new Intent(BroadcastSender.ACTION_CATEGORY_CHANGED_LOCAL);
        intent.putExtra("data", category);
        LocalBroadcast.sendBroadcast(intent);
    }

    /**
     * 全局分类已变更
     */
    public static void onAllCategoryChanged(int categoryType) {
        Intent intent = new Intent(BroadcastSender.ACTION_CATEGORY_CHANGED);
        // The category type goes under data as an int, not a Category object, so receivers of this
        // action read an int.
        intent.putExtra("data", categoryType);
        LocalBroadcast.sendBroadcast(intent);
    }

    /**
     * 授权有新的修改
     */
    public static void onPermitChanged() {
        sendEmptyAction(BroadcastSender.ACTION_PERMIT_CHANGED);
    }

    /**
     * 发送预算改变通知
     */
    public static void sendBudgetChanged(int year, int month) {
        Intent intent = new Intent(BroadcastSender.ACTION_BUDGET_CHANGED);
        // Year and month go under their own keys, not data, so receivers must read both names.
        intent.putExtra("year", year);
        intent.putExtra("month", month);
        LocalBroadcast.sendBroadcast(intent);
    }

    /**
     * 发送一个登录状态变化广播，isLogin表示用户是否已经登录
     */
    public static void sendAccountLoginChanged(boolean isLogin) {
        Intent intent = new Intent(BroadcastSender.ACTION_ACCOUNT_LOGIN_CHANGED);
        // The flag is sent as int 1 or 0 rather than a boolean; a logged-in user yields data = 1,
        // so receivers must read an int.
        intent.putExtra("data", isLogin ? 1 : 0);
        LocalBroadcast.sendBroadcast(intent);
    }

    /**
     * 发送删除账单通知(传递删除账单)
     */
    public static void sendOnDeleteBill(Bill bill) {
        Intent intent = new Intent(BroadcastSender.ACTION_BILL_DELETE);
        // Carries the deleted bill under data on the same action that onBillBatchDelete sends with
        // no payload.
        intent.putExtra("data", bill);
        LocalBroadcast.sendBroadcast(intent);
    }

}

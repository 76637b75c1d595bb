/*
 * Static VIP and feature checks built on AccountManager state, preferences and remote config. Some
 * methods only answer a question. Others also act: they show toasts, send broadcasts, write
 * preferences, or open VipInfoActivity. Budget visibility is stored per book by appending the
 * current book ID to a key prefix.
 */
package com.brarara.qianji.ui.user.vip;

import android.content.Context;
import android.content.Intent;

import app.base.context.AppContextHolder;
import lib.base.core.prefs.PrefUtils;
import app.device.vendor.FunctionUtils;
import app.device.vendor.ToastUtils;

import com.brarara.qianji.R;
import com.brarara.qianji.app.account.AccountManager;
import com.brarara.qianji.book.manager.BookManager;
import com.brarara.qianji.broadcast.BroadcastSender;
import com.brarara.qianji.config.RemoteConfig;
import com.brarara.qianji.data.model.Book;

/**
 * 对功能 权限进行单独的管理
 *
 */
public final class VipPermissions {

    public static final VipPermissions INSTANCE = new VipPermissions();

    private VipPermissions() {}

    /**
     * The guide flag defaults to true, so the guide shows until hideMainVipGuide writes false.
     */
    private static final String VIP_GUIDE_IN_MAIN = "vip_show_guide_in_main";
    private static final String BUDGET_SHOW_PREFIX = "budget_show_in_main";

    /**
     * True only for a logged-in user who has never had VIP and has not dismissed the guide.
     * Example: logged in, never VIP, flag unset gives true.
     */
    public static boolean showMainVipGuide() {
        AccountManager accountManager = AccountManager.getInstance();
        if (!accountManager.isLogin()) return false;

        if (AccountManager.getInstance().isVipNever()) {
            return PrefUtils.getBoolean(VIP_GUIDE_IN_MAIN, true);
        }

        return false;
    }

    public static void hideMainVipGuide() {
        PrefUtils.putBoolean(VIP_GUIDE_IN_MAIN, false);
        // Broadcasts the change so open screens can drop the guide.
        BroadcastSender.sendEmptyAction("vip.hide_main_guide");
    }

    /**
     * 是否能编辑指定的账本
     */
    public static boolean canEditBook(Book book) {
        // The default book is always editable; other books need active VIP. The book must be
        // non-null.
        if (book.isDefaultBook()) return true;
        return AccountManager.getInstance().isVip();
    }

    public static boolean allowBetaBillImage() {
        // Needs both an app version name containing the fixed beta tag and the remote beta flag.
        String version = FunctionUtils.getVersion(AppContextHolder.getApplication());

        return version.contains("3.1.3b") && RemoteConfig.getBillImageAllowBeta();
    }

    public static boolean canAddBillImage() {
        return AccountManager.getInstance().isVip() || allowBetaBillImage();
    }

    /**
     * 设置当前账本是否在首页显示预算
     */
    public static void setShowBudget(boolean show) {
        // The key is the prefix plus the current book ID, so book 12 uses "budget_show_in_main12".
        // The error toast shows only when hiding.
        PrefUtils.putBoolean(BUDGET_SHOW_PREFIX + BookManager.getInstance().getCurrentBookId(), show);
        BroadcastSender.sendEmptyAction("com.free2017.broadcastbudget.hidemain");
        if (!show) {
            ToastUtils.getInstance().showError(R.string.preset_budget_hide);
        }
    }

    /**
     * 检测用户订单的配送地址设置能否可编辑
     */
    public static boolean canSubmitAddress() {
        return AccountManager.getInstance().isSuperVIP();
    }

    public static boolean canUseMultiBook() {
        return AccountManager.getInstance().isVip();
    }

    /**
     * 检测指定账本是否过期，如果过期提示并返回true
     */
    public static boolean checkBookExpired(Book book) {
        if (book != null && book.isExpired()) {
            ToastUtils.getInstance().showError(R.string.alert_book_expired);
            return true;
        }

        return false;
    }

    public static boolean checkVipToastOnly() {
        // Returns true when the user lacks VIP, after a toast that picks the expired or the
        // not-yet-opened message; false means allowed.
        if (!AccountManager.getInstance().isVip()) {
            ToastUtils.getInstance().show(AccountManager.getInstance().isVipExpired() ? R.string.vip_tag_expired : R.string.vip_tag_must_open);
            return true;
        }

        return false;
    }

    public static boolean checkVipToast(Context context) {
        // Runs the same check, and on denial also opens the VIP page from the given context.
        if (checkVipToastOnly()) {
            context.startActivity(new Intent(context, VipInfoActivity.class));
            return true;
        }

        return false;
    }

    public static boolean showBudgetInEmptyList() {
        return AccountManager.getInstance().isVip();
    }

    public static boolean showBudget() {
        // Users who never had VIP never see the budget. For others it defaults to shown per book
        // until setShowBudget(false).
        return !AccountManager.getInstance().isVipNever() && PrefUtils.getBoolean(BUDGET_SHOW_PREFIX + BookManager.getInstance().getCurrentBookId(), true);
    }

}

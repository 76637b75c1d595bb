/*
 * Handles two broadcasts: a toggle request from the auto-record notification switch, and a request
 * to redraw that notification. A toggle reads the accessibility bind state and the stored
 * "auto_record_switch" pref, then takes one of three paths: repair a FAULT, flip the switch while
 * RUNNING, or re-enable accessibility in any other state. The Secure Settings paths call goAsync,
 * and onRepairResult or onReenableResult finish the PendingResult once enableAccessibility reports
 * back. Most outcomes end in updateNotification, which redraws from the pref and the accessibility
 * check.
 */
package com.brarara.qianji.auto.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import accessibility.AccessibilityChecker;
import accessibility.BindState;
import accessibility.OverlayChecker;
import accessibility.SecureSettingsHelper;
import accessibility.ServiceController;

import com.google.android.accessibility.selecttospeak.SelectToSpeakService;
import com.brarara.qianji.R;
import com.brarara.qianji.auto.QianjiAutoHomeActivity;

import kotlin.Unit;

import tc.AutoServiceManager;

import lib.base.core.prefs.PrefUtils;

import app.log.Logger;
import app.device.vendor.ToastUtils;

import e9.AutoRecordPrefs;

import notify.NotificationHelper;

/**
 * 处理通知栏自动记账开关的切换请求与通知栏刷新广播。
 *
 * 当用户在通知栏点击"自动记账"开关时，该接收器会被触发。
 */
public final class AutoRecordToggleReceiver extends BroadcastReceiver {

    public static final Companion Companion = new Companion();

    @Override
    public void onReceive(Context context, Intent intent) {
        // A null action falls through to the log below, the same as any unknown action.
        String action = intent.getAction();
        if (action != null) {
            switch (action) {
                case "com.brarara.qianji.auto.TOGGLE_AUTO_RECORD":
                    handleToggle(context);
                    return;
                case "com.brarara.qianji.auto.NotificationUpdate":
                    updateNotification(context);
                    return;
                default:
                    break;
            }
        }

        Logger.INSTANCE.info("AutoRecordToggleReceiver: 忽略无关的广播 action=" + intent.getAction());
    }

    /**
     * Only the Secure Settings branches keep the broadcast alive with goAsync; every other branch
     * completes before this method returns.
     */
    public final void handleToggle(Context context) {
        Logger.INSTANCE.info("AutoRecordToggleReceiver: 收到通知栏切换请求");

        AccessibilityChecker accessibilityChecker = AccessibilityChecker.INSTANCE;
        BindState bindState = accessibilityChecker.getBindState(context);
        boolean isUserEnabled = PrefUtils.getBoolean("auto_record_switch", false);
        // The stored switch counts as on only when the service is also RUNNING. For example, pref
        // true with FAULT gives false, while pref true with RUNNING gives true, so the tap turns
        // recording off.
        boolean isOperationalReal = isUserEnabled && bindState == BindState.RUNNING;

        Logger.INSTANCE.info("AutoRecordToggleReceiver: bind=" + bindState
                + ", 用户开关=" + isUserEnabled
                + ", 真实运行=" + isOperationalReal);

        // Entitlement is checked before any repair, so a user without auto-record access gets the
        // paid-only error instead of a repair attempt.
        if (bindState == BindState.FAULT) {
            if (!ensureAutoRecordAllowed(context)) {
                return;
            }

            Logger.INSTANCE.warn("AutoRecordToggleReceiver: 无障碍故障，尝试修复");
            SecureSettingsHelper secureSettings = SecureSettingsHelper.INSTANCE;
            if (secureSettings.canWriteSecureSettings(context)) {
                // goAsync comes before enableAccessibility so the broadcast stays open until the
                // callback calls finish; here the pref is set only if the repair is granted.
                PendingResult pendingResult = goAsync();
                secureSettings.enableAccessibility(context, granted -> onRepairResult(context, pendingResult, granted));
            } else {
                // Without permission to write Secure Settings, the user is sent to the home page
                // to repair it by hand.
                openHomePage(context);
                ToastUtils.getInstance().showError(context, R.string.record_notification_anomaly_description);
                ServiceController.handleFault(ServiceController.INSTANCE, context, null, null, 6, null);
            }
        } else if (bindState == BindState.RUNNING) {
            if (isOperationalReal) {
                // Turning off needs no entitlement or permission check; the pref is cleared before
                // the redraw so the notification shows the off state.
                setAutoRecordSwitch(context, false);
                SelectToSpeakService.o.d(true);
                Logger.INSTANCE.info("AutoRecordToggleReceiver: 关闭自动记账服务");
                ToastUtils.getInstance().showSuccess(context, R.string.auto_record_pay_switch_close_toast);
                updateNotification(context);
            } else {
                if (!ensureAutoRecordAllowed(context)) {
                    return;
                }

                // Overlay permission is also required, so RUNNING accessibility alone is not
                // enough; when it is missing the pref is left unchanged and the notification is
                // not redrawn.
                if (!hasRequiredPermissions(context)) {
                    Logger.INSTANCE.warn("AutoRecordToggleReceiver: 缺少其他必要权限，打开设置页面");
                    openHomePage(context);
                    ToastUtils.getInstance().showError(context, R.string.notification_permission_prompt_text_system);
                    return;
                } else {
                    // The pref is written before the call and stays true even if the call returns
                    // false; only the success toast depends on that result.
                    setAutoRecordSwitch(context, true);
                    boolean ok = SelectToSpeakService.o.c();
                    Logger.INSTANCE.info("AutoRecordToggleReceiver: 开启自动记账服务，结果=" + ok);
                    if (ok) {
                        ToastUtils.getInstance().showSuccess(context, R.string.auto_record_pay_switch_open_toast);
                    }
                    updateNotification(context);
                }
            }
        } else if (!ensureAutoRecordAllowed(context)) {
            return;
        } else {
            SecureSettingsHelper secureSettings = SecureSettingsHelper.INSTANCE;
            if (secureSettings.canWriteSecureSettings(context)) {
                Logger.INSTANCE.warn("AutoRecordToggleReceiver: 无障碍已关闭，尝试通过 Secure Settings 重新打开");
                PendingResult pendingResult = goAsync();
                // Unlike the FAULT repair, the pref is set to true before the callback runs, so it
                // stays true even when enableAccessibility reports a denial.
                setAutoRecordSwitch(context, true);
                secureSettings.enableAccessibility(context, granted -> onReenableResult(context, pendingResult, granted));
            } else {
                Logger.INSTANCE.warn("AutoRecordToggleReceiver: 未授权无障碍权限，打开设置页面");
                openHomePage(context);
                ToastUtils.getInstance().showError(context, R.string.notification_permission_prompt_text_system);
            }
        }
    }

    /**
     * Returns true at once when auto record is allowed. Otherwise it revokes auto record, shows
     * the paid-only error and redraws the notification, so callers only need to return on false.
     */
    public final boolean ensureAutoRecordAllowed(Context context) {
        if (AutoServiceManager.INSTANCE.canUseAutoRecord()) {
            return true;
        }

        AutoServiceManager.INSTANCE.revokeAutoRecordIfDenied();
        ToastUtils.getInstance().showError(context, R.string.auto_record_paid_only_message);
        updateNotification(context);
        return false;
    }

    /**
     * Both checks always run and are logged before their results are combined with AND.
     */
    public final boolean hasRequiredPermissions(Context context) {
        boolean hasOverlay = OverlayChecker.INSTANCE.canDrawOverlay(context);
        boolean hasAccessibility = AccessibilityChecker.INSTANCE.isAccessibilityEnabled(context);
        Logger.INSTANCE.info("AutoRecordToggleReceiver: 权限检查 - 悬浮窗=" + hasOverlay + ", 无障碍=" + hasAccessibility);
        return hasOverlay && hasAccessibility;
    }

    public final void openHomePage(Context context) {
        Intent intent = new Intent(context, QianjiAutoHomeActivity.class);
        // NEW_TASK is required because the activity is started from a receiver context, not from
        // an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Callback for the FAULT repair. It sets the pref only when access is granted, then redraws
     * the notification and finishes the async broadcast. finish runs on both branches, so the
     * broadcast is released either way. Unit is returned for the Kotlin lambda.
     */
    private final Unit onRepairResult(Context context, PendingResult pendingResult, boolean granted) {
        if (granted) {
            setAutoRecordSwitch(context, true);
            ToastUtils.getInstance().showSuccess(context, R.string.notification_permission_removed_fix_success);
        } else {
            ToastUtils.getInstance().showError(context, R.string.auto_record_pay_switch_fix_toast);
            openHomePage(context);
        }
        updateNotification(context);
        pendingResult.finish();
        return Unit.INSTANCE;
    }

    /**
     * Same as onRepairResult, except it leaves the pref alone because the caller already set it to
     * true.
     */
    private final Unit onReenableResult(Context context, PendingResult pendingResult, boolean granted) {
        if (granted) {
            ToastUtils.getInstance().showSuccess(context, R.string.notification_permission_removed_fix_success);
        } else {
            ToastUtils.getInstance().showError(context, R.string.auto_record_pay_switch_fix_toast);
            openHomePage(context);
        }
        updateNotification(context);
        pendingResult.finish();
        return Unit.INSTANCE;
    }

    public final void setAutoRecordSwitch(Context context, boolean value) {
        PrefUtils.putBoolean("auto_record_switch", value);
    }

    /**
     * Does nothing while the notification setting is off. The running state here is the pref
     * combined with isAccessibilityEnabled, not the bind state that handleToggle uses, so the two
     * can disagree.
     */
    public final void updateNotification(Context context) {
        AutoRecordPrefs prefs = AutoRecordPrefs.INSTANCE;
        boolean isNotificationEnabled = prefs.isNotificationEnabled(context);

        if (!isNotificationEnabled) {
            Logger.INSTANCE.info("AutoRecordToggleReceiver: 通知栏开关未开启，忽略更新");
            return;
        }

        boolean isOperational = PrefUtils.getBoolean("auto_record_switch", false)
                && AccessibilityChecker.INSTANCE.isAccessibilityEnabled(context);
        int accountCount = prefs.getBillCount(context);

        Logger.INSTANCE.info("AutoRecordToggleReceiver: 更新通知栏 - 运行状态=" + isOperational + ", 账单数=" + accountCount);
        NotificationHelper.INSTANCE.update(context, isOperational, accountCount);
    }

    public static final class Companion {
        public Companion() {
        }
    }
}

/*
 * Runs the automatic bookkeeping home screen: a master switch that turns recording on through the
 * accessibility service, plus rows for auto-start, battery, recent-apps hiding, duplicate mode, AI
 * matching, a status notification bar and diagnostic logs. onCreate binds every view to a handler,
 * and onResume re-reads service, trial and permission state so the screen follows changes made in
 * system settings. Turning the switch on passes a version cutoff, then checkTrialStatus, then
 * applyAutoRecordSwitch, which stores the "auto_record_switch" preference and leaves
 * checkAccessibilityStatus to set the switch's final state. The shared autoTrialStatus field is
 * refreshed from local prefs, from the server and after a purchase broadcast. The switch is forced
 * off whenever access is revoked or the service reports a fault.
 */
package com.brarara.qianji.auto

import accessibility.AccessibilityChecker
import accessibility.BindStatus
import accessibility.FaultHealer
import accessibility.ManufacturerHelper
import accessibility.SecureSettings
import accessibility.SettingsHelper
import com.brarara.qianji.app.account.AccountManager
import adapter.OptionsAdapter
import android.content.ClipData
import android.content.ClipboardManager
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import e9.AutoRecordPrefs
import autorecord.ServiceRegistrar
import tc.AutoServiceManager
import tc.AutoServiceStatus
import autoservice.TrialStatus
import com.brarara.qianji.ui.base.BaseActivity
import app.base.receiver.BaseActionReceiver
import com.bumptech.glide.load.engine.DiskCacheStrategy
import app.net.RequestListener
import com.bumptech.glide.Glide
import com.google.android.accessibility.selecttospeak.SelectToSpeakService
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.switchmaterial.SwitchMaterial
import com.brarara.qianji.R
import com.brarara.qianji.ui.user.vip.VipInfoActivity
import com.brarara.qianji.ui.webview.WebViewActivity
import diagnostic.DiagnosticLogger
import app.ui.dialog.DialogHelper
import notification.NotificationBar
import lib.base.core.prefs.PrefUtils
import recents.RecentAppsHider
import resource.ResourceHelper
import com.brarara.arc.http.response.ValueResponse
import trial.TrialApi
import utils.DialogUtils
import app.log.Logger
import app.device.vendor.ToastUtils

class QianjiAutoHomeActivity : BaseActivity() {

    /**
     * Holds the broadcast action that the receiver registered in onCreate listens for.
     */
    companion object {
        /**
         * The intent carries an "isRunning" boolean extra, which is combined with the stored
         * switch preference to set the master switch and the notification bar.
         */
        const val ACTION_SERVICE_STATUS_CHANGED = "com.brarara.qianji.auto.ServiceStatusChanged"
    }

    private lateinit var statusSwitch: SwitchMaterial
    private lateinit var autoStartStatus: View
    private lateinit var hideFromAppsSwitch: SwitchMaterial
    private lateinit var batteryStatusText: TextView
    /**
     * Holds the result of the last battery check and is written only by refreshBatteryStatusText,
     * which checkAccessibilityStatus calls at its end. onBatteryClick reads it to skip the help
     * dialog when SettingsHelper already reported the battery setting as ignored.
     */
    private var batteryIgnored = false
    private var secureStatusText: TextView? = null
    private var diagnosticEntryView: View? = null
    /**
     * The banner is visible only while the accessibility bind status is FAULT, and tapping it runs
     * checkAutoRecordPermission with hints enabled.
     */
    private var faultBannerView: TextView? = null
    /**
     * Holds a type code: 1 for "vip", 0 for an active trial, -1 for expired and -2 for never
     * started, as mapped in fetchTrialStatus. checkTrialStatus accepts only 1 and 0. The second
     * value is the expiry time from the server, or -1 when none applies.
     */
    private lateinit var autoTrialStatus: TrialStatus

    override fun getLayout(): Int {
        return R.layout.activity_qianji_home
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Loaded before any listener is attached so the switch handler always finds a value;
        // fetchTrialStatus in onResume later replaces it with the server's answer.
        autoTrialStatus = AutoServiceManager.getTrialStatus()
        statusSwitch = fview<SwitchMaterial>(R.id.home_swicth)
        // The listener runs after the switch has already toggled, so isChecked is the state the
        // user asked for, and every rejected path resets it to false before returning.
        statusSwitch.setOnClickListener {
            //是否开启
            val checked = statusSwitch.isChecked
            // For a build whose version name contains the fixed version string, turning on is
            // refused once the current epoch-seconds time passes the fixed cutoff in
            // isServiceVersionExpired.
            if (checked && isServiceVersionExpired()) {
                statusSwitch.isChecked = false
                ToastUtils.get().warning(this, "服务异常，请升级最新版本")
                return@setOnClickListener
            }

            // Passing true lets checkTrialStatus start a trial for a user who never had one; that
            // request turns the switch back on itself if it succeeds.
            if (checked && !checkTrialStatus(true)) {
                statusSwitch.isChecked = false
                return@setOnClickListener
            }

            // Only an off-toggle counts as a user close. checkAccessibilityStatus uses the flag to
            // decide whether recent-apps hiding is undone and forwards it to
            // SelectToSpeakService.checkNotiBar.
            val closeByUser = !checked
            Logger.info("=======onClick 是否开启 $checked closeByUser=${closeByUser}")
            DiagnosticLogger.log(this, "UI_SWITCH", "checked=$checked closeByUser=${closeByUser}")
            applyAutoRecordSwitch(closeByUser)
        }
        val toolbar = fview<MaterialToolbar>(R.id.home_toolbar)
        toolbar.setTitle(R.string.home_autorecord)
        // The subtitle shows the version name and version code joined by a dash.
        toolbar.subtitle = "${DialogUtils.getVersionName(this)}-${DialogUtils.getVersionCode(this)}"
        // Long-pressing the toolbar flips the stored diagnostic flag, and the diagnostic row
        // appears or hides at once through refreshDiagnosticVisibility. Returning true consumes
        // the long press.
        toolbar.setOnLongClickListener {
            val next = !AutoRecordPrefs.isDiagnosticEnabled(this)
            AutoRecordPrefs.setDiagnosticEnabled(this, next)
            ToastUtils.get().notice(this, if (next) "已开启诊断日志" else "已关闭诊断日志")
            refreshDiagnosticVisibility()
            true
        }
        autoStartStatus = fview<View>(R.id.home_auto_start_imageview)
        // The marker on the auto-start row stays visible until markAutoStartDone stores this flag,
        // so once set it stays hidden across restarts.
        val clickedAutoStart = PrefUtils.getBoolean("auto_click_auto_start", false)
        autoStartStatus.visibility = if (clickedAutoStart) View.GONE else View.VISIBLE
        fview<View>(R.id.home_auto_start_layout) {
            onAutoStartClick()
        }

        fview<View>(R.id.home_battery_layout) {
            onBatteryClick()
        }
        batteryStatusText = fview<TextView>(R.id.home_battery_status_textview)
        fview<View>(R.id.home_pay_protect_layout) {
            onPayProtectClick()
        }
        hideFromAppsSwitch = fview<SwitchMaterial>(R.id.home_hide_from_apps_switch)
        // The switch is display-only: taps land on the row, which flips it in onHideFromAppsClick
        // so the switch and the system exclusion change together.
        hideFromAppsSwitch.setClickable(false)
        hideFromAppsSwitch.setChecked(RecentAppsHider.isExcludedFromRecentApps())
        fview<View>(R.id.home_hide_from_apps_layout) {
            onHideFromAppsClick()
        }
        fview<View>(R.id.home_record_help_img) {
            showPermissionHelp()
        }
        val faultBanner = fview<TextView>(R.id.home_fault_banner)
        // Tapping the fault banner re-checks entitlement and tries to recover the faulted service,
        // showing hints along the way.
        faultBanner.setOnClickListener { checkAutoRecordPermission(true) }
        faultBannerView = faultBanner
        secureStatusText = fview<TextView>(R.id.home_secure_status_textview)
        fview<View>(R.id.home_adb_help_img) {
            showAdbCommandDialog()
        }
        diagnosticEntryView = fview<View>(R.id.home_diagnostic_layout)
        diagnosticEntryView?.apply {
            setOnClickListener { shareDiagnosticLog() }
            // A long press wipes the log instead of sharing it. Returning true keeps the click
            // listener from also firing.
            setOnLongClickListener { clearDiagnosticLog(); true }
        }
        refreshDiagnosticVisibility()
        fview<View>(R.id.home_helpsheet_button) {
            onHelpButtonClick()
        }
        fview<View>(R.id.home_help_button) {
            openDocs()
        }
        fview<View>(R.id.home_privacy_layout) {
            showPrivacyDialog()
        }

        // The order must match the integer mode stored in AutoRecordPrefs, because getDupMode is
        // used directly as an index: 0 is off, 1 is same category and 2 is strict.
        val dupModeLabels = arrayOf(
            getString(R.string.auto_setting_dup_mode_off),
            getString(R.string.auto_setting_dup_mode_same_category),
            getString(R.string.auto_setting_dup_mode_strict),
        )
        val dupModeValue = fview<TextView>(R.id.home_autorecord_dup_mode_value)
        dupModeValue.text = dupModeLabels[AutoRecordPrefs.getDupMode(this)]
        fview<View>(R.id.home_autorecord_dup_mode_layout) {
            // The mode is re-read on every tap so the dialog preselects the stored mode and not
            // the one from when the screen was created.
            val current = AutoRecordPrefs.getDupMode(this)
            MaterialAlertDialogBuilder(this)
                .setTitle(R.string.auto_setting_title_dup_mode)
                .setSingleChoiceItems(dupModeLabels, current, DialogInterface.OnClickListener { dialog, which ->
                    AutoRecordPrefs.setDupMode(this, which)
                    dupModeValue.text = dupModeLabels[which]
                    dialog.dismiss()
                })
                .show()
        }

        val aiMatchSwitch = fview<SwitchMaterial>(R.id.home_ai_match_switch)
        // The switch shows on only when the preference is set and the current entitlement allows
        // AI matching, so a user without access sees it off even if the preference is still true.
        aiMatchSwitch.isChecked = AutoRecordPrefs.isAiMatchEnabled(this) && AutoServiceManager.canUseAiMatch()
        fview<View>(R.id.home_ai_match_layout) {
            // A row tap works from the stored preference, while a switch tap below works from the
            // switch's already toggled state; both end in confirmAiMatch.
            onAiMatchRowClick(aiMatchSwitch)
        }
        aiMatchSwitch.setOnClickListener {
            onAiMatchSwitchClick(aiMatchSwitch)
        }

        val notificationSwitch = fview<SwitchMaterial>(R.id.home_notification_switch)
        notificationSwitch.isChecked = AutoRecordPrefs.isNotificationEnabled(this)
        fview<View>(R.id.home_notification_layout) {
            // The same row-versus-switch pattern as AI matching: the row flips the switch first,
            // so both paths pass the switch's new state to applyNotificationSwitch.
            onWriteSecureRowClick(notificationSwitch)
        }
        notificationSwitch.setOnClickListener {
            onWriteSecureSwitchClick(notificationSwitch)
        }

        fview<View>(R.id.home_options_layout) {
            showOptionsList()
        }

        // The receiver reacts only to the two actions listed at the end of the call: a purchase
        // success and a service status change.
        registerActionReceiver(object : BaseActionReceiver() {
            override fun handleAction(intent: Intent) {
                when (intent.action) {
                    "vip.buy.success" -> {
                        // clearCache runs before getTrialStatus, so the status that follows is
                        // read after the purchase.
                        AutoRecordPrefs.clearCache()
                        autoTrialStatus = AutoServiceManager.getTrialStatus()
                    }

                    ACTION_SERVICE_STATUS_CHANGED -> {
                        val isRunning = intent.getBooleanExtra("isRunning", false)
                        val recordSwitchOn = PrefUtils.getBoolean("auto_record_switch", false)
                        // The switch shows on only when the service reports running and the stored
                        // switch is on. For example, isRunning=true with a stored switch of false
                        // leaves it off.
                        statusSwitch.isChecked = isRunning && recordSwitchOn
                        refreshServiceStatusUi()
                        // The bar is updated only when the user has it enabled, using the same
                        // running value as the switch and the stored bill count.
                        if (AutoRecordPrefs.isNotificationEnabled(this@QianjiAutoHomeActivity)) {
                            val billCount = AutoRecordPrefs.getBillCount(this@QianjiAutoHomeActivity)
                            NotificationBar.show(this@QianjiAutoHomeActivity, isRunning && recordSwitchOn, billCount)
                        }
                    }
                }
            }
        }, ACTION_SERVICE_STATUS_CHANGED, "vip.buy.success")

    }

    override fun onResume() {
        super.onResume()

        // This runs first so that access revoked while the screen was away turns the switch off
        // before anything else refreshes.
        if (AutoServiceManager.revokeAutoRecordIfDenied()) {
            statusSwitch.isChecked = false
        }
        // The server status arrives later and can turn the switch off again through its own revoke
        // check.
        fetchTrialStatus()

        // FaultHealer reports through a callback, which toasts only for the healed and heal-failed
        // results. The isFinishing check keeps it from refreshing views of an activity that is
        // already closing when the callback runs.
        FaultHealer.heal(this) { result ->
            when (result) {
                FaultHealer.HealResult.FAULT_HEALED -> ToastUtils.get().success(this, R.string.str_set_success)
                FaultHealer.HealResult.FAULT_HEAL_FAILED -> ToastUtils.get().error(this, R.string.str_set_error)
                else -> {}
            }
            if (!isFinishing) {
                refreshServiceStatusUi()
                refreshNotificationBar()
                refreshSecureStatusText()
            }
        }
        // Passing false means a resume is never treated as a user close, so recent-apps hiding is
        // left as it is. This call also refreshes the battery text.
        checkAccessibilityStatus(false)
        refreshOverlayIcon()
        // These refreshes run right away with the current state, and the healer callback repeats
        // them after its work.
        refreshServiceStatusUi()
        refreshSecureStatusText()
        refreshNotificationBar()
    }

    /**
     * Maps the accessibility bind status onto the status icon, which is selected only while
     * RUNNING, and onto the fault banner, which is visible only on FAULT.
     */
    private fun refreshServiceStatusUi() {
        val bindStatus = AccessibilityChecker.getStatus(this)
        fview<ImageView>(R.id.home_status_imageview).isSelected = bindStatus == BindStatus.RUNNING
        val showFault = bindStatus == BindStatus.FAULT
        faultBannerView?.visibility = if (showFault) View.VISIBLE else View.GONE
        // 服务崩溃时立即回滚开关
        if (showFault && statusSwitch.isChecked) {
            // This only ever turns the switch off; turning it on is left to
            // checkAccessibilityStatus, handleRecordSwitchResult, startTrial2 and the broadcast
            // receiver.
            statusSwitch.isChecked = false
        }
    }

    /**
     * Shows whether the app currently holds write access to secure settings, which decides whether
     * checkAutoRecordPermission can re-enable the service itself.
     */
    private fun refreshSecureStatusText() {
        val canWrite = SecureSettings.canWriteSecure(this)
        secureStatusText?.setText(if (canWrite) R.string.home_secure_status_on else R.string.home_secure_status_off)
    }

    /**
     * Asks the server for the logged-in user's trial state and rewrites autoTrialStatus and the
     * stored trial times to match. It returns at once when no user is logged in.
     */
    private fun fetchTrialStatus() {
        val userid = AccountManager.getInstance().loginUserID
        if (userid.isEmpty()) {
            return
        }
        request(TrialApi().getStatus(userid, object : RequestListener<ValueResponse<TrialApi.TrialStatusData>>() {
            override fun onFinish(result: ValueResponse<TrialApi.TrialStatusData>?) {
                super.onFinish(result)
                // A failed or null response, a missing body or a missing trial leaves the current
                // status and stored times untouched.
                if (result == null || !result.isSuccess) {
                    return
                }
                val data = result.data ?: return
                val trial = data.trial ?: return
                // An unknown status string changes nothing in this block, but the cache clear and
                // revoke check below still run.
                when (trial.status) {
                    "vip" -> {
                        // A VIP user has no expiry, so -1 fills the second value.
                        autoTrialStatus = TrialStatus(1, -1)
                    }
                    "trial" -> {
                        // Trial and expired users both store their period under the same keys that
                        // startTrial2 writes.
                        PrefUtils.put("autorecord.trial.start5", trial.startAt)
                        PrefUtils.put("autorecord.trial.expired5", trial.expiredAt)
                        autoTrialStatus = TrialStatus(0, trial.expiredAt)
                    }
                    "expired" -> {
                        PrefUtils.put("autorecord.trial.start5", trial.startAt)
                        PrefUtils.put("autorecord.trial.expired5", trial.expiredAt)
                        autoTrialStatus = TrialStatus(-1, trial.expiredAt)
                    }
                    "not" -> {
                        // A user who never started a trial has both stored times reset to 0.
                        PrefUtils.put("autorecord.trial.start5", 0L)
                        PrefUtils.put("autorecord.trial.expired5", 0L)
                        autoTrialStatus = TrialStatus(-2, -1)
                    }
                }
                // The cache is cleared after the prefs are written so that later reads through
                // AutoRecordPrefs see the new period.
                AutoRecordPrefs.clearCache()
                // If the new status takes access away, the visible switch follows immediately.
                if (AutoServiceManager.revokeAutoRecordIfDenied()) {
                    statusSwitch.isChecked = false
                }
            }
        }))
    }

    /**
     * Applies the master switch. If SettingsHelper.isEnabled is false, it shows the guide and
     * forces the switch off without saving anything. Otherwise it saves the switch and lets
     * checkAccessibilityStatus decide the final state.
     */
    private fun applyAutoRecordSwitch(closeByUser: Boolean) {
        val openOverlay = SettingsHelper.isEnabled(this)
        if (!openOverlay) {
            /**
             * 如果没有开启开关 显示开启指引界面
             */
            showAccessibilityGuide()
            statusSwitch.isChecked = false
            return
        }

        // Turning on without write-secure access still proceeds, but first shows the
        // brand-specific tips on keeping the service enabled.
        if (statusSwitch.isChecked && !SecureSettings.canWriteSecure(this)) {
            showAutoStartTips()
        }

        // Saved before checkAccessibilityStatus runs, so the stored value reflects the user's
        // request even if that call then forces the visible switch off. The broadcast receiver and
        // the notification bar read this key.
        PrefUtils.put("auto_record_switch", statusSwitch.isChecked)

        checkAccessibilityStatus(closeByUser)
    }

    /**
     * Flips the display-only switch, then applies its new value to the recent-apps exclusion.
     */
    private fun onHideFromAppsClick() {
        hideFromAppsSwitch.isChecked = !hideFromAppsSwitch.isChecked
        applyHideFromRecents()
    }

    private fun applyHideFromRecents() {
        RecentAppsHider.hideFromRecentApps(this, hideFromAppsSwitch.isChecked)
    }

    /**
     * A row tap asks for the opposite of the stored preference: a stored false becomes a request
     * to enable.
     */
    private fun onAiMatchRowClick(aiMatchSwitch: SwitchMaterial) {
        val enable = !AutoRecordPrefs.isAiMatchEnabled(this)
        confirmAiMatch(enable, aiMatchSwitch)
    }

    private fun onAiMatchSwitchClick(aiMatchSwitch: SwitchMaterial) {
        confirmAiMatch(aiMatchSwitch.isChecked, aiMatchSwitch)
    }

    /**
     * Gates AI matching. Without entitlement, the switch and the preference are both forced off
     * with an error toast. Disabling applies at once. Enabling first resets the switch and sets it
     * and the preference on only when the user confirms.
     */
    private fun confirmAiMatch(enable: Boolean, aiMatchSwitch: SwitchMaterial) {
        if (!AutoServiceManager.canUseAiMatch()) {
            aiMatchSwitch.isChecked = false
            ToastUtils.get().error(this, R.string.autorecord_trial_expired_msg)
            AutoRecordPrefs.setAiMatchEnabled(this, false)
            return
        }
        if (!enable) {
            AutoRecordPrefs.setAiMatchEnabled(this, false)
            aiMatchSwitch.isChecked = false
            return
        }
        // 启用前需要用户确认
        aiMatchSwitch.isChecked = false
        // Cancelling leaves the switch off and the preference as it was, because only the confirm
        // listener writes it.
        DialogHelper.buildSimpleAlertDialog(
            this,
            getString(R.string.auto_setting_ai_match_confirm_title),
            getString(R.string.auto_setting_ai_match_confirm_desc),
            getString(R.string.auto_setting_ai_match_confirm_yes),
            getString(R.string.cancel),
            DialogInterface.OnClickListener { _, _ ->
                AutoRecordPrefs.setAiMatchEnabled(this, true)
                aiMatchSwitch.isChecked = true
            }
        ).show()
    }

    private fun onWriteSecureRowClick(notificationSwitch: SwitchMaterial) {
        notificationSwitch.isChecked = !notificationSwitch.isChecked
        applyNotificationSwitch(notificationSwitch.isChecked)
    }

    private fun onWriteSecureSwitchClick(notificationSwitch: SwitchMaterial) {
        applyNotificationSwitch(notificationSwitch.isChecked)
    }

    /**
     * Enabling goes straight to enableNotificationBar when the permission is held; otherwise, on
     * Android 13 and later, a rationale dialog requests POST_NOTIFICATIONS first. Disabling asks
     * for confirmation only the first time, tracked by a preference flag.
     */
    private fun applyNotificationSwitch(enable: Boolean) {
        if (enable) {
            if (!hasNotificationPermission()) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    requestPostNotificationPermission()
                } else {
                    enableNotificationBar()
                }
            } else {
                enableNotificationBar()
            }
        } else {
            if (!PrefUtils.getBoolean("autorecord.notification.disable.tips3", false)) {
                DialogHelper.buildSimpleAlertDialog(
                    this,
                    getString(R.string.alert_title),
                    getString(R.string.auto_setting_notification_off_tips),
                    getString(R.string.auto_setting_notification_off_confirm),
                    getString(R.string.cancel),
                    DialogInterface.OnClickListener { _, _ ->
                        disableNotificationBar()
                    }
                ).show()
                // The flag is set as soon as the dialog is shown, so the confirmation appears at
                // most once even if the user cancels it.
                PrefUtils.put("autorecord.notification.disable.tips3", true)
            } else {
                disableNotificationBar()
            }
        }
    }

    /**
     * Before Android 13 (TIRAMISU), posting notifications needs no runtime permission, so the
     * permission counts as granted.
     */
    private fun hasNotificationPermission(): Boolean {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            ContextCompat.checkSelfPermission(this, "android.permission.POST_NOTIFICATIONS") == PackageManager.PERMISSION_GRANTED
        } else {
            true
        }
    }

    /**
     * Shows a rationale before the system prompt. Confirming requests the permission with code
     * 1001, which onRequestPermissionsResult matches; cancelling turns the switch back off.
     */
    private fun requestPostNotificationPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            DialogHelper.buildSimpleAlertDialog(
                this,
                getString(R.string.auto_setting_request_notification_title),
                getString(R.string.auto_setting_request_notification_message),
                getString(R.string.dialog_ok),
                getString(R.string.cancel),
                DialogInterface.OnClickListener { _, _ ->
                    // 请求权限
                    ActivityCompat.requestPermissions(this, arrayOf("android.permission.POST_NOTIFICATIONS"), 1001)
                },
                DialogInterface.OnClickListener { _, _ ->
                    // 恢复开关状态
                    fview<SwitchMaterial>(R.id.home_notification_switch).isChecked = false
                },
            ).show()
        }
    }

    /**
     * Handles only request code 1001. An empty grantResults, which Android returns when the
     * request is interrupted, counts as denied and rolls the switch back.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        if (requestCode == 1001) {
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // 权限已授予，可以显示通知栏
                enableNotificationBar()
            } else {
                // 权限被拒绝，恢复开关状态
                fview<SwitchMaterial>(R.id.home_notification_switch).isChecked = false
                ToastUtils.get().error(this, R.string.auto_setting_notification_permission_denied)
            }
        }
    }

    /**
     * Stores the preference first, then creates the channel and posts the bar with the current
     * running state and bill count. Any exception rolls back both the switch and the preference,
     * so they never show the bar as on when it failed.
     */
    private fun enableNotificationBar() {
        AutoRecordPrefs.setNotificationEnabled(this, true)

        try {
            // 显示通知栏
            NotificationBar.ensureChannel(this)

            // 设置初始状态 - 检查服务实际运行状态
            val isServiceRunning = PrefUtils.getBoolean("auto_record_switch", false) &&
                AccessibilityChecker.isBound(this)

            val initialBillCount = AutoRecordPrefs.getBillCount(this)
            NotificationBar.update(this, isServiceRunning, initialBillCount)

            Logger.info("通知栏开启成功")
            ToastUtils.get().info(this, R.string.auto_setting_notification_enabled)
        } catch (e: Exception) {
            Logger.e("通知栏开启失败", e)
            ToastUtils.get().error(this, R.string.auto_setting_notification_enable_failed)
            // 恢复开关状态
            fview<SwitchMaterial>(R.id.home_notification_switch).isChecked = false
            AutoRecordPrefs.setNotificationEnabled(this, false)
        }
    }

    /**
     * Clears the preference before touching the bar. If cancelling throws, the bar is still not
     * posted again, because refreshNotificationBar and the broadcast receiver post only when the
     * preference is on.
     */
    private fun disableNotificationBar() {
        AutoRecordPrefs.setNotificationEnabled(this, false)

        // 隐藏通知栏
        try {
            NotificationBar.cancel()
            // 如果服务还在运行，也通知 Service 取消通知栏
            if (AccessibilityChecker.isBound(this)) {
                SelectToSpeakService.cancelNotiBar()
            }

            Logger.info("通知栏关闭成功")
            ToastUtils.get().info(this, R.string.auto_setting_notification_disabled)
        } catch (e: Exception) {
            Logger.e("通知栏关闭失败", e)
        }
    }

    /**
     * Shows auto-start help chosen by DialogUtils device checks. When isHuawei() is true, the
     * positive button opens the auto-start settings. When isColorOs(), isHonor() or isOppo() is
     * true, the dialog only explains, with an acknowledge button. Every other device skips the
     * dialog and opens the settings directly. For example, with all four checks false, helperId
     * becomes -1, and the click opens the settings and marks the step done.
     */
    private fun onAutoStartClick() {

        var imgPath: String? = null
        if (DialogUtils.isXiaomi()) {
            imgPath = ResourceHelper.getResUrl("app/qianji_guide_auto_start_xiaomi.webp")
        } else if (DialogUtils.isHonor()) {
            imgPath = ResourceHelper.getResUrl("app/qianji_guide_auto_start_hornor.jpg")
        }
        // By default the positive button only marks the step done; the isHuawei() branch replaces
        // it with a listener that also opens the settings.
        var positiveListener: DialogInterface.OnClickListener = AutoStartSkipListener(this)
        var helperId: Int
        var positiveId: Int
        if (DialogUtils.isHuawei()) {
            positiveListener = AutoStartGrantListener(this)
            helperId = R.string.helper_admin
            positiveId = R.string.str_auth_auto
        } else {
            positiveId = R.string.i_known
            if (DialogUtils.isColorOs()) {
                helperId = R.string.helper_auto_coloros
            } else if (!DialogUtils.isHonor() && !DialogUtils.isOppo()) {
                // -1 is the marker for no explanatory text, which selects the direct-settings path
                // below.
                helperId = -1
            } else {
                helperId = R.string.helper_auto
            }
        }

        if (helperId != -1) {
            val additionalView = LayoutInflater.from(this).inflate(R.layout.dialog_addattional_imgview, null)
            val textview = additionalView.findViewById<TextView>(R.id.addtional_textview)
            val imageview = additionalView.findViewById<ImageView>(R.id.addtional_imageview)
            textview.setText(helperId)
            // With no image path for this device, the image view is hidden and only the text
            // shows.
            if (TextUtils.isEmpty(imgPath)) {
                imageview.visibility = View.GONE
            } else {
                imageview.visibility = View.VISIBLE
                // Glide loads the remote guide image into the dialog's view, caching both the
                // original and the transformed versions on disk.
                Glide.with(this).load(imgPath).fitCenter().diskCacheStrategy(DiskCacheStrategy.ALL).into(imageview)
            }

            MaterialAlertDialogBuilder(this)
                .setTitle(R.string.helper_auto_title)
                .setView(additionalView)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(positiveId, positiveListener)
                .show()
        } else {
            SettingsHelper.openAutoStartSettings(this)
            markAutoStartDone()
        }
    }

    /**
     * Hides the marker and saves the flag that onCreate reads, so the marker stays hidden from
     * then on.
     */
    private fun markAutoStartDone() {
        autoStartStatus.visibility = View.GONE
        PrefUtils.put("auto_click_auto_start", true)
    }

    /**
     * When the last check found the battery setting already ignored, only a toast is shown;
     * batteryIgnored is refreshed whenever checkAccessibilityStatus runs.
     */
    private fun onBatteryClick() {
        if (batteryIgnored) {
            ToastUtils.get().error(this, R.string.auto_setting_battery_ignored)
            return
        }
        showBatteryHelp()
    }

    private fun onPayProtectClick() {
        showPayProtectDialog()
    }

    private fun onHelpButtonClick() {
        showHelpSheet()
    }

    private fun openDocs() {
        WebViewActivity.start(thisActivity(), "https://docs.app.example/auto/auto_android.html", "")
    }

    /**
     * Builds a message from an optional uppercase brand prefix, a generic disabled-service hint
     * and a tip for this device. A ColorOS device gets its tip before the brand lookup runs, and
     * an unlisted brand gets the general tip. Confirming opens the overlay settings.
     */
    private fun showAutoStartTips() {
        var resId: Int
        if (DialogUtils.isColorOs()) {
            resId = R.string.intro_tips_coloros
        } else {
            when (ManufacturerHelper.brand()) {
                "huawei" -> {
                    resId = R.string.intro_tips_huawei
                }

                "xiaomi" -> {
                    resId = R.string.intro_tips_xiaomi
                }

                "vivo" -> {
                    resId = R.string.intro_tips_vivo
                }

                "honor" -> {
                    resId = R.string.intro_tips_honor
                }

                "meizu" -> {
                    resId = R.string.intro_tips_meizu
                }

                "samsung" -> {
                    resId = R.string.intro_tips_samsung
                }

                else -> {
                    resId = R.string.intro_tips_others
                }
            }
        }

        var brand = ""
        if (DialogUtils.isBrandPrefixed()) {
            // When DialogUtils.isBrandPrefixed() is true, a brand of "abc" adds the prefix "ABC-"
            // before the hint.
            brand = Build.BRAND.uppercase() + "-"
        }

        val builder = StringBuilder(brand)
        builder.append(getString(R.string.auto_service_disabled_hint))
        builder.append(getString(resId))

        DialogHelper.buildSimpleAlertDialog(
            this,
            getString(R.string.auto_service_tips_title),
            builder,
            getString(R.string.confirm),
            getString(R.string.cancel),
            DialogInterface.OnClickListener { dialog, which -> openOverlaySettings() }).show()
    }

    /**
     * Adds one device-specific paragraph to the general permission text, checking isXiaomi,
     * isHuawei and isColorOs in that order. Confirming opens the accessibility settings.
     */
    private fun showPermissionHelp() {
        val builder = StringBuilder(getString(R.string.setting_permission_desc))
        if (DialogUtils.isXiaomi()) {
            builder.append(getString(R.string.permission_xiaomi_desc))
        } else if (DialogUtils.isHuawei()) {
            builder.append(getString(R.string.permission_huawei_desc))
        } else if (DialogUtils.isColorOs()) {
            builder.append(getString(R.string.permission_coloros_desc))
        } else {
            builder.append(getString(R.string.permission_other_desc))
        }

        DialogHelper.buildSimpleAlertDialog(
            this,
            getString(R.string.reminder),
            builder,
            getString(R.string.dialog_ok),
            getString(R.string.cancel),
            DialogInterface.OnClickListener { dialog, which -> openAccessibilitySettings() }).show()
    }

    /**
     * Shown when applyAutoRecordSwitch finds SettingsHelper.isEnabled false; its confirm button
     * leads to the background settings screen.
     */
    private fun showAccessibilityGuide() {
        DialogHelper.buildSimpleAlertDialog(
            this,
            getString(R.string.auto_au_service_title),
            getString(R.string.auto_au_service_desc),
            getString(R.string.confirm),
            getString(R.string.cancel),
            DialogInterface.OnClickListener { dialog, which -> openBackgroundSettings() }).show()
    }

    /**
     * Reached only while batteryIgnored is false; confirming opens the battery settings so the
     * user can change the setting.
     */
    private fun showBatteryHelp() {
        DialogHelper.buildSimpleAlertDialog(
            this,
            getString(R.string.battery_ingored_title),
            getString(R.string.battery_ingored_desc),
            getString(R.string.confirm),
            getString(R.string.cancel),
            DialogInterface.OnClickListener { dialog, which ->
                openBatterySettings()
            }).show()
    }

    /**
     * Explains payment protection, with a button that opens the matching section of the help page
     * in the in-app web view.
     */
    private fun showPayProtectDialog() {
        DialogHelper.buildBaseDialog(this)
            .setTitle(R.string.pay_protect_title)
            .setMessage(R.string.pay_protect_message)
            .setNegativeButton(R.string.str_close, null)
            .setPositiveButton(R.string.pay_protect_docs, DialogInterface.OnClickListener { dialog, which ->
                val url = "https://docs.app.example/auto/auto_android.html#android_pay_protect"
                WebViewActivity.start(thisActivity(), url, getString(R.string.pay_protect_title))
            })
            .show()
    }

    /**
     * Shows the command from SecureSettings.getAdbCommand inside the message, with buttons to copy
     * it to the clipboard as plain text or to open the granting guide.
     */
    private fun showAdbCommandDialog() {
        val command = SecureSettings.getAdbCommand(this)
        val dialog = MaterialAlertDialogBuilder(this)
            .setTitle(R.string.adb_dialog_title)
            .setMessage(getString(R.string.adb_dialog_desc, command))
            .setNegativeButton(R.string.cancel, null)
            .setNeutralButton(R.string.adb_dialog_docs, DialogInterface.OnClickListener { _, _ ->
                WebViewActivity.start(
                    thisActivity(),
                    "https://docs.app.example/auto/auto_android_adb_grant.html",
                    getString(R.string.adb_dialog_title)
                )
            })
            .setPositiveButton(R.string.adb_dialog_copy, DialogInterface.OnClickListener { _, _ ->
                val clipboard = getSystemService(ClipboardManager::class.java)
                // getSystemService can return null, so the copy is skipped in that case, though
                // the success toast still shows.
                clipboard?.setPrimaryClip(ClipData.newPlainText("adb", command))
                ToastUtils.get().success(this, R.string.adb_copied)
            })
            .create()

        dialog.show()
        // Buttons exist only after show(), so the neutral button is forced visible here and not on
        // the builder.
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL)?.visibility = android.view.View.VISIBLE
    }

    /**
     * Takes a one-line status snapshot, lets DiagnosticLogger export it with the log to a file,
     * and shares that file through the FileProvider authority made of the package name plus
     * ".fileprovider". The share carries a read grant so the receiving app can open it.
     */
    private fun shareDiagnosticLog() {
        val overlayEnabled = SettingsHelper.isEnabled(thisActivity())
        val bindStatus = AccessibilityChecker.getStatus(thisActivity())
        val switchOn = PrefUtils.getBoolean("auto_record_switch", false)
        val canWriteSecure = SecureSettings.canWriteSecure(thisActivity())
        val lastEventAge = DiagnosticLogger.getLastEventAgeMs()
        val diagEnabled = AutoRecordPrefs.isDiagnosticEnabled(thisActivity())
        // For example: "status switchOn=true a11yBind=RUNNING overlay=true writeSecure=false
        // lastEventAgeMs=1200 diag=true".
        val statusLine = "status switchOn=$switchOn a11yBind=$bindStatus overlay=$overlayEnabled writeSecure=$canWriteSecure lastEventAgeMs=$lastEventAge diag=$diagEnabled"
        val file = DiagnosticLogger.export(thisActivity(), statusLine)
        val uri = FileProvider.getUriForFile(thisActivity(), thisActivity().packageName + ".fileprovider", file)
        val intent = Intent(Intent.ACTION_SEND)
        intent.type = "text/plain"
        intent.putExtra(Intent.EXTRA_STREAM, uri)
        intent.putExtra(Intent.EXTRA_SUBJECT, "钱迹自动记账诊断日志")
        // Without this flag the app picked in the chooser could not read the content URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        startActivity(Intent.createChooser(intent, "分享诊断日志"))
        ToastUtils.get().hint(thisActivity(), "已生成日志文件")
        // The share itself is logged, so it appears in any later export.
        DiagnosticLogger.log(thisActivity(), "UI", "shared diag log")
    }

    private fun clearDiagnosticLog() {
        DiagnosticLogger.clear(thisActivity())
        ToastUtils.get().hint(thisActivity(), "已清空诊断日志")
    }

    /**
     * Returns true only when the version name contains the fixed version string and the current
     * time in epoch seconds is past the fixed cutoff; any other version is never expired.
     */
    private fun isServiceVersionExpired(): Boolean {
        val version = DialogUtils.getVersionName(this)!!
        if (version.contains("4.3.0")) {
            val now = System.currentTimeMillis() / 1000L
            return now > 1769875200 /*2026/2/1*/
        }
        return false
    }

    /**
     * Reloads the trial status and returns true only for type 1 or 0. Type -1 shows an expiry
     * dialog that links to the VIP page, type -2 starts a trial when toTrial is set, and any other
     * type shows a not-ready toast; all three return false. For example, type -2 with toTrial true
     * runs startTrial2, and the switch stays off until that request succeeds.
     */
    private fun checkTrialStatus(toTrial: Boolean): Boolean {
        autoTrialStatus = AutoServiceManager.getTrialStatus()
        if (autoTrialStatus.type == 1 || autoTrialStatus.type == 0) {
            return true
        }
        if (autoTrialStatus.type == -1) {
            DialogHelper.buildSimpleAlertDialog(
                this,
                getString(R.string.alert_title),
                getString(R.string.autorecord_trial_expired_msg),
                R.string.vip_more_info,
                R.string.str_close,
                DialogInterface.OnClickListener { _, _ ->
                    startActivity(Intent(thisActivity(), VipInfoActivity::class.java))
                },
                null
            ).show()
            return false
        }
        if (autoTrialStatus.type == -2) {
            if (toTrial) {
                startTrial2()
            }
            return false
        }
        ToastUtils.get().error(this, R.string.autorecord_trial_not_ready)
        return false
    }

    /**
     * Starts a trial on the server behind a progress dialog. On success it stores the returned
     * period, or uses type 1 when the body is empty, clears the prefs cache, and, if the status
     * now passes, turns the switch on and applies it as a non-user change.
     */
    private fun startTrial2() {
        showDialog(DialogHelper.buildSimpleProgressDialog(this))
        request(TrialApi().startTrial(AccountManager.getInstance().loginUserID, object : RequestListener<ValueResponse<TrialApi.TrialInfo>>() {
            override fun onExecuteRequest(result: ValueResponse<TrialApi.TrialInfo>?) {
                super.onExecuteRequest(result)
            }

            override fun onFinish(result: ValueResponse<TrialApi.TrialInfo>?) {
                super.onFinish(result)
                clearDialog()
                if (result!!.isSuccess) {
                    val data = result.data
                    if (data == null) {
                        autoTrialStatus = TrialStatus(1, 0)
                    } else {
                        PrefUtils.put("autorecord.trial.start5", data.startAt)
                        PrefUtils.put("autorecord.trial.expired5", data.expiredAt)
                        autoTrialStatus = AutoServiceManager.getTrialStatus()
                    }
                    AutoRecordPrefs.clearCache()
                    // Passing false here keeps a still-unready status from starting yet another
                    // trial request.
                    if (checkTrialStatus(false)) {
                        statusSwitch.isChecked = true
                        applyAutoRecordSwitch(false)
                    }
                }
            }

            // On an error only the progress dialog is dismissed, and the switch stays off from the
            // original click.
            override fun onError(errCode: Int, message: String?) {
                super.onError(errCode, message)
                clearDialog()
            }
        }))
    }

    /**
     * Runs from the fault banner. Without entitlement, it revokes and turns the switch off, and
     * explains why only when showStateHint is set. For a faulted service, or a disabled one the
     * user had switched on, it re-enables the service through write-secure settings when that is
     * allowed; otherwise, with hints on, it offers the overlay settings. For example, DISABLED
     * with the stored switch off skips the secure path and goes to the dialog.
     */
    private fun checkAutoRecordPermission(showStateHint: Boolean) {
        if (!AutoServiceManager.canUseAutoRecord()) {
            AutoServiceManager.revokeAutoRecordIfDenied()
            statusSwitch.isChecked = false
            if (showStateHint) {
                checkTrialStatus(false)
            }
            return
        }

        val status = AccessibilityChecker.getStatus(this)
        if (status == BindStatus.FAULT || status == BindStatus.DISABLED) {
            val enableSwitch = PrefUtils.getBoolean("auto_record_switch", false)
            if (SecureSettings.canWriteSecure(this) && (status == BindStatus.FAULT || (status == BindStatus.DISABLED && enableSwitch))) {
                ToastUtils.get().info(this, R.string.auto_setting_enable_service_by_secure)
                // The grant result goes to handleRecordSwitchResult, with showStateHint passed as
                // its closeByUser argument.
                SecureSettings.requestWriteSecure(this) { granted ->
                    handleRecordSwitchResult(showStateHint, granted)
                }
                return
            }
            if (showStateHint) {
                MaterialAlertDialogBuilder(this)
                    .setTitle(R.string.auto_service_fault_title)
                    .setMessage(R.string.auto_service_fault_message)
                    .setNegativeButton(R.string.cancel, null)
                    .setPositiveButton(R.string.auto_setting_enable_service_by_secure, DialogInterface.OnClickListener { _, _ ->
                        openOverlaySettings()
                    })
                    .show()
            }
        }
    }

    /**
     * Shows the setting titles and values as two parallel string arrays in a list, using the same
     * index for each row.
     */
    private fun showOptionsList() {
        val titles = getResources().getStringArray(R.array.autorecord_setting_titles)
        val values = getResources().getStringArray(R.array.autorecord_setting_values)
        val contentView = LayoutInflater.from(this).inflate(R.layout.dialog_recyclerview, null) as RecyclerView
        contentView.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        contentView.adapter = OptionsAdapter(titles, values)

        MaterialAlertDialogBuilder(this)
            .setView(contentView)
            .create()
            .show()
    }

    /**
     * Updates both the cached flag and the row text from one SettingsHelper.isBatteryIgnored call,
     * so onBatteryClick and the label always agree after a check.
     */
    private fun refreshBatteryStatusText() {
        batteryIgnored = SettingsHelper.isBatteryIgnored(this)
        if (batteryIgnored) {
            batteryStatusText.setText(R.string.auto_setting_battery_ignored)
        } else {
            batteryStatusText.setText(R.string.auto_setting_battery_status)
        }
    }

    private fun refreshDiagnosticVisibility() {
        val enabled = AutoRecordPrefs.isDiagnosticEnabled(this)
        diagnosticEntryView?.visibility = if (enabled) View.VISIBLE else View.GONE
    }

    /**
     * Builds the help sheet from title and message resource pairs, inflating one item per pair
     * into the container in list order. The toolbar's navigation button closes the sheet.
     */
    private fun showHelpSheet() {
        val items = listOf(
            R.string.home_dialog_title_auto to R.string.home_dialog_message_auto,
            R.string.home_dialog_title_fetch to R.string.home_dialog_message_fetch,
            R.string.home_dialog_title_apps to R.string.home_dialog_message_apps,
            R.string.home_dialog_title_ignore to R.string.home_dialog_message_ignore,
        )
        val dialog = BottomSheetDialog(this)
        val contentView = LayoutInflater.from(this).inflate(R.layout.layout_help_bottomsheet, null)
        val container = contentView.findViewById<LinearLayout>(R.id.help_items_container)
        val toolbar = contentView.findViewById<MaterialToolbar>(R.id.help_toolbar)
        toolbar.setNavigationOnClickListener { dialog.dismiss() }

        for ((titleRes, descRes) in items) {
            val item = LayoutInflater.from(this).inflate(R.layout.layout_help_item, container, false)
            item.findViewById<TextView>(R.id.help_item_title).text = getString(titleRes)
            item.findViewById<TextView>(R.id.help_item_desc).text = getString(descRes)
            container.addView(item)
        }


        dialog.setContentView(contentView)
        dialog.show()
    }

    /**
     * Shows the privacy text; the confirm listener does nothing, so both buttons just close the
     * dialog.
     */
    private fun showPrivacyDialog() {
        val title = getString(R.string.autorecord_privacy_title)
        val desc = getString(R.string.autorecord_privacy_desc)
        val confirm = getString(R.string.help_dialog_open_vip)
        val cancel = getString(R.string.str_close)
        DialogHelper.buildSimpleAlertDialog(
            this,
            title,
            desc,
            confirm,
            cancel,
            DialogInterface.OnClickListener { _, _ -> }
        ).show()
    }

    /**
     * The overlay icon is selected while SettingsHelper.isEnabled returns true, matching the check
     * that applyAutoRecordSwitch makes before turning on.
     */
    private fun refreshOverlayIcon() {
        fview<ImageView>(R.id.home_auto_status_imageview).isSelected = SettingsHelper.isEnabled(this)
    }

    private fun openAccessibilitySettings() {
        SettingsHelper.openAccessibilitySettings(this)
    }

    private fun openBackgroundSettings() {
        SettingsHelper.openBackgroundSettings(this)
    }

    private fun openBatterySettings() {
        SettingsHelper.openBatterySettings(this)
    }

    /**
     * On grant, stores the switch as on and lets checkAccessibilityStatus(false) settle the state.
     * On refusal, it shows an error and the auto-start tips only when closeByUser is true. The
     * status UI and the notification bar are refreshed in both cases.
     */
    private fun handleRecordSwitchResult(closeByUser: Boolean, granted: Boolean) {
        if (granted) {
            ToastUtils.get().success(this, R.string.str_set_success)
            PrefUtils.put("auto_record_switch", true)
            statusSwitch.isChecked = true
            checkAccessibilityStatus(false)
        } else if (closeByUser) {
            ToastUtils.get().error(this, R.string.str_set_error)
            showAutoStartTips()
        }
        refreshServiceStatusUi()
        refreshNotificationBar()
    }

    private fun openOverlaySettings() {
        SettingsHelper.openOverlaySettings(this)
    }

    /**
     * Settles the master switch from AutoServiceManager.checkAutoServiceStatus. When the status is
     * open and the user is entitled, it turns the switch on, re-applies the recent-apps exclusion,
     * registers the service entry and warns if the overlay is not visible. Every other case turns
     * the switch off and passes closeByUser on. It always ends by refreshing the battery text.
     */
    private fun checkAccessibilityStatus(closeByUser: Boolean) {

        val status = AutoServiceManager.checkAutoServiceStatus(this)
        Logger.info("=====检查无障碍状态 $status  closeByUser=${closeByUser}")

        if (status == AutoServiceStatus.STATUS_OPEN) {
            // The service can be open while entitlement has lapsed; access is then revoked and the
            // switch turned off, with no registration.
            if (!AutoServiceManager.canUseAutoRecord()) {
                AutoServiceManager.revokeAutoRecordIfDenied()
                statusSwitch.isChecked = false
            } else {
                statusSwitch.isChecked = true
                if (RecentAppsHider.isExcludedFromRecentApps()) {
                    // The exclusion is applied again only when it is already recorded as on, so a
                    // running service keeps the hidden state.
                    RecentAppsHider.applyExcludeFromRecents(this, true)
                }

                // Registers an entry that points back to this activity, using the stored title and
                // summary and the app's auto-record icon.
                ServiceRegistrar.register(
                    this,
                    getPackageName(),
                    QianjiAutoHomeActivity::class.java.getName(),
                    R.drawable.icon_qj_auto,
                    AutoRecordPrefs.getServiceTitle(this),
                    AutoRecordPrefs.getServiceSummary(this),
                )

                // Even with the service open, a hidden overlay gets a prompt that leads to the
                // overlay settings.
                if (!SelectToSpeakService.checkOverlayVisible()) {
                    MaterialAlertDialogBuilder(this)
                        .setTitle(R.string.overlay_not_availabled)
                        .setMessage(R.string.overlay_not_available_message)
                        .setNegativeButton(R.string.cancel, null)
                        .setPositiveButton(
                            R.string.confirm,
                            DialogInterface.OnClickListener { dialog, which -> SettingsHelper.openOverlaySettings(thisActivity()) })
                        .show()
                }
            }

        } else if (status == AutoServiceStatus.STATUS_CLOSE) {
            statusSwitch.isChecked = false
            // The closed and other statuses are handled the same way; closeByUser decides what
            // happens to the notification bar and the recent-apps hiding.
            SelectToSpeakService.checkNotiBar(closeByUser)
            hideFromRecentsIfNeeded(closeByUser)
        } else {
            statusSwitch.isChecked = false
            SelectToSpeakService.checkNotiBar(closeByUser)
            hideFromRecentsIfNeeded(closeByUser)
        }
        refreshBatteryStatusText()
    }

    /**
     * Undoes recent-apps hiding only after a user close, and only when it is currently on, keeping
     * the switch in step. For example, a call from onResume passes false and returns at once.
     */
    private fun hideFromRecentsIfNeeded(closeByUser: Boolean) {
        if (!closeByUser) {
            return
        }
        if (!RecentAppsHider.isExcludedFromRecentApps()) {
            return
        }
        hideFromAppsSwitch.isChecked = false
        RecentAppsHider.hideFromRecentApps(this, false)
    }

    /**
     * Posts the bar again only when the preference is on, counting the service as running when
     * checkAutoServiceStatus is open and the service is bound. Failures are only logged; unlike
     * enableNotificationBar, nothing is rolled back.
     */
    fun refreshNotificationBar() {
        val notificationEnabled = AutoRecordPrefs.isNotificationEnabled(this)
        if (notificationEnabled)
            try {
                NotificationBar.ensureChannel(this)

                val status = AutoServiceManager.checkAutoServiceStatus(this)
                val isServiceRunning = status == AutoServiceStatus.STATUS_OPEN &&
                    AccessibilityChecker.isBound(this)

                val billCount = AutoRecordPrefs.getBillCount(this)

                NotificationBar.update(this, isServiceRunning, billCount)

                Logger.info("通知栏状态已刷新 - 运行状态: ${isServiceRunning}, 账单数: ${billCount}")
            } catch (e: Exception) {
                Logger.e("刷新通知栏失败", e)
            }
    }

    /**
     * Positive action for help dialogs with no grant button: it only records the step as done and
     * hides the marker.
     */
    private class AutoStartSkipListener(private val activity: QianjiAutoHomeActivity) : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface?, which: Int) {
            activity.markAutoStartDone()
        }
    }

    /**
     * Positive action for the isHuawei() branch: opens the auto-start settings, then records the
     * step as done.
     */
    private class AutoStartGrantListener(private val activity: QianjiAutoHomeActivity) : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface?, which: Int) {
            SettingsHelper.openAutoStartSettings(activity.thisActivity())
            activity.markAutoStartDone()
        }
    }

}

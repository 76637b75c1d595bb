/*
 * Runs the auto-record settings screen: a privilege card driven by the trial status, status texts
 * for service-based and OCR recording, and switches for screenshot and remark capture. onCreate
 * binds the views and wires the clicks. All later display updates go through refreshAll, which
 * runs on each onResume and after a VIP purchase broadcast. Each toggle reads its stored pref,
 * inverts it, mirrors the result on the switch, saves it and then calls
 * SelectToSpeakService.o.b(). The lateinit view fields must be bound in onCreate before any
 * refresh runs, because reading one earlier throws.
 */
package com.brarara.qianji.auto

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.google.android.accessibility.selecttospeak.SelectToSpeakService
import com.google.android.material.switchmaterial.SwitchMaterial
import com.brarara.qianji.R
import com.brarara.qianji.auto.log.AutoBillLogListActivity
import com.brarara.qianji.auto.ocr.OcrAutoRecordSettingsActivity
import com.brarara.qianji.ui.feedback.submit.FeedbackSubmitActivity
import com.brarara.qianji.ui.user.vip.VipInfoActivity
import com.brarara.qianji.ui.base.BaseActivity
import tc.AutoServiceManager
import tc.AutoServiceStatus
import app.device.vendor.DateUtils
import config.BillImageConfig
import e9.AutoRecordPrefs
import app.base.receiver.BaseActionReceiver
import app.ui.dialog.DialogHelper
import accessibility.AccessibilityChecker

/**
 * 自动记账设置页。
 */
class AutoRecordSettingsActivity : BaseActivity() {

    /**
     * Bound once in onCreate; refreshPrivilegeView only writes text into these three card views
     * and never changes their visibility.
     */
    private lateinit var privilegeTitleView: TextView
    private lateinit var privilegeDescView: TextView
    private lateinit var privilegeActionView: TextView
    private lateinit var accessibilityStatusView: TextView
    private lateinit var ocrStatusView: TextView
    private lateinit var screenshotLayout: View
    private lateinit var screenshotSwitch: SwitchMaterial
    private lateinit var remarkSwitch: SwitchMaterial

    companion object {

        /**
         * 打开自动记账设置页。
         */
        fun start(context: Context) {
            context.startActivity(Intent(context, AutoRecordSettingsActivity::class.java))
        }
    }

    override fun getLayout(): Int {
        return R.layout.activity_autobill_settings
    }

    /**
     * 初始化页面控件与事件监听。
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // These must be bound here because onResume calls refreshAll right after onCreate, and an
        // unbound lateinit field would throw on first access.
        privilegeTitleView = fview<TextView>(R.id.autobill_privilege_title) as TextView
        privilegeDescView = fview<TextView>(R.id.autobill_privilege_desc) as TextView
        privilegeActionView = fview<TextView>(R.id.autobill_privilege_action) as TextView
        accessibilityStatusView = fview<TextView>(R.id.autobill_accessibility_status) as TextView
        ocrStatusView = fview<TextView>(R.id.autobill_ocr_status) as TextView

        screenshotLayout = fview<View>(R.id.autobill_screenshot_layout) as View
        screenshotSwitch = fview<SwitchMaterial>(R.id.autobill_screenshot_switch) as SwitchMaterial
        remarkSwitch = fview<SwitchMaterial>(R.id.autobill_remark_switch) as SwitchMaterial

        fview<View>(R.id.autobill_entry_auto_service) {
            startActivity(Intent(this, QianjiAutoHomeActivity::class.java))
        }
        fview<View>(R.id.autobill_entry_ocr) {
            OcrAutoRecordSettingsActivity.start(this)
        }
        fview<View>(R.id.autobill_entry_log) {
            AutoBillLogListActivity.start(this)
        }
        fview<View>(R.id.autobill_entry_vip) {
            startActivity(Intent(this, VipInfoActivity::class.java))
        }

        // The row and the switch both call the same toggle, so a click on either one flips the
        // stored value once per call; setChecked then overwrites whatever state the switch's own
        // click gave it.
        screenshotLayout.setOnClickListener {
            toggleScreenshotCapture()
        }
        screenshotSwitch.setOnClickListener {
            toggleScreenshotCapture()
        }

        fview<View>(R.id.autobill_remark_layout) {
            toggleRemarkCapture()
        }
        remarkSwitch.setOnClickListener {
            toggleRemarkCapture()
        }
        fview<View>(R.id.autobill_feedback) {
            FeedbackSubmitActivity.startWith(this)
        }

        registerActionHandler(object : BaseActionReceiver() {
            override fun handleAction(intent: Intent) {
                val action = intent.action
                // Only the registered purchase action is handled: the prefs are updated first so
                // that refreshAll then redraws the card and status texts from the new state.
                if (action != null && action.hashCode() == -1090902966 && action == "vip.buy.success") {
                    AutoRecordPrefs.onVipPurchased()
                    refreshAll()
                }
            }
        }, "vip.buy.success")
    }

    /**
     * 页面恢复时刷新展示态。
     */
    override fun onResume() {
        super.onResume()
        // Refreshing on every resume, not only at creation, means that state changed while this
        // page was in the background is shown when the user returns.
        refreshAll()
    }

    /**
     * 刷新页面内全部展示区块。
     */
    fun refreshAll() {
        refreshPrivilegeView()
        refreshAccessibilityStatus()
        refreshScreenshotState()
    }

    /**
     * 同步截图入口以及截图、备注开关状态。
     */
    fun refreshScreenshotState() {
        val billImageOpend = BillImageConfig.isBillImageOpend()
        // 0 is View.VISIBLE and 8 is View.GONE, so the screenshot row takes no layout space at all
        // when bill images are not turned on.
        screenshotLayout.visibility = if (billImageOpend) 0 else 8
        // The switch shows on only when the device runs Android 11 or higher and the pref is set;
        // on an older device it reads off even if true is stored.
        screenshotSwitch.setChecked(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && AutoRecordPrefs.isScreenshotEnabled(this))
        remarkSwitch.setChecked(AutoRecordPrefs.isRemarkEnabled(this))
    }

    /**
     * 根据当前权限与开关状态更新无障碍/OCR状态文案。
     */
    fun refreshAccessibilityStatus() {
        val status = AutoServiceManager.checkAutoServiceStatus(this)
        val allowAutoService = AutoServiceManager.canUseAiMatch()
        // The checks run in order: a missing canUseAiMatch entitlement shows the VIP prompt before
        // anything else; an open service shows enabled; otherwise a missing system accessibility
        // permission is reported before a plain disabled.
        accessibilityStatusView.setText(
            if (!allowAutoService) {
                getString(R.string.need_vip2)
            } else if (status == AutoServiceStatus.STATUS_OPEN) {
                getString(R.string.enabled)
            } else if (!AccessibilityChecker.isAccessibilityEnabled(this)) {
                getString(R.string.need_open_accessibility)
            } else {
                getString(R.string.disabled)
            }
        )
        // The OCR text uses the same entitlement gate but then depends only on the stored OCR
        // pref, with no service or accessibility check.
        ocrStatusView.setText(
            if (!AutoServiceManager.canUseAiMatch()) {
                getString(R.string.need_vip2)
            } else if (AutoRecordPrefs.isOcrEnabled(this)) {
                getString(R.string.enabled)
            } else {
                getString(R.string.disabled)
            }
        )
    }

    /**
     * 根据试用/开通状态更新“自动记账权益”卡片文案与按钮。
     */
    fun refreshPrivilegeView() {
        val trialStatus = AutoServiceManager.getTrialStatus()
        val type = trialStatus.getType()
        // Mapping of type: -1 gives the free-trial offer, 0 an active trial with its end date, 1 a
        // used-up trial with a buy button, and any other value the expired text.
        if (type != -1) {
            if (type != 0) {
                if (type != 1) {
                    privilegeTitleView.setText(R.string.autobill_privilege_need_open)
                    privilegeDescView.setText(R.string.autobill_privilege_expired)
                    privilegeActionView.setText(R.string.open_in_qianji_auto2)
                } else {
                    privilegeTitleView.setText(R.string.autobill_privilege_used_up)
                    privilegeDescView.setText(R.string.autobill_privilege_used_up_desc)
                    privilegeActionView.setText(R.string.buy)
                }
            } else {
                // The stored expiry is multiplied by 1000 before formatting; for example,
                // 1700000000 is passed to formatDate as 1700000000000.
                val expiredAt = DateUtils.formatDate(trialStatus.getTrialExpiredAt() * 1000)
                privilegeTitleView.setText(R.string.autobill_privilege_trial)
                privilegeDescView.text = getString(R.string.template_june_of_old3, expiredAt)
                privilegeActionView.setText(R.string.buy)
            }
        } else {
            privilegeTitleView.setText(R.string.autobill_privilege_free_trial)
            privilegeDescView.setText(R.string.autobill_privilege_free_trial_desc)
            privilegeActionView.setText(R.string.open_in_qianji_auto2)
        }
    }

    /**
     * 切换备注采集开关。
     */
    fun toggleRemarkCapture() {
        // The next value comes from the stored pref, not from the switch, so storage stays the
        // single source and the switch is reset to match it.
        val next = !AutoRecordPrefs.isRemarkEnabled(this)
        remarkSwitch.setChecked(next)
        AutoRecordPrefs.setRemarkEnabled(this, next)
        // 开关变更后通知 SelectToSpeakService
        SelectToSpeakService.o.b()
    }

    /**
     * 切换截图保存开关；低于 Android 11 时关闭开关并弹窗提示。
     */
    fun toggleScreenshotCapture() {
        // 仅 Android 11（API 30）及以上支持截图开关
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            // On older devices the stored pref is left untouched: only the switch is forced off
            // and a help dialog explains the limit, and the notify call below is skipped.
            screenshotSwitch.setChecked(false)
            DialogHelper.buildSimpleConfirmDialog(this, R.string.help, R.string.android11_only).show()
            return
        }

        val next = !AutoRecordPrefs.isScreenshotEnabled(this)
        screenshotSwitch.setChecked(next)
        AutoRecordPrefs.setScreenshotEnabled(this, next)
        // 开关变更后通知 SelectToSpeakService
        SelectToSpeakService.o.b()
    }
}

/*
 * Runs as a foreground service while its overlay window is shown. onStartCommand reads the
 * BillInfo from the intent and checks it against recent bills of the current book. It then adds
 * either the duplicate prompt or the bill card to the WindowManager. shownView tracks the one view
 * on screen: removeShown clears it before a new one is added, and close removes it and stops the
 * service.
 */
package com.brarara.qianji.auto.floatview

import android.app.Service
import android.content.Intent
import android.graphics.PixelFormat
import android.os.Build
import android.os.IBinder
import android.provider.Settings
import android.view.ContextThemeWrapper
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import com.brarara.qianji.app.account.AccountManager
import com.brarara.qianji.book.manager.BookManager
import com.brarara.qianji.data.db.dbhelper.BillDbHelper
import com.brarara.qianji.data.model.Bill
import com.brarara.qianji.theme.ThemeHelper
import com.google.android.accessibility.selecttospeak.SelectToSpeakService
import com.mivelia.qianji.auto.model.BillInfo
import e9.AutoRecordPrefs
import f9.RecordLogger
import notification.NotificationBar

/**
 * Foreground service that shows the floating bill card for a BillInfo the accessibility service
 * read. When the duplicate check finds a similar bill, a prompt comes first: continue opens the
 * card, skip drops the bill.
 */
class AutoBillFloatingService : Service() {

    /**
     * windowManager is the manager the view in shownView was added to. Both are set together in
     * addView.
     */
    private var windowManager: WindowManager? = null
    private var shownView: View? = null

    /** A service has no theme of the app's own: the card's material views need the app theme. */
    private val themed by lazy { ContextThemeWrapper(this, ThemeHelper.INSTANCE.theme) }

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // The service goes foreground first, before any early return, so the foreground call is
        // made on every start.
        startForeground(
            NotificationBar.NOTIFICATION_ID + 1,
            NotificationBar.build(this, true, AutoRecordPrefs.getBillCount(this))
        )
        val billInfo: BillInfo? = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            intent?.getParcelableExtra("billInfo", BillInfo::class.java)
        } else {
            @Suppress("DEPRECATION")
            intent?.getParcelableExtra("billInfo")
        }
        // Without a bill or the overlay permission nothing can be shown, so the service logs the
        // reason and stops.
        if (billInfo == null || !Settings.canDrawOverlays(this)) {
            RecordLogger.INSTANCE.log(this, "FLOAT", "no bill or no overlay permission", null)
            close(false)
            return START_NOT_STICKY
        }
        // A new bill replaces whatever card or prompt an earlier start left on screen.
        removeShown()
        val duplicate = findDuplicate(billInfo)
        if (duplicate != null) {
            showDuplicatePrompt(billInfo, duplicate)
        } else {
            showCard(billInfo)
        }
        return START_NOT_STICKY
    }

    /**
     * Dup mode 1 takes a bill of the same type and amount in the last 10 minutes as a duplicate,
     * mode 2 the same amount in the last 24 hours; mode 0 checks nothing.
     */
    private fun findDuplicate(info: BillInfo): Bill? {
        val mode = AutoRecordPrefs.getDupMode(this)
        // Amounts of 0 or less are never checked.
        if (mode == 0 || info.amount <= 0) return null
        val now = System.currentTimeMillis() / 1000L
        // Mode 1 looks back 600 s; mode 2, or any other non-zero mode, looks back 86,400 s.
        val start = now - if (mode == 1) 600L else 86_400L
        val type = if (mode == 1) info.type else -1
        return try {
            // Amounts count as equal when they differ by less than half a cent, which absorbs
            // floating-point rounding: 12.30 and 12.3049 match.
            BillDbHelper().getListByTime(
                BookManager.getInstance().currentBookId, type, start, now,
                AccountManager.getInstance().loginUserID, -1, true, null
            ).firstOrNull { Math.abs(it.money - info.amount) < 0.005 }
        } catch (e: Exception) {
            // A failing query counts as no duplicate, so the card is still shown.
            null
        }
    }

    private fun layoutParams(): WindowManager.LayoutParams {
        // The window spans the full width and its own height and is pinned to the bottom.
        // NOT_TOUCH_MODAL passes touches outside it to the app below. From O onward
        // TYPE_APPLICATION_OVERLAY is required, and older releases use TYPE_PHONE.
        val params = WindowManager.LayoutParams(
            WindowManager.LayoutParams.MATCH_PARENT,
            WindowManager.LayoutParams.WRAP_CONTENT,
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
            else @Suppress("DEPRECATION") WindowManager.LayoutParams.TYPE_PHONE,
            WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL or WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
            PixelFormat.TRANSLUCENT
        )
        params.gravity = Gravity.BOTTOM
        // ADJUST_NOTHING keeps the window from shifting when the keyboard opens.
        params.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING
        return params
    }

    /**
     * The manager is stored so that removeShown can take the view off later.
     */
    private fun addView(view: View, params: WindowManager.LayoutParams) {
        val manager = getSystemService(WINDOW_SERVICE) as WindowManager
        windowManager = manager
        manager.addView(view, params)
        shownView = view
    }

    private fun showDuplicatePrompt(info: BillInfo, duplicate: Bill) {
        val prompt = DuplicateBillPromptView(themed)
        prompt.setDuplicateBill(duplicate)
        prompt.setOnContinueListener {
            // The prompt is swapped for the card only after its hide animation ends.
            prompt.hideWithAnimation {
                removeShown()
                showCard(info)
            }
        }
        prompt.setOnSkipListener {
            prompt.hideWithAnimation {
                SelectToSpeakService.o.a(false)
                close(true)
            }
        }
        addView(prompt, layoutParams())
        // Posting delays the animation until the view is attached to its window.
        prompt.post { prompt.showWithAnimation() }
    }

    private fun showCard(info: BillInfo) {
        val card = AutoBillFloatingView(themed, null, 0, info)
        val params = layoutParams()
        // The card holds the same params object its window is added with.
        card.windowParams = params
        card.setOnCloseListener { close(true) }
        addView(card, params)
        card.post { card.showWithAnimation() }
    }

    private fun removeShown() {
        val view = shownView ?: return
        try {
            // removeView throws if the view is no longer attached. The exception is swallowed so
            // that removing and closing still finish.
            windowManager?.removeView(view)
        } catch (ignored: Exception) {
        }
        shownView = null
    }

    private fun close(removeView: Boolean) {
        if (removeView) removeShown()
        // STOP_FOREGROUND_REMOVE also dismisses the foreground notification.
        stopForeground(STOP_FOREGROUND_REMOVE)
        stopSelf()
    }

    override fun onDestroy() {
        // Without this the overlay window would outlive the service.
        removeShown()
        super.onDestroy()
    }
}

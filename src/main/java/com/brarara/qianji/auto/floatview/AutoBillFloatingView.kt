/*
 * Shows a floating panel where the user reviews a captured BillInfo and saves it as a Bill or
 * cancels it. The constructor inflates the layout and calls initViews, which binds the buttons and
 * chips, schedules pager setup through refreshAsync, and fills time, amount and remark through
 * fillFromBillInfo. fillFromBillInfo also starts loadPending and requestBillMatch, whose result,
 * via applyBillMatch, can overwrite type, amount, fee, time, remark, category and assets. The
 * chips, the match and the save path all read and write the same fields: billType, category,
 * fromAsset, toAsset, billFlags, tags, billCalendar and currentBook. Set windowParams before the
 * view is attached, because onAttachedToWindow records its y as the baseline for moving the window
 * when the keyboard opens.
 */
package com.brarara.qianji.auto.floatview

import com.brarara.qianji.book.manager.BookManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.BlendMode
import android.graphics.BlendModeColorFilter
import android.graphics.PorterDuff
import android.os.Build
import android.text.TextUtils
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.viewpager.widget.ViewPager
import bh.AssetAutoRefreshManager
import app.ui.dialog.ViewAnimUtils
import cd.BillMatchRequest
import cd.BillMatchResult
import cd.LocalBillFillMode
import com.peldelix.sdk.model.FeedbackType
import com.google.android.accessibility.selecttospeak.SelectToSpeakService
import com.google.android.material.button.MaterialButton
import com.google.android.material.chip.Chip
import com.google.android.material.progressindicator.LinearProgressIndicator
import com.mivelia.qianji.auto.model.BillInfo
import com.brarara.qianji.R
import com.brarara.qianji.auto.floatview.fillmode.AiBillFillMode
import com.brarara.qianji.data.db.dbhelper.BillDbHelper
import com.brarara.qianji.data.model.AssetAccount
import com.brarara.qianji.data.model.Bill
import com.brarara.qianji.data.model.BillExtra
import com.brarara.qianji.data.model.Book
import com.brarara.qianji.data.model.Category
import com.brarara.qianji.data.model.CurrencyValues
import com.brarara.qianji.ui.feedback.submit.FeedbackSubmitActivity
import com.brarara.qianji.ui.view.Switch3Button
import dd.AutoRecImageHelper
import e9.AutoRecordPrefs as AutoBillSettings
import com.brarara.qianji.app.account.AccountManager
import ed.AutoBillRecorder
import ed.FeedbackSnapshotFormatter
import ed.MatchSnapshot
import hb.ThemeHelper
import wb.CurrencyHelper
import ih.TagChooseDialog
import jd.AutoBillInitializer
import kk.DateDialogs as DatePickerHelper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import me.CurrencyConvertDialog
import ne.BillAssetProcessor
import ne.BillChangeNotifier
import pd.BillFlagHelper
import config.BillImageConfig as SettingsHelper
import com.brarara.qianji.config.UserSwitch
import yb.AssetChooseDialog
import com.brarara.qianji.ui.user.vip.VipPermissions as AutoRecordRepository
import app.log.Logger as AppLog
import app.device.vendor.DateUtils
import app.device.vendor.FunctionUtils
import app.device.vendor.ToastUtils
import zd.BookChooseDialog
import zd.BookChooser
import java.util.Calendar
import kotlin.coroutines.resume
import kotlin.math.abs
import kotlin.math.max

class AutoBillFloatingView : FrameLayout {
    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    /**
     * The one- to three-argument constructors pass a null billInfo, so fillFromBillInfo returns at
     * once and no match, pending load or image helper is started.
     */
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : this(
        context,
        attrs,
        defStyleAttr,
        null
    )

    companion object {
        // Any local broadcast with this action re-shows the panel using the shorter animation.
        const val ACTION_SHOW_FLOATING_WINDOW = "qianji_auto.SHOW_AUTO_WINDOW"
    }

    /**
     * Serves as both input and live state: applyBillMatch can write money, fee and timeStr into
     * it, and getFinalAmount reads the amount from its money.
     */
    var billInfo: BillInfo? = null

    /**
     * The class has no primary constructor, so every property initializer, including
     * showWindowReceiver, windowManager and billCalendar further down, runs after super() and
     * before this body, whatever its position in the file.
     */
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, billInfo: BillInfo?) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        // Must be assigned before initViews, which reads billInfo to choose the starting bill type
        // and to fill the fields.
        this.billInfo = billInfo

        LayoutInflater.from(context).inflate(R.layout.view_auto_bill_filling, this, true)
        // Lets the panel take focus in touch mode, so the requestFocus in showWithAnimation can
        // succeed and dispatchKeyEvent receives the back key.
        isFocusableInTouchMode = true
        initViews()
        // Paired with the unregisterReceiver call in onDetachedFromWindow.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(
            showWindowReceiver,
            IntentFilter(ACTION_SHOW_FLOATING_WINDOW)
        )
    }

    private val inputMethodManager =
        context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager

    private lateinit var panelView: View
    private lateinit var toastView: TextView

    // --- UI Views ---
    internal lateinit var billTypeButton: Switch3Button
    private lateinit var ivLogo: ImageView
    private lateinit var remarkEditText: EditText
    private lateinit var tvAmount: TextView
    private lateinit var tvFeeCoupon: TextView

    private lateinit var dividerView: View
    internal lateinit var viewPager: ViewPager
    private lateinit var chipAsset: Chip
    internal lateinit var chipBook: Chip
    private lateinit var chipBaoXiao: Chip
    private lateinit var chipDate: Chip
    private lateinit var chipBillFlag: Chip
    private lateinit var chipTags: Chip
    private lateinit var chipHuanKuan: Chip

    private lateinit var progressView: LinearProgressIndicator

    // --- 状态变量 ---
    internal var billType: Int = 0
    internal var category: Category? = null
    internal var fromAsset: AssetAccount? = null
    internal var toAsset: AssetAccount? = null
    /**
     * Flag bits edited through BillFlagHelper. refreshBillTypeViews clears bit 2 for income types,
     * and the value is copied onto the bill on a normal save.
     */
    internal var billFlags: Int = 0
    /**
     * Null and an empty list both count as no tags in updateTagsChip. The list goes onto the saved
     * bill as given.
     */
    internal var tags: ArrayList<String>? = null

    // 管理器
    private var imageHelper: AutoRecImageHelper? = null
    private var currencyValues: CurrencyValues? = null

    // 自动记账相关数据
    internal var matchSnapshot: MatchSnapshot? = null
    private var onCloseListener: (() -> Unit)? = null

    /**
     * Supplied by the window owner. While it is null, adjustWindowForIme does nothing,
     * resetInputState moves nothing, and initialWindowY stays 0.
     */
    var windowParams: WindowManager.LayoutParams? = null
    /**
     * Holds a matched category while the pager has no AutoBillPagerAdapter yet. refreshAsync
     * consumes it and clears it.
     */
    internal var pendingCategory: Category? = null // 等待设置的分类

    public fun setOnCloseListener(listener: () -> Unit) {
        this.onCloseListener = listener
    }

    // Set while a window relayout is in progress, cleared via post()
    private var windowUpdatePending: Boolean = false

    //-------- Lazy initialized subcomponents --------
    internal val aiFillMode: AiBillFillMode by lazy { AiBillFillMode(context) }
    /**
     * Created on first use by requestBillMatch or reloadInBackground. Both run its work on
     * Dispatchers.IO.
     */
    internal val localFillMode: LocalBillFillMode by lazy {
        LocalBillFillMode()
    }

    // ============================================================
    // UI 初始化
    // ============================================================
    private fun initViews() {
        val info = billInfo

        // With no billInfo the panel starts on type 0.
        billType = info?.billType ?: 0

        panelView = findViewById(R.id.view_b_root)
        toastView = findViewById(R.id.view_b_top_toast)
        progressView = findViewById(R.id.view_b_progress)

        findViewById<View>(R.id.view_b_btn_cancel).setOnClickListener {
            cancelAutoBill()
        }
        // Keyboard and window position are restored first. The close listener runs only when
        // canSaveBill reports a save; otherwise the panel stays open showing the toast that
        // explains why.
        findViewById<View>(R.id.view_b_btn_save).setOnClickListener {
            resetInputState()
            if (canSaveBill()) {
                SelectToSpeakService.o.a(true)
                onCloseListener?.invoke()
            }
        }

        findViewById<MaterialButton>(R.id.view_b_btn_report_error).apply {
            setTextColor(ThemeHelper.getColorSecondary(context.theme))
            setOnClickListener {
                // The report button does nothing when there is no captured bill.
                val info = billInfo ?: return@setOnClickListener
                // If building the snapshot throws, the result is null and the plain-text fallback
                // below is used.
                val snapshot = runCatching {
                    AutoBillRecorder.writeFeedbackSnapshot(
                        matchSnapshot,
                        info,
                        getFinalBillType(),
                        category,
                        fromAsset,
                        toAsset,
                        try {
                            remarkEditText.text?.toString()
                        } catch (e: Throwable) {
                            null
                        },
                        try {
                            billCalendar.timeInMillis
                        } catch (e: Throwable) {
                            null
                        },
                        billInfo?.money,
                        billInfo?.fee
                    )
                }.getOrNull()
                // 快照写入失败时退回到原始账单信息
                val text = if (snapshot != null) {
                    FeedbackSnapshotFormatter.buildDetailPlainText(snapshot)
                } else {
                    val infoText = runCatching { billInfo?.toString() }.getOrNull()
                    val nodeInfo = runCatching { billInfo?.nodeInfo }.getOrNull()
                    "【自动记账反馈】\n" + "billInfo: " + (infoText ?: "-") + "\n" + "\n[nodeInfo]\n" + (nodeInfo
                        ?: "-")
                }
                // Only slides the panel away. The close listener is not invoked, so the window
                // itself remains while the feedback screen opens.
                hideWithAnimation {
                }
                FeedbackSubmitActivity.startWith(
                    context,
                    text,
                    FeedbackType.ERROR,
                    null,
                    null,
                    true
                )
            }
        }

        billTypeButton = findViewById(R.id.view_b_billtype_switch3btn)
        viewPager = findViewById(R.id.view_b_viewpager)
        ivLogo = findViewById(R.id.view_b_logo)
        dividerView = findViewById(R.id.view_b_divider_thumb)
        remarkEditText = findViewById(R.id.view_b_remark)

        tvAmount = findViewById(R.id.view_b_amount)
        tvFeeCoupon = findViewById(R.id.view_b_fee_coupon)

        bindChipViews()
        refreshAsync()
        fillFromBillInfo()
    }

    /**
     * Chips for asset, bill flag and tags are made visible only when their setting is on. The
     * reimbursement chip is explicitly hidden when its switch is off.
     */
    private fun bindChipViews() {
        chipAsset = findViewById(R.id.view_b_asset)
        chipBook = findViewById(R.id.view_b_book)
        chipBaoXiao = findViewById(R.id.view_b_baoxiao)
        chipDate = findViewById(R.id.view_b_date)
        chipBillFlag = findViewById(R.id.view_b_billflag)
        chipTags = findViewById(R.id.view_b_tags)

        chipHuanKuan = findViewById(R.id.view_b_huankuan)

        // Asset
        if (SettingsHelper.isAssetOpened()) {
            chipAsset.apply {
                visibility = VISIBLE
                setOnClickListener {
                    val dialog = AssetChooseDialog(
                        context,
                        isFloatWindow = true
                    )
                    // Null is an allowed choice; onAssetSelected then clears fromAsset and the
                    // chip falls back to its default label.
                    dialog.canChooseNull = true
                    dialog.setOnChooseAssetListener { dialog, asset ->
                        dialog.dismiss()
                        onAssetSelected(asset)
                    }
                    dialog.show()
                }
            }
        }

        // 报销
        if (UserSwitch.isBaoXiaoOpened()) {
            chipBaoXiao.apply {
                visibility = VISIBLE
                // Checking or unchecking changes getFinalBillType (0 becomes 5), so amount colour
                // and category are recomputed.
                setOnCheckedChangeListener { _, _ ->
                    refreshBillTypeViews()
                }
            }
        } else {
            chipBaoXiao.visibility = GONE
        }

        chipDate.setOnClickListener {
            showDatePicker()
        }

        chipBook.setOnClickListener {
            showBookChooser()
        }
        tvAmount.setOnClickListener {

        }

        // 账单标记
        if (SettingsHelper.enableBillFlag()) {
            chipBillFlag.apply {
                visibility = VISIBLE
                setOnClickListener {
                    // The chooser receives the current flags and the final bill type. Its callback
                    // stores the new flags and recolours the chip icon.
                    BillFlagHelper.showChooseDialog(
                        context,
                        billFlags,
                        false,
                        getFinalBillType(),
                        { flag ->
                            billFlags = flag
                            updateBillFlagIcon()
                        },
                        true
                    )
                }
            }
        }
        if (SettingsHelper.isTagEnabled()) {
            chipTags.apply {
                visibility = VISIBLE
                setOnClickListener {
                    // The callback replaces the whole tag list and refreshes the count on the
                    // chip.
                    TagChooseDialog(true)
                        .show(context, tags, { list ->
                            tags = list
                            updateTagsChip()
                        }, true)
                }
            }
        }
    }

    private fun placeholder() {
    }

    // region Helper Functions

    fun adjustWindowForIme(insetBottomPx: Int) {
        val params = windowParams ?: return
        if (windowUpdatePending) return

        val location = IntArray(2)
        val remarkEditText = remarkEditText

        // 获取 EditText 在屏幕上的位置
        remarkEditText.getLocationOnScreen(location)
        // Screen coordinates, so the result can be compared directly with the keyboard edge
        // computed from the display height.
        val remarkBottom = location[1] + remarkEditText.height

        val screenHeight = resources.displayMetrics.heightPixels

        // 键盘顶部边缘的 Y 坐标
        val keyboardTopY = screenHeight - insetBottomPx

        // 目标 offset = 初始 offset + 需要挪动的距离
        // 如果 remarkBottom 超过了 keyboardTopY，则需要挪动 (remarkBottom - keyboardTopY)
        // 留出一点边距
        val shiftNeeded = (remarkBottom + imeSafeMarginPx - keyboardTopY)

        val targetY: Int
        // An inset of zero means the keyboard is gone, so the window returns to its recorded
        // baseline.
        if (insetBottomPx > 0) {
            keyboardShown = true
            targetY = initialWindowY + max(0, shiftNeeded)
        } else {
            keyboardShown = false
            targetY = initialWindowY
        }

        val diff = kotlin.math.abs(params.y - targetY)
        // Int.MIN_VALUE marks that nothing has been applied yet, which forces the first update
        // through regardless of the difference.
        if (lastAppliedY == Int.MIN_VALUE || diff > hysteresisPx) {
            windowUpdatePending = true
            params.y = targetY
            // A failed relayout is ignored, but lastAppliedY is still recorded and the pending
            // flag is still cleared on the next message-loop pass.
            try {
                windowManager.updateViewLayout(this, params)
            } catch (e: Exception) {
                // Ignore update failures
            } finally {
                lastAppliedY = targetY
                post { windowUpdatePending = false }
            }
        }

    }

    // region Views Logic

    private fun updateAssetChip() {
        // A null asset shows the default asset label.
        chipAsset.text = fromAsset?.name ?: context.getString(R.string.bill_window_chip_asset_default)
    }

    internal fun updateBookChip() {
        chipBook.text = currentBook.name
    }

    /**
     * Tints the icon with the theme's secondary colour when any flag is set and clears the tint
     * otherwise. mutate() keeps the filter off other users of the same drawable state. Android Q
     * and later use BlendModeColorFilter; older versions use the PorterDuff overload.
     */
    internal fun updateBillFlagIcon() {
        val hasFlag = BillFlagHelper.hasFlags(billFlags)
        val drawable = chipBillFlag.chipIcon
        if (hasFlag) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                drawable?.mutate()?.colorFilter = BlendModeColorFilter(
                    ThemeHelper.getColorSecondary(context.theme),
                    BlendMode.SRC_IN
                )
            } else {

                drawable?.mutate()?.setColorFilter(
                    ThemeHelper.getColorSecondary(context.theme),
                    PorterDuff.Mode.SRC_IN
                )
            }
        } else {
            drawable?.mutate()?.clearColorFilter()
        }
    }

    internal fun updateTagsChip() {
        val tagCount = tags?.size ?: 0
        if (tagCount > 0) {
            // For example, three tags show the tag label followed by "(3)".
            chipTags.text = context.getString(R.string.filter_tag) + "(" + tagCount + ")"
        } else {
            chipTags.setText(R.string.filter_tag)
        }
    }

    /**
     * Relative labels apply only within the current year and month. If today's day-of-month equals
     * the bill's day, or the bill's day +1 or +2, the date_today, date_tomorrow or
     * date_aftertomorrow string is used. Otherwise the month-day format is used, or year-month-day
     * for another year. Example: bill on the 30th, today the 1st of the next month gives the
     * month-day format.
     */
    private fun updateDateChip() {
        val sb = StringBuilder()
        val current = Calendar.getInstance()
        val billTime = billCalendar

        if (current.get(Calendar.YEAR) == billTime.get(Calendar.YEAR)) {
            if (current.get(Calendar.MONTH) == billTime.get(Calendar.MONTH)) {
                if (current.get(Calendar.DAY_OF_MONTH) == billTime.get(Calendar.DAY_OF_MONTH)) {
                    sb.append(context.getString(R.string.date_today))
                } else if (current.get(Calendar.DAY_OF_MONTH) == billTime.get(Calendar.DAY_OF_MONTH) + 1) {
                    sb.append(context.getString(R.string.date_tomorrow))
                } else if (current.get(Calendar.DAY_OF_MONTH) == billTime.get(Calendar.DAY_OF_MONTH) + 2) {
                    sb.append(context.getString(R.string.date_aftertomorrow))
                } else {
                    sb.append(DateUtils.formatMonthDay(billTime.timeInMillis))
                }
            } else {
                sb.append(DateUtils.formatMonthDay(billTime.timeInMillis))
            }
        } else {
            sb.append(DateUtils.formatYearMonthDay(billTime))
        }

        // Hour and minute are appended only when the bill-time setting is on, matching whether the
        // date picker offers a time.
        if (SettingsHelper.isBillTimeOpend()) {
            sb.append(" ")
            sb.append(DateUtils.formatHourMinute(billTime.timeInMillis))
        }
        chipDate.text = sb
    }

    /**
     * Fades in over 200ms, stays for 1s, then fades out over 200ms. It ends INVISIBLE rather than
     * GONE, so its layout space is kept.
     */
    private fun showToast(resId: Int) {
        toastView.setText(resId)
        toastView.visibility = VISIBLE
        toastView.alpha = 0f
        toastView.animate().alpha(1f).setDuration(200).withEndAction {
            // 显示 1 秒后淡出
            postDelayed({
                toastView.animate().alpha(0f).setDuration(200).withEndAction {
                    toastView.visibility = INVISIBLE
                }.start()
            }, 1000)
        }.start()
    }

    /**
     * Starts at the construction time. It is later replaced by billInfo.timeMillis, by a matched
     * time or by the date picker.
     */
    private var billCalendar: Calendar = Calendar.getInstance()

    private var lastAppliedY: Int = Int.MIN_VALUE // 缓存上一次应用的 y，避免空操作

    private var keyboardShown: Boolean = false

    // 滞回阈值与输入法安全边距
    private val hysteresisPx: Int by lazy {
        (resources.displayMetrics.density * 12).toInt()
    }
    /**
     * Extra 12dp kept between the bottom of the remark field and the top of the keyboard.
     */
    private val imeSafeMarginPx: Int by lazy {
        (resources.displayMetrics.density * 12).toInt()
    }

    /**
     * Starts as BookManager's current book. The book chooser changes only this field, which then
     * goes into the match request and the saved bill.
     */
    internal var currentBook: Book = BookManager.getInstance().currentBook

    /**
     * Types 0, 1 and 5 take the normal path and transfer types take the transfer path. Any other
     * type returns false without a toast, so the panel stays open.
     */
    private fun canSaveBill(): Boolean {
        val finalType: Int = getFinalBillType()

        return when (finalType) {
            0, 1, 5 -> {
                return saveNormalBill()
            }

            else -> {
                return if (Bill.isAllTransfer(finalType)) saveTransferBill() else false
            }
        }

    }

    /**
     * Converts to seconds. A zero or negative calendar value falls back to the current time.
     */
    private fun getBillTime(): Long {
        var billTime = billCalendar.timeInMillis / 1000
        if (billTime <= 0) {
            billTime = DateUtils.currentTimeInSec()
        }
        return billTime
    }

    private fun needsCategory(type: Int): Boolean {
        return Bill.needCategory(type)
    }

    private fun isCouponEnabled(): Boolean {
        return SettingsHelper.isCouponOpened() && Bill.canUseCoupont(getFinalBillType())
    }

    /**
     * selectCategoryForType runs first, so a missing or mismatched category is taken from the
     * pager's selection before the required-category check.
     */
    private fun saveNormalBill(): Boolean {
        val type = getFinalBillType()
        selectCategoryForType(type)

        if (needsCategory(type) && category == null) {
            showToast(R.string.toast_category_required)
            return false
        }

        val amount = getFinalAmount()
        // Amounts above 9,999,999,999 are rejected with a toast and nothing is written.
        if (amount > 9.999999999E9) {
            ToastUtils.getInstance().show(context, R.string.bill_money_too_max)
            return false
        }
        // The stored money is the absolute value. The signed amount is still what
        // processBillAssetForCommon receives.
        val positiveAmount = kotlin.math.abs(amount)

        val bill = Bill()
        bill.setType(type)
        bill.setMoney(positiveAmount)
        bill.setCategory(category)

        val info = billInfo
        val fee = info?.fee
        // The captured fee is attached as transfee only when it is non-zero and coupons are
        // enabled for the final type.
        if (fee != null && fee != 0.0 && isCouponEnabled()) {
            val extra = BillExtra()
            extra.setTransfee(fee)
            bill.setExtra(extra)
        }

        bill.setFlag(billFlags)
        BillAssetProcessor.processBillAssetForCommon(bill, fromAsset, amount)

        bill.setAsset(fromAsset)

        fillAndSaveBill(bill)
        return true
    }

    private fun saveTransferBill(): Boolean {
        // Checks run in this order: source, destination, then distinct ids. Each failure shows its
        // own toast and leaves the panel open.
        if (fromAsset == null) {
            showToast(R.string.toast_transfer_src_required)
            return false
        }
        if (toAsset == null) {
            showToast(R.string.toast_transfer_dst_required)
            return false
        }
        if (fromAsset!!.id == toAsset!!.id) {
            showToast(R.string.toast_message_transfer_same)
            return false
        }

        val amount = getFinalAmount()
        if (amount > 9.999999999E9) {
            ToastUtils.getInstance().show(context, R.string.bill_money_too_max)
            return false
        }
        val positive = kotlin.math.abs(amount)

        val bill = Bill()
        bill.setType(getFinalBillType())
        bill.setMoney(positive)

        BillAssetProcessor.processBillAssetForTransfer(
            bill,
            fromAsset!!,
            toAsset!!,
            positive,
            0.0,
            null,
            false
        )

        bill.setTransferAsset(fromAsset!!, toAsset!!, 0.0)

        fillAndSaveBill(bill)
        return true
    }

    /**
     * Slides the panel down by its own height over 200ms, sets it GONE, then calls the callback.
     * It does not remove the window or unregister anything.
     */
    fun hideWithAnimation(onAnimationEnd: () -> Unit) {
        animate()
            .translationY(height.toFloat())
            .setDuration(200)
            .setInterpolator(AccelerateInterpolator())
            .withEndAction {
                visibility = View.GONE
                onAnimationEnd()
            }
            .start()
    }

    /**
     * Records the cancel with whatever the user had edited. A failure in the recorder is printed
     * and ignored so the close listener still runs.
     */
    private fun cancelAutoBill() {
        resetInputState()
        try {
            AutoBillRecorder.writeCanceled(
                matchSnapshot,
                billInfo,
                getFinalBillType(),
                category,
                fromAsset,
                toAsset,
                try {
                    remarkEditText.text?.toString()
                } catch (e: Throwable) {
                    null
                },
                try {
                    billCalendar.timeInMillis
                } catch (e: Throwable) {
                    null
                },
                billInfo?.money,
                billInfo?.fee
            )
        } catch (e: Throwable) {
            e.printStackTrace()
        }
        SelectToSpeakService.o.a(false)
        onCloseListener?.invoke()
    }

    /**
     * Starts one view-height below its place and slides in: 150ms when animate is true, 250ms
     * otherwise. Before layout the height is 0, so it simply appears.
     */
    fun showWithAnimation(animate: Boolean = false) {
        translationY = height.toFloat()
        visibility = View.VISIBLE

        requestFocus()

        val duration = if (animate) 150L else 250L
        this.animate()
            .translationY(0f)
            .setDuration(duration)
            .setInterpolator(DecelerateInterpolator())
            .start()
    }

    private val showWindowReceiver = object : BroadcastReceiver() {
        override fun onReceive(c: Context?, intent: Intent?) {
            if (intent?.action == ACTION_SHOW_FLOATING_WINDOW) {
                showWithAnimation(true)
            }
        }
    }

    /**
     * Amount colour follows the final type. The reimbursement-chip visibility and the transfer
     * check use the raw billType instead. Transfer types hide the asset chip and show the
     * repayment chip.
     */
    internal fun refreshBillTypeViews() {
        val finalBillType = getFinalBillType()
        tvAmount.setTextColor(Bill.getMoneyColorByType(context, finalBillType))
        selectCategoryForType(finalBillType)

        if (billType == 0 && UserSwitch.isBaoXiaoOpened()) {
            ViewAnimUtils.showView(chipBaoXiao)
        } else {
            ViewAnimUtils.goneView(chipBaoXiao)
        }

        if (Bill.isAllTransfer(billType)) {
            chipAsset.visibility = GONE
            chipHuanKuan.visibility = VISIBLE
        } else {
            chipAsset.visibility = if (SettingsHelper.isAssetOpened()) View.VISIBLE else View.GONE
            chipHuanKuan.visibility = GONE
        }

        if (Bill.isAllIncome(billType)) {
            this.billFlags = BillExtra.markFlag(billFlags, 2, false)
        }
    }

    /**
     * Keeps the current category if its type already matches. Otherwise it asks the pager adapter.
     * Without an adapter, or when the type needs no category, the category is left unchanged.
     */
    private fun selectCategoryForType(type: Int) {
        if (needsCategory(type)) {
            val current = category
            if (current != null && current.type == type) {
                return
            }
            val adapter = viewPager.adapter as? AutoBillPagerAdapter
            if (adapter != null) {
                category = adapter.getSelectedCategoryByBillType(type)
                return
            }
        }
    }

    /**
     * A category of type 1 goes to page 1 and any other to page 0. The switch button is moved
     * together with the pager so the two stay in step. Nothing is selected while the adapter is
     * missing.
     */
    internal fun selectCategoryOnPager(category: Category) {
        val index = if (category.type == 1) 1 else 0
        if (viewPager.currentItem != index) {
            viewPager.currentItem = index
            billTypeButton.setSelect(index)
        }
        val adapter = viewPager.adapter as? AutoBillPagerAdapter ?: return
        adapter.selectCategory(category)
    }

    /**
     * Assets are pushed to the transfer page only while it is the visible page, at index 2.
     */
    private fun updateTransferAssets() {
        if (Bill.isAllTransfer(billType)) {
            if (viewPager.adapter != null) {
                val adapter = viewPager.adapter as? AutoBillPagerAdapter
                if (adapter != null && viewPager.currentItem == 2) {
                    adapter.transferPageView?.updateAssets(fromAsset, toAsset)
                }
            }
        }
    }

    /**
     * Pre-selects the current book. Picking another one triggers refreshAsync, which rebuilds the
     * pager for that book.
     */
    private fun showBookChooser() {
        val selectedIds = arrayListOf(currentBook.bookId)
        val listener = object : BookChooser.OnChooseListener {
            override fun onChoose(book: Book): Boolean {
                currentBook = book
                updateBookChip()
                refreshAsync()
                return true
            }
        }
        BookChooseDialog(context, false, 1, false, selectedIds, listener, null, true).show()
    }

    /**
     * The picker is capped at one year from now. Its callback sets year through minute on
     * billCalendar and leaves seconds unchanged.
     */
    private fun showDatePicker() {
        // 最多可选到一年后
        val maxDate = Calendar.getInstance()
        maxDate.set(Calendar.YEAR, maxDate.get(Calendar.YEAR) + 1)
        DatePickerHelper.buildChooseDateDialog(
            context,
            null,
            SettingsHelper.isBillTimeOpend(),
            { year, month, day, hour, minute ->
                billCalendar.set(Calendar.YEAR, year)
                billCalendar.set(Calendar.MONTH, month)
                billCalendar.set(Calendar.DAY_OF_MONTH, day)
                billCalendar.set(Calendar.HOUR_OF_DAY, hour)
                billCalendar.set(Calendar.MINUTE, minute)
                updateDateChip()
            },
            billCalendar,
            null,
            maxDate,
            null,
            true
        )
    }

    /**
     * Wraps the callback-based AutoBillInitializer.init in a suspending call. It switches to the
     * main thread and runs ShowChipBookTask plus a forced refresh only when the count is positive.
     */
    fun loadPending() {
        CoroutineScope(Dispatchers.IO).launch {
            val count = suspendCancellableCoroutine<Int> { cont ->
                AutoBillInitializer.init { result -> cont.resume(result) }
            }
            withContext(Dispatchers.Main) {
                if (count > 0) {
                    ShowChipBookTask(count, this@AutoBillFloatingView).run()
                    refreshAsync(true)
                }
            }
        }
    }

    /**
     * Shows the progress bar, reloads the local fill data on IO, then hides the bar back on the
     * main thread.
     */
    fun reloadInBackground() {
        CoroutineScope(Dispatchers.Main).launch {
            ViewAnimUtils.showView(progressView)
            withContext(Dispatchers.IO) {
                localFillMode.reload()
            }
            ViewAnimUtils.goneView(progressView)
        }
    }

    // region Core Logic

    private fun requestBillMatch() {
        val info = billInfo ?: return
        matchSnapshot = null

        val request = BillMatchRequest(
            info,
            currentBook.bookId,
            getFinalBillType()
        )

        CoroutineScope(Dispatchers.Main).launch {
            ViewAnimUtils.showView(progressView)
            val result = withContext(Dispatchers.IO) {
                localFillMode.match(request)
            }
            matchSnapshot = localFillMode.lastSnapshot
            if (result != null) {
                applyBillMatch(result)
            }
            ViewAnimUtils.goneView(progressView)
        }

    }

    /**
     * Applies a match result field by field. A different type moves the pager (1 goes to page 1,
     * transfer types to page 2, others to page 0). Amount and fee fill only empty values. The
     * remark needs both the fill setting and non-blank text. The category is applied now or
     * deferred to pendingCategory. A null asset in the result keeps the current asset.
     */
    private fun applyBillMatch(result: BillMatchResult) {
        val aiMode = result.matchByAi
        if (aiMode) {
            ivLogo.setImageResource(R.drawable.ic_float_small_logo_ai)
        } else {
            ivLogo.setImageResource(R.drawable.float_v2_small_logo)
        }

        result.billType?.let { initialBillType ->
            if (initialBillType != billType) {
                val newIndex = when {
                    initialBillType == 1 -> 1
                    Bill.isAllTransfer(initialBillType) -> 2
                    else -> 0
                }
                if (viewPager.currentItem != newIndex) {
                    viewPager.currentItem = newIndex
                    billTypeButton.setSelect(newIndex)
                }
                billType = initialBillType
            }
        }

        var amountChanged = false
        result.amount?.let { amount ->
            if (billInfo?.money ?: 0.0 == 0.0) {
                billInfo?.money = amount.toDouble()
                amountChanged = true
            }
        }
        result.fee?.let { fee ->
            if (billInfo?.fee ?: 0.0 == 0.0) {
                billInfo?.fee = fee.toDouble()
                amountChanged = true
            }
        }
        if (amountChanged) {
            updateAmountViews()
        }

        result.timeMillis?.let { time ->
            billCalendar.timeInMillis = time.toLong()
            updateDateChip()
        }
        result.timeStr?.let {
            billInfo?.timeStr = it
        }
        result.remark?.let { remark ->
            if (remark.isNotBlank()) {
                if (AutoBillSettings.isFillRemarkEnabled(context)) {
                    remarkEditText.setText(remark)
                }
            }
        }
        result.selectedCategory?.let { category ->
            this.category = category
            if (viewPager.adapter !is AutoBillPagerAdapter) {
                pendingCategory = category
            } else {
                selectCategoryOnPager(category)
            }
        }
        AppLog.d("========自动记账匹配结果，选择的分类是 ${result.selectedCategory?.name}  ${this.category?.name}")
        if (result.inAsset != null || result.outAsset != null) {
            fromAsset = result.outAsset ?: fromAsset
            toAsset = result.inAsset ?: toAsset
            if (Bill.isAllTransfer(getFinalBillType())) {
                // For a transfer, a destination equal to the source is dropped so the save checks
                // do not hit the same-account error.
                if (fromAsset != null && toAsset != null && fromAsset!!.id == toAsset!!.id) {
                    toAsset = null
                }
                updateTransferAssets()
            } else {
                updateAssetChip()
            }
        }
    }

    /**
     * Examples: raw 0 with reimbursement checked gives 5; raw 2 with repayment checked gives 3;
     * anything else is returned unchanged.
     */
    internal fun getFinalBillType(): Int {
        var currentType = billType
        // 勾选报销/还款时转换为对应的账单类型
        if (currentType == 0 && chipBaoXiao.isChecked) {
            return 5
        }

        if (currentType == 2 && chipHuanKuan.isChecked) {
            currentType = 3
        }
        return currentType
    }

    /**
     * Returns the helper's image URLs only when image permission exists and setupImageHelper
     * created a helper. Otherwise it returns null.
     */
    private fun getImages(): ArrayList<String>? {
        if (AutoRecordRepository.canAddBillImage() && imageHelper != null) {
            return imageHelper!!.imageUrls
        }
        return null
    }

    /**
     * Completes the bill with a new id, the trimmed remark, time, user, book, creation time,
     * status, platform, tags and images, then writes it to the database. A failing recorder is
     * printed and skipped; the asset push, change notification and success toast follow either
     * way.
     */
    private fun fillAndSaveBill(bill: Bill) {
        bill.setBillid(FunctionUtils.generateId())
        bill.setRemark(remarkEditText.text.trim().toString())
        bill.setTimeInSec(getBillTime())

        bill.setUserid(AccountManager.getInstance().loginUserID)
        bill.setBook(currentBook)
        bill.setCreatetimeInSec(DateUtils.currentTimeInSec())
        bill.setStatus(2)
        bill.setPlatform(122)

        bill.setTagList(tags)
        bill.setImages(getImages())

        val dbHelper = BillDbHelper()
        dbHelper.saveOrUpdateBill(bill)

        try {
            AutoBillRecorder.writeSaved(
                bill,
                matchSnapshot,
                billInfo
            )
        } catch (e: Throwable) {
            e.printStackTrace()
        }

        AssetAutoRefreshManager.getInstance().startPush(context)
        BillChangeNotifier.onAddBill(bill, false)
        Toast.makeText(context.applicationContext, R.string.bill_success_add, Toast.LENGTH_SHORT)
            .show()
    }

    /**
     * Launched on the main dispatcher, so it runs after the current call returns. The chips are
     * refreshed and any pending category is consumed before SetupPagerTask builds the pages, with
     * force passed through.
     */
    fun refreshAsync(force: Boolean = false) {
        CoroutineScope(Dispatchers.Main).launch {
            updateBookChip()
            updateAssetChip()
            updateTagsChip()
            pendingCategory?.let {
                selectCategoryOnPager(it)
                pendingCategory = null
            }
            SetupPagerTask(force, this@AutoBillFloatingView).run()
        }
    }

    /**
     * No categories are stored for the book yet: the progress bar shows while they are fetched,
     * and the fetch rebuilds the pages.
     */
    internal fun showProgressWhileLoading() {
        ViewAnimUtils.showView(progressView)
        CoroutineScope(Dispatchers.IO).launch {
            SyncCategoriesTask(this@AutoBillFloatingView).run()
            withContext(Dispatchers.Main) { ViewAnimUtils.goneView(progressView) }
        }
    }

    /**
     * Uses the converted currency's sign after a currency conversion and the base format
     * otherwise. A positive fee shows the transfee tip and a negative one the coupon tip, both
     * with the absolute value; for example, -2 shows the coupon tip with 2. A zero fee, or coupons
     * disabled, hides the tip.
     */
    fun updateAmountViews() {
        currencyValues?.let { values ->
            tvAmount.text =
                ViewAnimUtils.formatMoney(getFinalAmount(), CurrencyHelper.getCurrencySign(values.srcSymbol))
        } ?: run {
            tvAmount.text = ViewAnimUtils.formatMoneyInBase(getFinalAmount())
        }
        val fee = if (isCouponEnabled() && billInfo != null) {
            billInfo!!.fee
        } else {
            0.0
        }
        if (fee > 0.0) {
            tvFeeCoupon.visibility = VISIBLE
            tvFeeCoupon.text = context.getString(
                R.string.bill_save_transfee_tip,
                ViewAnimUtils.formatNumber(abs(fee))
            )
        } else if (fee < 0.0) {
            tvFeeCoupon.visibility = VISIBLE
            tvFeeCoupon.text = context.getString(
                R.string.bill_save_couponfee_tip,
                ViewAnimUtils.formatNumber(abs(fee))
            )
        } else {
            tvFeeCoupon.visibility = GONE
        }
    }

    /**
     * Reads the amount straight from billInfo, giving 0.0 when there is none.
     */
    private fun getFinalAmount(): Double {
        return billInfo?.money ?: 0.0
    }

    /**
     * srcSymbol is set only when the asset's currency differs from the base currency, and the
     * dialog opens only then. fromAsset changes only inside onGetConvert, so the previous asset
     * stays until a conversion is delivered.
     */
    private fun showCurrencyConvertDialog(asset: AssetAccount) {
        val values = CurrencyValues()
        val currency = asset.currency
        if (!TextUtils.equals(currency, SettingsHelper.getBaseCurrency())) {
            values.srcSymbol = currency
        }
        val amount = getFinalAmount()
        val type = getFinalBillType()
        values.srcValue = amount
        if (!TextUtils.isEmpty(values.srcSymbol)) {
            val listener = object : CurrencyConvertDialog.OnConvertListener {
                override fun onGetConvert(values: CurrencyValues) {
                    fromAsset = asset
                    updateAssetChip()
                    onCurrencyConverted(values)
                }
            }
            val dialog = CurrencyConvertDialog(context, type, values, asset, listener, true, true)
            dialog.setShowStyle(0)
            dialog.show()
        }
    }

    /**
     * Stores the values so updateAmountViews picks up their source currency sign from now on.
     */
    private fun onCurrencyConverted(values: CurrencyValues) {
        if (AppLog.isDebug()) {
            AppLog.d("获得的多币种参数是 $values")
        }
        currencyValues = values
        updateAmountViews()
    }

    /**
     * Time is set before the date chip is drawn, and the type views before the amounts, because
     * the coupon check uses the final type. Loading pending data and matching run asynchronously;
     * the image helper is set up last.
     */
    private fun fillFromBillInfo() {
        val info = billInfo ?: return

        // A zero or negative capture time keeps billCalendar at the construction time.
        if (info.timeMillis > 0) billCalendar.timeInMillis = info.timeMillis

        refreshBillTypeViews()
        updateDateChip()
        updateAmountViews()

        if (AutoBillSettings.isFillRemarkEnabled(context)) {
            remarkEditText.setText(info.remark)
        }

        updateBillFlagIcon()
        loadPending()
        placeholder()
        requestBillMatch()
        setupImageHelper()

    }

    /**
     * Needs all four: an image path, image permission, the fill-image preference and the
     * bill-image setting. Its only caller has already returned on a null billInfo.
     */
    private fun setupImageHelper() {
        val info = billInfo!!
        if (TextUtils.isEmpty(info.imagePath) || !AutoRecordRepository.canAddBillImage()) {
            return
        }
        if (AutoBillSettings.isFillImageEnabled(context) && SettingsHelper.isBillImageOpend()) {
            imageHelper = AutoRecImageHelper(info, rootView)
        }
    }

    /**
     * Hides the keyboard and drops focus, then restores the baseline window y if a keyboard shift
     * had moved it. Failures of either system call are ignored.
     */
    private fun resetInputState() {
        try {
            inputMethodManager.hideSoftInputFromWindow(windowToken, 0)
        } catch (ignored: Exception) {
        }
        remarkEditText.clearFocus()

        windowParams?.let { params ->
            if (params.y != initialWindowY) {
                params.y = initialWindowY
                try {
                    windowManager.updateViewLayout(this, params)
                } catch (ignored: Exception) {
                }
            }
        }
    }

    /**
     * A null or base-currency asset is assigned directly. A foreign-currency asset goes through
     * the conversion dialog first.
     */
    public fun onAssetSelected(asset: AssetAccount?) {
        if (asset != null && !asset.isSameWithBaseCurrency) {
            showCurrencyConvertDialog(asset)
        } else {
            fromAsset = asset
            updateAssetChip()
        }
    }

    private val windowManager: WindowManager =
        context.getSystemService(Context.WINDOW_SERVICE) as WindowManager

    // ============================================================
    // Lifecycle & Cleanup
    // ============================================================

    override fun onAttachedToWindow() {
        // The baseline y is read here, so windowParams must already hold the window's final
        // position when the view is added.
        super.onAttachedToWindow()
        // Remember the window position before any IME adjustment
        initialWindowY = windowParams?.y ?: 0
        registerInsetsListener()
    }

    /**
     * Releases the receiver registered in the constructor. A failure is printed and not rethrown.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        try {
            LocalBroadcastManager.getInstance(context)
                .unregisterReceiver(showWindowReceiver)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Back is consumed on both DOWN and UP, but only UP cancels, so one press cancels exactly once
     * and never reaches super.
     */
    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        if (event.keyCode == KeyEvent.KEYCODE_BACK) {
            if (event.action == KeyEvent.ACTION_UP) {
                cancelAutoBill()
            }
            return true
        }
        return super.dispatchKeyEvent(event)
    }

    /**
     * Window y before any keyboard shift. Both adjustWindowForIme and resetInputState measure
     * against it.
     */
    private var initialWindowY: Int = 0

    private fun registerInsetsListener() {
        // Passes the keyboard's bottom inset, 0 when it is hidden, and returns the insets
        // unconsumed.
        ViewCompat.setOnApplyWindowInsetsListener(this) { _, insets ->
            val imeInsets = insets.getInsets(WindowInsetsCompat.Type.ime())
            adjustWindowForIme(imeInsets.bottom)
            insets
        }
    }

}

/*
 * Receives an external intent whose data URI carries bill fields as query parameters, and turns it
 * into a saved bill without opening the full editor. handleIntent runs the quick checks on the UI
 * thread: intent and URI present, user logged in, rate limit and bill type. It then picks a theme,
 * and resolveParams moves to a background thread to look up the book and category. When the caller
 * asks to choose a category, CategoryPanelTask shows a picker and its confirm button continues
 * into createBill; otherwise createBill is called directly. Every outcome is written to the one
 * AutoTaskLog object created in handleIntent, and every failure goes through showErrorAndLog.
 */
package com.brarara.qianji.bill.auto

import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.os.Looper
import android.text.TextUtils
import android.view.View
import android.view.ViewStub
import android.view.animation.AnimationUtils
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.base.receiver.LocalBroadcast
import lib.base.core.prefs.PrefUtils
import app.base.core.thread.ThreadUtils
import com.brarara.qianji.ui.base.BaseActivity
import lib.base.core.ui.activity.statusbar.StatusBarUtils
import app.device.vendor.DateUtils
import app.device.vendor.FunctionUtils
import app.log.Logger
import app.ui.dialog.ArithUtils
import app.ui.dialog.ViewAnimUtils
import com.google.android.material.snackbar.Snackbar
import com.brarara.qianji.AppHelper
import com.brarara.qianji.R
import com.brarara.qianji.analytics.FlurryAnalytics
import com.brarara.qianji.app.account.AccountManager
import com.brarara.qianji.app.theme.ThemeColors
import com.brarara.qianji.book.manager.BookManager
import com.brarara.qianji.broadcast.BroadcastSender
import com.brarara.qianji.data.model.AssetAccount
import com.brarara.qianji.data.model.AutoTaskLog
import com.brarara.qianji.data.model.Bill
import com.brarara.qianji.data.model.Book
import com.brarara.qianji.data.model.Category
import com.brarara.qianji.helper.HapticFeedbackHelper
import com.brarara.qianji.bill2.BillOperator
import com.brarara.qianji.db.dao.AssetAccountManager
import com.brarara.qianji.data.bill.AutoTaskLogCache
import com.brarara.qianji.store.db.dao.BillCache
import com.brarara.qianji.data.bill.BookCache
import com.brarara.qianji.data.bill.CategoryManager
import com.brarara.qianji.sync.SyncManager
import com.brarara.qianji.theme.ThemeHelper
import com.brarara.qianji.ui.base.BaseActivity2
import com.brarara.qianji.ui.category.choose.CategoryExpandableAdapter
import com.brarara.qianji.ui.category.choose.CategoryListItem
import com.brarara.qianji.ui.main.MainActivity
import java.util.ArrayList
import java.util.Calendar

class AddBillIntentAct : BaseActivity2() {

    /**
     * Root view, assigned in onCreate before handleIntent runs. Snackbars, haptic feedback and the
     * delayed finish calls all anchor on it, so no code path may touch it earlier.
     */
    private lateinit var rootLayout: View
    /**
     * Set in handleIntent when the bill type takes a category and the catechoose parameter is "1".
     * It selects the theme, the picker panel, and the enter and exit animations used in
     * handleIntent and finish.
     */
    private var categoryMode = false

    companion object {
        /**
         * Query parameter keys read from the intent's data URI. For example, a URI with type=0,
         * money=12.5 and a catename naming an existing category reaches createBill with that
         * category.
         */
        const val PARAM_TYPE: String = "type"
        const val PARAM_BOOK: String = "bookname"
        const val PARAM_FEE: String = "fee"
        const val PARAM_MONEY: String = "money"
        const val PARAM_CATEGORY: String = "catename"
        const val PARAM_REMARK: String = "remark"
        const val PARAM_ACCOUNT: String = "accountname"
        const val PARAM_ACCOUNT2: String = "accountname2"
        const val PARAM_TIME: String = "time"
        const val PARAM_CATEGORY_THEME: String = "catetheme"
        const val PARAM_CATEGORY_CHOOSE: String = "catechoose"


        /**
         * Values of the catetheme parameter. applyTheme treats anything other than these two,
         * including a missing value, as a request for the dark panel theme.
         */
        const val VALUE_THEME_LIGHT: String = "light"
        const val VALUE_THEME_AUTO: String = "auto"

        /**
         * 自动记一笔时间间隔限制10秒
         */
        const val FREQUENCY_LIMIT_TIME: Long = 10L * 1000L
    }


    override fun showToolbar(): Boolean {
        return false
    }

    fun canBindEventBus(): Boolean {
        return false
    }


    override fun getLayout(): Int {
        return R.layout.activity_addbill_intent
    }

    /**
     * Validates one incoming intent and starts the bill pipeline. The AutoTaskLog is built before
     * any check, so every rejection is recorded with the time, the package of the intent's
     * component and the user, including a null intent. Checks run in order: intent, data URI,
     * login, rate limit, then type. The first failure reports and returns.
     */
    private fun handleIntent(intent: Intent?) {
        val pkg = intent?.component?.packageName
        val nowInMillis = System.currentTimeMillis()
        val userId = AccountManager.getInstance().loginUserID

        val autoTaskLog = AutoTaskLog(nowInMillis, pkg, userId)

        if (intent == null) {
            showErrorAndLog(getString(R.string.auto_task_wrong_params), autoTaskLog)
            return
        }

        val uri = intent.data
        // The raw URI is stored on the log before validation, so failed requests keep what was
        // sent.
        autoTaskLog.value = uri?.toString()
        Logger.log(BaseActivity.TAG2, "intent-data:$uri")
        if (uri == null) {
            showErrorAndLog(getString(R.string.auto_task_wrong_params), autoTaskLog)
            return
        }

        if (!AccountManager.getInstance().isLogin()) {
            showErrorAndLog(getString(R.string.auto_task_not_login), autoTaskLog)
            return
        }

        // Once a success has recorded auto_task_last_time (see onSuccess), a new request is
        // rejected unless AppHelper.timeoutApp reports the FREQUENCY_LIMIT_TIME window as passed.
        // A first-ever request has no key and always proceeds past this check.
        if (PrefUtils.hasKey("auto_task_last_time") && !AppHelper.timeoutApp("auto_task_last_time", FREQUENCY_LIMIT_TIME)) {
            showErrorAndLog(getString(R.string.auto_task_over_frequency), autoTaskLog)
            return
        }


        try {
            // A missing type defaults to 0. A non-numeric value throws NumberFormatException,
            // which the catch below reports together with the whole URI.
            val type = uri.getQueryParameter(PARAM_TYPE)?.toInt() ?: 0
            if (!isValidBillType(type)) {
                showErrorAndLog(String.format(resources.getString(R.string.auto_task_wrong_params_with_detail), PARAM_TYPE, type), autoTaskLog)
                return
            }

            val chooseCategory = uri.getQueryParameter(PARAM_CATEGORY_CHOOSE)
            val categoryTheme = uri.getQueryParameter(PARAM_CATEGORY_THEME)
            // Picker mode needs both a category-taking type (0, 1 or 5) and catechoose exactly
            // equal to "1". For type 2 or 3 the flag is ignored.
            categoryMode = isCategoryBillType(type) && TextUtils.equals("1", chooseCategory)
            if (categoryMode) {
                applyTheme(categoryTheme)
            } else {
                setTheme(R.style.AppThemeWithTranslucentStatus)
                window.statusBarColor = Color.TRANSPARENT
            }

            // Returns right after queuing background work, so exceptions thrown inside that work
            // are not caught by this try block.
            resolveParams(uri, type, chooseCategory, autoTaskLog)

        } catch (e: Throwable) {
            e.printStackTrace()
            showErrorAndLog(String.format(resources.getString(R.string.auto_task_wrong_params_with_data), uri), autoTaskLog)
        }

        // Entry animation for the category panel; the matching exit animation is chosen in finish.
        if (categoryMode) {
            overridePendingTransition(R.anim.anim_category_panel_show, 0)
        }
    }

    /**
     * Chooses the dark panel theme unless the value is "light", or is "auto" while the system is
     * not in night mode. Examples: null or any unknown value gives dark, "light" gives the app's
     * current theme, and "auto" follows system night mode. The status bar then takes the primary
     * color of whichever theme was applied.
     */
    private fun applyTheme(categoryTheme: String?) {
        var dark = (!TextUtils.equals(VALUE_THEME_LIGHT, categoryTheme)
                && (ThemeHelper.INSTANCE.isInSystemNightMode(this) || !TextUtils.equals(VALUE_THEME_AUTO, categoryTheme)))
        if (!dark) {
            setTheme(ThemeHelper.INSTANCE.getTheme())
        } else {
            setTheme(R.style.AppaThemeForIntentCategoryActivity)
        }
        window.statusBarColor = ThemeColors.getColorPrimary(this)
    }

    /**
     * Used by the panel's back and cancel buttons. Unlike showErrorAndLog, it shows only a toast
     * and does not save the AutoTaskLog.
     */
    internal fun onCancel() {
        Toast.makeText(thisActivity(), R.string.auto_task_err_cancel, Toast.LENGTH_SHORT).show()
        finish()
    }


    /**
     * Only success records auto_task_last_time, so rejected requests never start the rate-limit
     * window.
     */
    private fun onSuccess() {
        HapticFeedbackHelper.start(rootLayout, true)

        AppHelper.recordTimeApp("auto_task_last_time")
        // With the auto_task_alert_success preference on (the default is true), a snackbar offers
        // a shortcut to MainActivity and the activity closes after 1.5 s. With it off, the
        // activity closes at once.
        val shouldNotify = PrefUtils.getBoolean("auto_task_alert_success", true)
        if (shouldNotify) {
            Snackbar.make(rootLayout, R.string.title_add_bill_by_intent_success, Snackbar.LENGTH_INDEFINITE).apply {
                this.setAction(R.string.title_add_bill_by_intent_check, object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        val ctx = v!!.context
                        val intent = Intent(ctx, MainActivity::class.java)
                        // FLAG_ACTIVITY_CLEAR_TOP brings an existing MainActivity instance forward
                        // by clearing the activities above it.
                        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                        startActivity(intent)
                    }
                })
            }.show()
            rootLayout.postDelayed(object : Runnable {
                override fun run() {
                    finish()
                }
            }, 1500)
        } else {
            finish()
        }
    }


    /**
     * General account-changed broadcast, sent after balances have been updated and persisted.
     */
    private fun notifyAssetChanged() {
        BroadcastSender.sendEmptyAction("com.free2017.broadcast.asset.changed.local")
    }

    /**
     * Run by saveLog on a background thread, so the log write stays off the calling thread.
     */
    private class InsertLogTask(val log: AutoTaskLog?) : Runnable {
        override fun run() {
            AutoTaskLogCache().insertOrReplace(log)
        }

    }

    /**
     * Builds and shows the category picker on the UI thread. It carries everything createBill
     * needs later (type, book id, URI and log), because the bill is only created once the user
     * confirms a choice.
     */
    private class CategoryPanelTask(val act: AddBillIntentAct,
                                    val billType: Int,
                                    val list: ArrayList<CategoryListItem>,
                                    val log: AutoTaskLog?,
                                    val uri: Uri?,
                                    val bookId: Long) : Runnable {

        /**
         * The grid has 5 columns. A sub-list row spans all 5 and so fills a full row, while each
         * category cell takes one column.
         */
        private class CategorySpanSizeLookup(private val adapter: CategoryExpandableAdapter) : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                return if (adapter.isSubListGrid(position)) 5 else 1
            }
        }

        /**
         * Back navigation and the cancel button both end in onCancel.
         */
        private class NavigationClickListener(private val panel: CategoryPanelTask) : android.view.View.OnClickListener {
            override fun onClick(v: android.view.View?) {
                panel.act.onCancel()
            }
        }

        private class CancelClickListener(private val panel: CategoryPanelTask) : android.view.View.OnClickListener {
            override fun onClick(v: android.view.View?) {
                panel.act.onCancel()
            }
        }

        /**
         * On confirm, the status bar is made transparent and the panel slides out before the
         * selection is checked. A null selection is reported as catechoose "no-category";
         * otherwise createBill runs on the UI thread with the chosen category.
         */
        private class ConfirmCategoryListener(private val panel: CategoryPanelTask, private val view: android.view.View, private val adapter: CategoryExpandableAdapter) : android.view.View.OnClickListener {
            override fun onClick(v: android.view.View?) {
                StatusBarUtils.setStatusBarColor(panel.act.thisActivity(), Color.TRANSPARENT);
                ViewAnimUtils.goneView(view, AnimationUtils.loadAnimation(panel.act, R.anim.slide_out_to_bottom))
                val selected = adapter.selectedData as Category?
                if (selected == null) {
                    panel.act.showErrorAndLog(String.format(panel.act.resources.getString(R.string.auto_task_wrong_params_with_detail), PARAM_CATEGORY_CHOOSE, "no-category"), panel.log)
                } else {
                    panel.act.createBill(panel.uri, panel.bookId, panel.billType, selected, panel.log)
                }
            }
        }

        /**
         * A ViewStub can be inflated only once, because inflate replaces it in the hierarchy. A
         * later lookup therefore returns null, and the request is reported as a launch failure
         * instead of showing a second panel.
         */
        override fun run() {
            val adapter = CategoryExpandableAdapter(this.billType, this.list)
            val stub = this.act.fview(R.id.vs_category_list) as ViewStub?
            if (stub == null) {
                this.act.showErrorAndLog(act.getString(R.string.auto_task_wrong_launch_failed), this.log)
                return
            }
            val view = stub.inflate()

            val recyclerView = view.findViewById(R.id.xrv_category) as RecyclerView
            recyclerView.itemAnimator = null

            val manager = GridLayoutManager(this.act.thisActivity(), 5)
            manager.setSpanSizeLookup(CategorySpanSizeLookup(adapter))
            recyclerView.layoutManager = manager
            recyclerView.adapter = adapter

            val toolbar = view.findViewById(R.id.toolbar) as Toolbar
            toolbar.setNavigationOnClickListener(NavigationClickListener(this))

            view.findViewById<View>(R.id.btn_cancel).setOnClickListener(CancelClickListener(this))
            view.findViewById<View>(R.id.btn_confirm).setOnClickListener(ConfirmCategoryListener(this, view, adapter))

            ViewAnimUtils.showView(view, AnimationUtils.loadAnimation(this.act, R.anim.alpha_in_300ms))
        }

    }


    /**
     * A new intent delivered to the existing instance, depending on its launch mode, goes through
     * the same handleIntent path as the first one in onCreate.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        Logger.log("AutoIntent", "------onNewIntent $intent")
        handleIntent(intent)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        rootLayout = fview(R.id.content_view)
        // Tapping the root closes the activity at once, even while a request is still being
        // processed.
        rootLayout.setOnClickListener(object : android.view.View.OnClickListener {
            override fun onClick(v: android.view.View?) {
                finish()
            }
        })
        Logger.log("AutoIntent", "------onCreate $intent")
        handleIntent(intent)
    }


    /**
     * Runs the lookups on a background thread. An empty bookname falls back to the current book,
     * while a named but unknown book is an error. For category types, catechoose "1" opens the
     * picker; otherwise catename is matched in that book under toCategoryType(type), and a miss is
     * an error. Types 2 and 3 go straight to createBill with no category.
     */
    private fun resolveParams(uri: Uri?, type: Int, chooseCategory: String?, log: AutoTaskLog?) {
        val bookName = uri!!.getQueryParameter(PARAM_BOOK)
        val categoryName = uri.getQueryParameter(PARAM_CATEGORY)


        ThreadUtils.runInBackground(object : Runnable {
            override fun run() {
                var book: Book? = null
                if (!TextUtils.isEmpty(bookName)) {
                    val bookCache = BookCache()
                    book = bookCache.findByName(AccountManager.getInstance().loginUserID, bookName)
                    if (book == null) {
                        // The error is posted to the UI thread, and the return below stops the
                        // pipeline for this request.
                        runOnUiThread(object : Runnable {
                            override fun run() {
                                showErrorAndLog(String.format(resources.getString(R.string.auto_task_wrong_params_with_detail), PARAM_BOOK, bookName), log)
                            }
                        })
                        return;
                    }
                }

                val bookId: Long = book?.bookId ?: BookManager.getInstance().currentBookId

                if (isCategoryBillType(type)) {
                    if (TextUtils.equals("1", chooseCategory)) {
                        // Still on the background thread: showCategoryPanel loads the list here
                        // and hands only the view work to the UI thread.
                        showCategoryPanel(uri, bookId, type, log)
                    } else {
                        val categoryManager = CategoryManager()
                        val category = categoryManager.findByName(AccountManager.getInstance().loginUserID, bookId, toCategoryType(type), categoryName, true)
                        if (category == null) {
                            runOnUiThread(object : Runnable {
                                override fun run() {
                                    showErrorAndLog(String.format(resources.getString(R.string.auto_task_wrong_params_with_detail), PARAM_CATEGORY, categoryName), log)
                                }
                            })
                            return;
                        }
                        // createBill runs on this background thread, so its database writes stay
                        // off the UI thread; only onSuccess is posted back.
                        createBill(uri, bookId, type, category, log)
                    }
                } else {
                    createBill(uri, bookId, type, null, log)
                }
            }
        })
    }

    /**
     * Flattens the categories into adapter items, adding a sub-list item after every fifth
     * category and one more at the end. Example: 7 categories give P1..P5, S, P6, P7, S (9 items).
     * Exactly 10 categories end with two S items in a row.
     */
    private fun showCategoryPanel(uri: Uri?, bookId: Long, type: Int, log: AutoTaskLog?) {
        val time = System.currentTimeMillis()
        val categoryManager = CategoryManager()
        val categories = categoryManager.getByType(AccountManager.getInstance().loginUserID, bookId, toCategoryType(type), false, true)
        if (Logger.isDebug()) {
            Logger.log(BaseActivity.TAG2, "======showCategoryPanel 分类列表 ${categories.size}  加载耗时 ${System.currentTimeMillis() - time} billType=$type")
        }
        val list = ArrayList<CategoryListItem>()
        var i = 0
        for (category in categories) {
            list.add(CategoryListItem.Companion.newParent(category))
            i++
            if (i % 5 == 0) {
                list.add(CategoryListItem.Companion.newSubList())
            }
        }
        list.add(CategoryListItem.Companion.newSubList())

        runOnUiThread(CategoryPanelTask(this, type, list, log, uri, bookId))
    }

    /**
     * Final validation and write. It is called either from the background thread in resolveParams
     * or from the UI thread by the picker's confirm button. Errors go through showErrorAndLog,
     * which handles either thread.
     */
    private fun createBill(uri: Uri?, bookId: Long, type: Int, category: Category?, log: AutoTaskLog?) {
        var money: Double
        try {
            // A missing or unparsable money value becomes 0.0 and is then rejected by the check
            // below, so only positive amounts pass.
            money = uri!!.getQueryParameter(PARAM_MONEY)?.toDouble() ?: 0.0
        } catch (e: Throwable) {
            e.printStackTrace()
            money = 0.0
        }
        if (money <= 0) {
            showErrorAndLog(String.format(resources.getString(R.string.auto_task_wrong_params_with_detail), PARAM_MONEY, money), log)
            return
        }

        // An empty time means now. A non-empty value that DateUtils.parseDate cannot read comes
        // back null and is rejected.
        val time = uri!!.getQueryParameter(PARAM_TIME)
        val calendar: Calendar?
        if (!TextUtils.isEmpty(time)) {
            calendar = DateUtils.parseDate(time)
        } else {
            calendar = Calendar.getInstance()
        }
        if (calendar == null) {
            showErrorAndLog(String.format(resources.getString(R.string.auto_task_wrong_params_with_detail), PARAM_TIME, time), log)
            return
        }

        // 类型 0、1、5 只用一个账户，类型 2、3 需要转出和转入两个账户
        val needAccount = (type == 0 || type == 1 || type == 5)
        val needAccountAccount2 = (type == 2 || type == 3)
        var remark = uri.getQueryParameter(PARAM_REMARK)
        val accountName = uri.getQueryParameter(PARAM_ACCOUNT)
        val accountName2 = uri.getQueryParameter(PARAM_ACCOUNT2)
        val feeStr = uri.getQueryParameter(PARAM_FEE)
        var fee = 0.0


        // Types 2 and 3 need both account names. The fee is optional, but when given it must be
        // positive and strictly below money: with money 100, a fee of 100 is rejected while a fee
        // of 2 passes. A non-numeric fee is reported with fee still at 0.0.
        if (needAccountAccount2) {
            if (TextUtils.isEmpty(accountName)) {
                showErrorAndLog(String.format(resources.getString(R.string.auto_task_wrong_params_with_detail), PARAM_ACCOUNT, accountName), log)
                return
            }

            if (TextUtils.isEmpty(accountName2)) {
                showErrorAndLog(String.format(resources.getString(R.string.auto_task_wrong_params_with_detail), PARAM_ACCOUNT2, accountName2), log)
                return
            }

            if (!TextUtils.isEmpty(feeStr)) {

                try {
                    fee = feeStr!!.toDouble()

                    if (fee <= 0) {
                        showErrorAndLog(resources.getString(R.string.auto_task_wrong_params_transferfee_error), log)
                        return
                    }

                    if (fee >= money) {
                        showErrorAndLog(resources.getString(R.string.auto_task_wrong_params_transferfee_larger), log)
                        return
                    }
                } catch (e: Throwable) {
                    e.printStackTrace()
                    showErrorAndLog(String.format(resources.getString(R.string.auto_task_wrong_params_with_detail), PARAM_FEE, fee), log)
                    return
                }

            }
        }

        var assetAccount: AssetAccount? = null
        // For types 0, 1 and 5 the account is optional; with no accountname the bill has no asset
        // and no balance changes. A named account must exist and must not be a debt or loan
        // account.
        if (!TextUtils.isEmpty(accountName)) {
            assetAccount = AssetAccountManager().findByName(AccountManager.getInstance().loginUserID, accountName)
            if (assetAccount == null || assetAccount.isDebtLoan) {
                showErrorAndLog(String.format(resources.getString(R.string.auto_task_wrong_params_with_detail), PARAM_ACCOUNT, accountName), log)
                return
            }
        }

        var assetAccount2: AssetAccount? = null
        if (needAccountAccount2) {
            assetAccount2 = AssetAccountManager().findByName(AccountManager.getInstance().loginUserID, accountName2)
            if (assetAccount2 == null || assetAccount2.isDebtLoan) {
                showErrorAndLog(String.format(resources.getString(R.string.auto_task_wrong_params_with_detail), PARAM_ACCOUNT2, accountName2), log)
                return
            }

            // Type 3 also requires the second account to be a credit account.
            if (type == 3 && !assetAccount2.isCredit) {
                showErrorAndLog(resources.getString(R.string.auto_task_wrong_params_not_credit_account), log)
                return
            }
        }

        // Using the same account on both sides is refused, compared by id.
        if (assetAccount != null && assetAccount2 != null && assetAccount.id == assetAccount2.id) {
            showErrorAndLog(resources.getString(R.string.auto_task_wrong_params_same_transfer_account), log)
            return
        }

        val bill = Bill()
        bill.billid = FunctionUtils.newBillId()
        if (!TextUtils.isEmpty(remark)) {
            bill.remark = remark!!.trim()
        }
        bill.timeInSec = calendar.timeInMillis / 1000
        bill.createtimeInSec = DateUtils.nowInSec()
        bill.updateTimeInSec = DateUtils.nowInSec()
        bill.userid = AccountManager.getInstance().loginUserID
        bill.type = type
        bill.bookId = bookId
        // The stored amount is net of the fee: money 100 with fee 2 stores 98. For the other types
        // fee stays 0.0, so the full amount is stored.
        bill.money = ArithUtils.subtract(money, fee)
        if (isCategoryBillType(type)) {
            bill.category = category
        }
        if (needAccount) {
            bill.setAsset(assetAccount)
        } else if (needAccountAccount2) {
            // Both non-null assertions hold here, because for types 2 and 3 both names were
            // required and both lookups returned non-null.
            bill.setTransferAsset(assetAccount!!, assetAccount2!!, fee)
        }

        // set asset
        if (needAccountAccount2) {
            // Balances change before the bill is saved. The first account loses the full amount
            // and the second gains the amount minus the fee, e.g. 100 out and 98 in with fee 2.
            updateAssetBalance(assetAccount, money, false)
            updateAssetBalance(assetAccount2, ArithUtils.subtract(money, fee), true)
            // notify asset changed
            notifyAssetChanged()
        } else {
            // Single-account types subtract from the account, except type 1, which adds. With no
            // account, this call does nothing and no broadcast is sent.
            updateAssetBalance(assetAccount, money, type == 1)
            // notify asset changed
            if (assetAccount != null) {
                notifyAssetChanged()
            }
        }

        bill.status = 2

        val billCache = BillCache()
        billCache.saveOrUpdateBill(bill)

        // The bill is saved locally first, then a sync for the logged-in user is requested, then
        // BillOperator.onAddBill is notified.
        SyncManager.getInstance().syncAll(AccountManager.getInstance().loginUserID, null)

        BillOperator.onAddBill(bill, false, false, 0.0, -1L)

        FlurryAnalytics.logEvent("ActionBillAddByIntent")

        // log is non-null on every path that reaches here, since handleIntent always builds one.
        // The same object gets status 1 and the new bill id, then is written.
        log!!.status = 1
        log.billId = bill.billid
        saveLog(log)

        runOnUiThread(object : Runnable {
            override fun run() {
                onSuccess()
            }
        })
    }

    /**
     * Changes the in-memory account object, persists it, then broadcasts the updated object under
     * the "data" extra. A null account is skipped, so callers can pass an optional account.
     */
    private fun updateAssetBalance(assetAccount: AssetAccount?, money: Double, add: Boolean) {
        if (assetAccount == null) {
            return
        }
        if (add) {
            assetAccount.money = ArithUtils.plus(assetAccount.money, money)
        } else {
            assetAccount.money = ArithUtils.subtract(assetAccount.money, money)
        }
        val manager = AssetAccountManager()
        manager.insertOrReplace(assetAccount, false)
        val intent = android.content.Intent("com.free2017.broadcast.asset.changed_single")
        intent.putExtra("data", assetAccount)
        LocalBroadcast.send(intent)
    }

    /**
     * Common failure exit: vibrates, shows the message as an indefinite snackbar on the UI thread,
     * and stores status -1 with the message on the log. The activity finishes 3.5 s later through
     * showSnackbar.
     */
    private fun showErrorAndLog(c: String?, log: AutoTaskLog?) {
        HapticFeedbackHelper.start(rootLayout, true)

        // Checking the looper lets this method be called from both the UI thread and the
        // background thread used in resolveParams.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            showSnackbar(c!!)
        } else {
            runOnUiThread {
                showSnackbar(c!!)
            }
        }

        if (log != null) {
            log.status = -1
            log.error = c
            saveLog(log)
        }
    }

    private fun showSnackbar(c: String) {
        Snackbar.make(rootLayout, c, Snackbar.LENGTH_INDEFINITE).show()
        rootLayout.postDelayed(object : Runnable {
            override fun run() {
                finish()
            }
        }, 3500)
    }

    /**
     * The insert runs on a background thread, while the refresh broadcast is sent right away from
     * the calling thread.
     */
    private fun saveLog(logItem: AutoTaskLog?) {
        ThreadUtils.runInBackground(InsertLogTask(logItem))
        BroadcastSender.sendEmptyAction("com.free2017.broadcast.autotasklog.refresh")
    }

    /**
     * Accepted types are 0, 1, 2, 3 and 5; any other value, such as 4, is rejected in
     * handleIntent.
     */
    private fun isValidBillType(type: Int): Boolean {
        var isNormal = (type == 0 || type == 1
                || type == 2 || type == 3)
        return isNormal || type == 5

    }

    /**
     * Type 5 uses the category list of type 0; every other type maps to itself.
     */
    private fun toCategoryType(billType: Int): Int {
        return if (billType == 5) 0 else billType
    }


    private fun isCategoryBillType(type: Int): Boolean {
        return (type == 0 || type == 1
                || type == 5)
    }


    /**
     * The exit animation matches the mode: picker mode uses the panel's finish animation,
     * otherwise there is none. This also covers the delayed finish calls from the snackbars.
     */
    override fun finish() {
        super.finish()
        if (categoryMode) {
            overridePendingTransition(0, R.anim.anim_category_panel_finish)
        } else {
            overridePendingTransition(0, 0)
        }
    }


}

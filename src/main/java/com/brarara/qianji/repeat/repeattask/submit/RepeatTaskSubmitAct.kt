/*
 * Edits a recurring bill task and sends it to the server. parseInitData takes the task from the
 * intent or creates an empty one, onCreate wires every row through bindListeners, and for an
 * existing task loadTaskDetails resolves the book, category and accounts from local stores before
 * refreshViews paints all fields. Most pickers write straight into task.data and then call the
 * matching refresh method. The amount and fee are the exception: they live in totalMoney and fee
 * until validateAndFillTask folds them into the task. Submit and delete each run a request, update
 * the local store on success, broadcast refresh actions and close the screen.
 */
package com.brarara.qianji.repeat.repeattask.submit

import android.content.DialogInterface
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewStub
import android.widget.TextView
import android.widget.TimePicker
import androidx.core.widget.NestedScrollView
import app.device.vendor.DateUtils
import app.device.vendor.FunctionUtils
import app.log.Logger
import app.device.vendor.ToastUtils
import app.ui.dialog.CollectionUtils
import app.ui.dialog.DialogHelper
import app.ui.dialog.ViewAnimUtils
import app.net.RequestListener
import com.google.gson.Gson
import com.brarara.arc.http.response.SingleResponse
import com.brarara.qianji.R
import com.brarara.qianji.app.account.AccountManager
import com.brarara.qianji.app.theme.ThemeColors
import com.brarara.qianji.asset.submit.mvp.AssetChooseListener
import com.brarara.qianji.asset.submit.mvp.ChooseAssetFragment
import com.brarara.qianji.bill.add.image.AddBillImagePresenter
import com.brarara.qianji.bill.add.image.BillImageView
import com.brarara.qianji.bill.add.image.ImagePresenter
import com.brarara.qianji.book.choose.BookChooseAdapter
import com.brarara.qianji.book.choose.BookChooseDialog
import com.brarara.qianji.broadcast.BroadcastSender
import com.brarara.qianji.categoryselect.CategorySelectFragment
import com.brarara.qianji.categoryselect.NumberInputDialog
import com.brarara.qianji.categoryselect.TextInputDialog
import com.brarara.qianji.data.model.AssetAccount
import com.brarara.qianji.data.model.Bill
import com.brarara.qianji.data.model.Book
import com.brarara.qianji.data.model.Category
import com.brarara.qianji.data.model.RepeatEnd
import com.brarara.qianji.data.model.RepeatTask
import com.brarara.qianji.data.model.RepeatTaskData
import com.brarara.qianji.api.repeattask.RepeatTaskApi
import com.brarara.qianji.api.repeattask.RepeatTaskDetail
import com.brarara.qianji.repeat.preview.RepeatCalculator
import com.brarara.qianji.repeat.picker.RepeatPicker
import com.brarara.qianji.db.dao.AssetAccountManager
import com.brarara.qianji.data.bill.BillRepository
import com.brarara.qianji.data.bill.BookCache
import com.brarara.qianji.data.bill.CategoryManager
import com.brarara.qianji.data.bill.RepeatTaskManager
import com.brarara.qianji.config.UserSwitch
import com.brarara.qianji.ui.base.view.ProgressButton
import com.brarara.qianji.ui.base.view.image.OverlayImageView
import com.brarara.qianji.ui.base.BaseActivity2
import com.brarara.qianji.ui.sheet.ActionSheet
import com.brarara.qianji.ui.sheet.ActionSheetListener
import com.brarara.qianji.ui.view.choosedate.ChooseDateView
import com.gartedor.free2017.view.sheet.BaseSheetFragment
import java.util.Calendar
import java.util.Random

/**
 * Keeps the task being edited plus UI-side state: the chosen book and account objects, the typed
 * amount and fee, and the lazily created image panel.
 */
class RepeatTaskSubmitAct : BaseActivity2() {

    /**
     * Every method dereferences this with !!, so parseInitData or onRestoreInstanceState must have
     * set it before any refresh or click handler runs.
     */
    private var task: RepeatTask? = null
    /**
     * task.data stores only ids; these three fields hold the matching objects so labels and the
     * preview can use names and amounts.
     */
    private var selectedBook: Book? = null
    private var selectedFrom: AssetAccount? = null
    private var selectedTarget: AssetAccount? = null
    /**
     * Stays null until the image row is first opened; while null, validateAndFillTask leaves
     * task.data.images untouched.
     */
    private var addImagePanel: BillImageView? = null
    /**
     * The amount as typed, including the fee for transfer types; it reaches task.data.money only
     * when validateAndFillTask runs.
     */
    private var totalMoney = 0.0
    /**
     * The money and fee dialogs keep this at or below totalMoney; the money dialog resets it to 0
     * when a new total no longer exceeds it.
     */
    private var fee = 0.0
    private lateinit var btnPreview: ProgressButton
    private lateinit var previewEye: View

    /**
     * With three images the title reads as the bill_image string followed by "(3)"; an empty or
     * null list shows the bare string.
     */
    private fun refreshImageTitle() {
        val textView = fview(R.id.add_bill_image_title) as TextView
        val images = task!!.data.images
        if (CollectionUtils.notEmpty(images)) {
            textView.setText(getString(R.string.bill_image) + "(" + images!!.size + ")")
        } else {
            textView.setText(R.string.bill_image)
        }
    }

    /**
     * Colours the amount by task type, then redraws both asset labels because they embed the
     * amount.
     */
    private fun refreshMoney() {
        val findView = fview(R.id.add_bill_money_value) as TextView
        ViewAnimUtils.showMoney(findView, totalMoney)
        findView.setTextColor(Bill.getMoneyColorByType(this, task!!.type))
        refreshFromAsset()
        refreshTargetAsset()
    }

    private fun refreshRemark() {
        val remark = task!!.data.remark
        (fview(R.id.submit_task_remark) as TextView).text = remark
    }

    /**
     * RepeatCalculator turns the stored repeat config into the display text.
     */
    private fun refreshRepeatConfig() {
        val repeatConfig = task!!.data.repeat
        (fview(R.id.add_bill_repeat_value) as TextView).text =
            RepeatCalculator.INSTANCE.buildRepeatTaskConfigStr(repeatConfig)
    }

    /**
     * The start date is stored already formatted by DateUtils.formatDate, so it is shown as is.
     */
    private fun refreshStartDate() {
        val startDate = task!!.data.startDate
        (fview(R.id.submit_task_start) as TextView).text = startDate
    }
    /**
     * An empty time shows 12:00, which matches the default the time picker opens with.
     */
    private fun refreshTime() {
        val time = task!!.data.time
        val textView = fview(R.id.add_time) as TextView
        if (TextUtils.isEmpty(time)) {
            textView.text = "12:00"
            return
        }
        // Expects a colon-separated hour and minute, as the time picker writes them; each part is
        // parsed to an int and passed through formatTwoDigits.
        time!!.split(":").let {
            textView.text = FunctionUtils.formatTwoDigits(it[0].toInt()) + ":" + FunctionUtils.formatTwoDigits(it[1].toInt())
        }

    }
    /**
     * Shows nothing when no account is chosen and only the name when the amount is zero. Otherwise
     * the name gets a signed amount: type 1 shows '+' in the income colour, and every other type
     * shows '-' in the spend colour. For example, "Cash" with 50.0 and type 0 gives "Cash(-50.0)".
     */
    private fun refreshFromAsset() {
        val findView = fview(R.id.add_bill_from_asset_value) as TextView
        if (selectedFrom == null) {
            findView.text = ""
        } else if (totalMoney == 0.0) {
            findView.text = selectedFrom!!.name
        } else {
            findView.text = buildAssetLabel(
                selectedFrom!!.name, totalMoney,
                task!!.type != 1
            )
        }
    }

    /**
     * The target shows the net amount only for transfer types, always with '+'. For example, a
     * total of 100.0 with a fee of 5.0 gives "Card(+95.0)". A net of zero or a non-transfer type
     * shows the name alone.
     */
    private fun refreshTargetAsset() {
        val findView = fview(R.id.add_bill_target_asset_value) as TextView
        if (selectedTarget == null) {
            findView.text = ""
            return
        }
        val realMoney = totalMoney - fee
        val name = selectedTarget!!.name
        if (realMoney == 0.0 || !Bill.isAllTransfer(task!!.type)) {
            findView.text = name
        } else {
            findView.text = buildAssetLabel(name, realMoney, false)
        }
    }

    /**
     * Posted with a delay after the image panel opens, so the scroll runs after the new content
     * has had a chance to lay out.
     */
    private class ScrollToBottomTask(private val view: NestedScrollView) : Runnable {
        override fun run() {
            view.smoothScrollTo(0, view.height)
        }
    }

    private fun submitIfValid() {
        if (validateAndFillTask()) {
            submitTask()
        }
    }

    /**
     * A null book clears the label but keeps the previous selectedBook and bookId. When
     * loadTaskDetails finds no book, selectedBook therefore stays null and validation later asks
     * for one.
     */
    private fun setBook(book: Book?) {
        val tvBook = fview(R.id.add_bill_book) as TextView
        if (book == null) {
            tvBook.text = null
            return
        }
        selectedBook = book
        task!!.data.bookId = selectedBook!!.bookId
        tvBook.text = book.name
    }

    /**
     * A cleared account is stored as -1, which validation treats as unset because it checks for
     * ids <= 0.
     */
    private fun setTargetAsset(account: AssetAccount?) {
        selectedTarget = account
        task!!.data.targetAssetId = if (account?.id != null) account.id else -1L
        refreshTargetAsset()
    }
    
    /**
     * For types that need a category, the type changes only after a category is picked. Closing
     * the sheet without a choice leaves the old type and category. Other types are set at once and
     * their category is cleared.
     */
    private fun chooseCategoryOrSetType(type: Int) {
        if (isCategoryRequired(type)) {
            // selectedBook is non-null here because the type sheet refuses to open without a book.
            // Type 5 asks the picker for categories of type 0.
            CategorySelectFragment(
                selectedBook!!.bookId, null,
                null, false,
                if (type == 5) 0 else type,
                object : CategorySelectFragment.CategorySelectCompanion.OnCategoryChosenListener {
                    override fun onChooseCategory(
                        sheet: CategorySelectFragment,
                        category: Category
                    ) {
                        sheet.dismiss()
                        task!!.type = type
                        updateTypeViews(type, category)
                    }
                }).show(supportFragmentManager, "repeat_task_category_choose_sheet")
        } else {
            task!!.type = type
            updateTypeViews(type, null)
        }
    }
    
    /**
     * Changing the type of an existing task first asks for confirmation. A new task, or re-picking
     * the current type, goes straight on.
     */
    private fun changeType(type: Int) {
        if (isEditingTask() && task!!.type != type) {
            showDialog(DialogHelper.buildSimpleAlertDialog(this,
                R.string.reset_type_tips, R.string.reset_type_message,
                DialogInterface.OnClickListener { _, _ ->
                    chooseCategoryOrSetType(type)
                }))
        } else {
            chooseCategoryOrSetType(type)
        }
    }
    
    /**
     * Shared by preview and submit. The checks run in a fixed order and the first failure shows a
     * toast and returns false. The money is written before the asset checks, so a failure on an
     * account still leaves task.data.money updated.
     */
    private fun validateAndFillTask(): Boolean {
        if (task!!.data.repeat == null) {
            ToastUtils.getInstance().showInfo(R.string.repeat_task_empty_error)
            return false
        }
        if (TextUtils.isEmpty(task!!.data.startDate)) {
            ToastUtils.getInstance().showInfo(R.string.repeat_task_start_date_empty_error)
            return false
        }
        if (selectedBook == null) {
            ToastUtils.getInstance().showWarning(R.string.add_book_empty)
            return false
        }
        val taskType = task!!.type
        if (isCategoryRequired(taskType) && task!!.data.cateId <= 0) {
            ToastUtils.getInstance().showWarning(R.string.add_category_empty)
            return false
        }
        // The default totalMoney of 0.0 fails here, so an amount must always be entered.
        if (totalMoney <= 0) {
            ToastUtils.getInstance().showWarning(R.string.add_money_empty)
            return false
        }
        // For transfer types the task stores the net amount, not the typed total. For example, a
        // total of 100.0 with a fee of 5.0 is saved as 95.0. Restore and first load add the fee
        // back, so both sides must keep this same rule.
        task!!.data.money = if (Bill.isAllTransfer(taskType)) totalMoney - fee else totalMoney
        // Transfer types need both accounts. The from-account is checked only for these types, so
        // other types may be saved without any account.
        if (Bill.isAllTransfer(taskType)) {
            if (task!!.data.fromAssetId <= 0) {
                ToastUtils.getInstance().showWarning(R.string.add_asset_empty)
                return false
            }
            if (task!!.data.targetAssetId <= 0) {
                ToastUtils.getInstance().showWarning(R.string.add_target_asset_empty)
                return false
            }
            // The fee is written to the task only for transfer types; other types store no fee,
            // so reopening the task does not add one back to the amount.
            if (fee >= 0) {
                task!!.data.fee = fee
            }
        } else {
            // Clearing the fee keeps a fee from an earlier transfer type from being added back to
            // the amount when the task is reopened.
            task!!.data.fee = 0.0
        }
        // Images come from the panel only if it was ever created; otherwise the list already in
        // the task is kept.
        if (addImagePanel != null) {
            task!!.data.images = addImagePanel!!.imageUrls
        }
        return true
    }

    /**
     * The type sheet offers codes 0, 1, 5, 2 and 3, so only 2 and 3 skip the category.
     */
    private fun isCategoryRequired(type: Int): Boolean {
        return type == 0 || type == 5 || type == 1
    }

    /**
     * Also assigns previewEye and btnPreview, so this must run before anything touches those
     * lateinit fields.
     */
    private fun bindListeners() {
        // The picker starts from the current config, and only the positive button replaces it.
        fview<View>(R.id.add_bill_repeat, View.OnClickListener {
            val dlgView = LayoutInflater.from(this).inflate(R.layout.panel_repeat_picker, null)
            val repeatPicker = RepeatPicker(dlgView, task!!.data.repeat)
            showDialog(
                DialogHelper.buildBaseDialog(this)
                    .setTitle(null as CharSequence?)
                    .setPositiveButton(R.string.i_know, DialogInterface.OnClickListener OnClickListener@{ _, _ ->
                        val repeatConfig = repeatPicker.repeatConfig
                        task!!.data.repeat = repeatConfig
                        refreshRepeatConfig()
                    })
                    .setNegativeButton(R.string.str_cancel, null)
                    .setView(dlgView)
                    .create()
            )
        })

        // The start date can range from today up to 50 years ahead. The quick-choose option is
        // turned off.
        fview<View>(R.id.add_start_date, View.OnClickListener {
            val dateView =
                LayoutInflater.from(this).inflate(R.layout.layout_begin_repeat_view, null)
            val cdv = dateView as ChooseDateView
            val cal = Calendar.getInstance()
            cdv.setMinDate(cal.timeInMillis)
            // Moves the same calendar forward, so if the current year is 2030 the maximum year
            // becomes 2080.
            cal.set(Calendar.YEAR, cal.get(Calendar.YEAR) + 50)
            cdv.setMaxDate(cal.timeInMillis)
            cdv.setEnableQuickChoose(false)
            showDialog(
                DialogHelper.buildBaseDialog(this)
                    .setTitle(R.string.add_bill_time_tips)
                    .setPositiveButton(R.string.i_know, DialogInterface.OnClickListener { _, _ ->
                        val calendar = Calendar.getInstance()
                        calendar[Calendar.YEAR] = cdv.year
                        calendar[Calendar.MONTH] = cdv.month
                        calendar[Calendar.DAY_OF_MONTH] = cdv.dayOfMonth
                        task!!.data.startDate = DateUtils.formatDate(calendar)
                        refreshStartDate()
                    })
                    .setNegativeButton(R.string.str_cancel, null)
                    .setView(dateView)
                    .create()
            )
        })

        // The end options map as follows: forever stores a null end, a date stores RepeatEnd(date,
        // -1), and a count stores RepeatEnd(null, times).
        fview<View>(R.id.add_end, View.OnClickListener {
            val titles = arrayListOf(
                R.string.repeat_end_forever,
                R.string.repeat_end_time,
                R.string.repeat_end_times
            )
            ActionSheet(
                null, titles, null, null,
                object : ActionSheetListener {
                    override fun onItemClick(
                        sheet: BaseSheetFragment,
                        view: View,
                        title: CharSequence?,
                        position: Int
                    ) {
                        sheet.dismiss()
                        when (position) {
                            0 -> {
                                task!!.data.end = null
                                refreshEndView()
                            }
                            1 -> {
                                val dateView =
                                    LayoutInflater.from(thisActivity()).inflate(R.layout.layout_begin_repeat_view, null)
                                val cdv = dateView as ChooseDateView
                                val cal = Calendar.getInstance()
                                cdv.setMinDate(cal.timeInMillis)
                                cal.set(Calendar.YEAR, cal.get(Calendar.YEAR) + 50)
                                cdv.setMaxDate(cal.timeInMillis)
                                cdv.setEnableQuickChoose(false)
                                showDialog(
                                    DialogHelper.buildBaseDialog(
                                        thisActivity()
                                    )
                                        .setTitle(R.string.repeat_end_time)
                                        .setPositiveButton(R.string.i_know, DialogInterface.OnClickListener { _, _ ->
                                            val calendar = Calendar.getInstance()
                                            calendar[Calendar.YEAR] = cdv.year
                                            calendar[Calendar.MONTH] = cdv.month
                                            calendar[Calendar.DAY_OF_MONTH] = cdv.dayOfMonth
                                            // When the end is by date, the count slot holds -1.
                                            task!!.data.end = RepeatEnd(DateUtils.formatDate(calendar), -1)
                                            refreshEndView()
                                        })
                                        .setNegativeButton(R.string.str_cancel, null)
                                        .setView(dateView)
                                        .create()
                                )
                            }
                            2 -> {
                                TextInputDialog(
                                    getString(R.string.repeat_end_times),
                                    null, null,
                                    object : TextInputDialog.Listener {
                                        override fun onInput(
                                            sheet: TextInputDialog,
                                            `val`: String
                                        ) {
                                            // Input that is not a number throws, and the exception
                                            // is caught and printed. Zero or negative counts
                                            // return early. In both cases the existing end is left
                                            // as it was.
                                            try {
                                                val times = `val`.toInt()
                                                if (times <= 0) {
                                                    return
                                                }
                                                task!!.data.end = RepeatEnd(null, times)
                                                refreshEndView()
                                            } catch (e: Throwable) {
                                                e.printStackTrace()
                                            }
                                        }

                                        override fun onDismiss() {}
                                    },
                                    null,
                                    1
                                ).show(supportFragmentManager, "repeat_task_input_end_count")
                            }
                        }
                    }
                }, null
            ).show(
                supportFragmentManager,
                "repeat_task_choose_type"
            )
        })

        // Picking a different book clears the category, because categories are looked up per book.
        fview<View>(R.id.add_book, View.OnClickListener {
            BookChooseDialog(false, -1, false, object :
                BookChooseAdapter.ChooseCallback {
                override fun onChoose(book: Book) {
                    // The comparison uses Book equality and must run before setBook, which
                    // overwrites selectedBook.
                    val modified = book != selectedBook
                    setBook(book)
                    if (modified) {
                        updateTypeViews(task!!.type, null) // 切换账本后需要重置分类
                    }
                }
            }).show(supportFragmentManager, "repeat_task_book_choose_sheet")
        })

        // A book is required first because the category picker opened by a type change needs the
        // book id.
        fview<View>(R.id.add_bill_type, View.OnClickListener {
            if (selectedBook == null) {
                ToastUtils.getInstance().showWarning(R.string.add_book_empty)
            } else {
                val titles = arrayListOf(
                    R.string.common_in,
                    R.string.common_out,
                    R.string.trans,
                    R.string.common_lendin,
                    R.string.common_lendout
                )
                ActionSheet(
                    null, titles, null, null,
                    object : ActionSheetListener {
                        override fun onItemClick(
                            sheet: BaseSheetFragment,
                            view: View,
                            title: CharSequence?,
                            position: Int
                        ) {
                            // The sheet order maps to type codes: income to 0, expense to 1,
                            // transfer to 5, lend-in to 2 and lend-out to 3.
                            val type = when (position) {
                                1 -> 1
                                2 -> 5
                                3 -> 2
                                4 -> 3
                                else -> 0
                            }
                            sheet.dismiss()
                            changeType(type)
                        }
                    }, null
                ).show(
                    supportFragmentManager,
                    "repeat_task_choose_type"
                )
            }
        })
        // The account chooser gets setConfigs(false) for transfer types and setConfigs(true) for
        // every other type.
        fview<View>(R.id.add_bill_from_asset, View.OnClickListener {
            val fragment = ChooseAssetFragment()
            if (Bill.isAllTransfer(task!!.type)) {
                fragment.setConfigs(false)
            } else {
                fragment.setConfigs(true)
            }
            fragment.setOnChooseAssetListener(object : AssetChooseListener {
                override fun onChooseAsset(
                    sheet: BaseSheetFragment,
                    asset: AssetAccount?
                ) {
                    sheet.dismiss()
                    setFromAsset(asset)

                    // 如果设置成了一样的账户 反正设置为空
                    if (asset != null && selectedTarget != null && selectedTarget!!.id == asset.id) {
                        setTargetAsset(null)
                    }
                }
            })
            fragment.show(
                supportFragmentManager,
                "repeat_task_choose_from"
            )
        })
        // Same flow as the from-account row. Picking the account already used as the source clears
        // the source.
        fview<View>(R.id.add_bill_target_asset, View.OnClickListener {
            val fragment = ChooseAssetFragment()
            if (Bill.isAllTransfer(task!!.type)) {
                fragment.setConfigs(false)
            } else {
                fragment.setConfigs(true)
            }
            fragment.setOnChooseAssetListener(object : AssetChooseListener {
                override fun onChooseAsset(
                    sheet: BaseSheetFragment,
                    asset: AssetAccount?
                ) {
                    sheet.dismiss()
                    setTargetAsset(asset)

                    // 如果设置成了一样的账户 反正设置为空
                    if (selectedFrom != null && selectedFrom!!.id == asset!!.id) {
                        setFromAsset(null)
                    }
                }
            })
            fragment.show(
                supportFragmentManager,
                "repeat_task_choose_target"
            )
        })

        // For example, with a fee of 5.0 and a new total of 5.0, the fee is reset to 0.0.
        // refreshFee then redraws the asset labels that refreshMoney drew with the old fee.
        fview<View>(R.id.add_bill_money, View.OnClickListener {
            NumberInputDialog(getString(R.string.add_money),
                listener = object : NumberInputDialog.Listener {
                    override fun onInput(sheet: NumberInputDialog, num: Double) {
                        totalMoney = num
                        refreshMoney()
                        if (fee >= totalMoney) {
                            fee = 0.0
                            refreshFee()
                        }
                    }

                    override fun onDismiss() {}
                }).show(
                supportFragmentManager,
                "repeat_task_input_money"
            )
        })
        // A fee equal to the total is accepted. For example, a total of 100 with a fee of 100
        // gives a net of 0, so the target label shows only the name.
        fview<View>(R.id.add_bill_fee, View.OnClickListener {
            NumberInputDialog(getString(R.string.add_money),
                listener = object : NumberInputDialog.Listener {
                    override fun onInput(sheet: NumberInputDialog, num: Double) {
                        if (num > totalMoney) {
                            ToastUtils.getInstance().showWarning(R.string.transaction_fee_cant_greater_money_amount_tips)
                        } else {
                            fee = num
                            refreshFee()
                        }
                    }

                    override fun onDismiss() {}
                }).show(
                supportFragmentManager,
                "repeat_task_input_fee"
            )
        })

        // The picker opens on the stored time or 12:00. On confirm it writes the two-digit hour
        // and minute back as "HH:MM".
        val viewTime = fview<View>(R.id.add_bill_time, View.OnClickListener {
            val dateView = LayoutInflater.from(this).inflate(R.layout.layout_time_picker, null)
            val picker = dateView as TimePicker
            picker.setIs24HourView(true) // 保证用24小时制
            var currentHour = 12
            var currentMinute = 0
            if (!TextUtils.isEmpty(task!!.data.time)) {
                val time = task!!.data.time!!
                time.split(":").also {
                    currentHour = it[0].toInt()
                    currentMinute = it[1].toInt()
                }
            }

            // From API 23 (M) the hour and minute properties are used; older versions use
            // currentHour and currentMinute.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                picker.hour = currentHour
                picker.minute = currentMinute
            } else {
                picker.currentHour = currentHour
                picker.currentMinute = currentMinute
            }
            val dlgBuilder = DialogHelper.buildBaseDialog(this).setView(picker)
            dlgBuilder.setPositiveButton(R.string.i_know, DialogInterface.OnClickListener { _, _ ->
                val hour =
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) picker.hour else picker.currentHour
                val minute =
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) picker.minute else picker.currentMinute
                task!!.data.time = FunctionUtils.formatTwoDigits(hour) + ":" + FunctionUtils.formatTwoDigits(minute)
                refreshTime()
            }).setNegativeButton(R.string.str_cancel, DialogInterface.OnClickListener { _, _ -> })
            showDialog(dlgBuilder.create())
        })
        // This only hides the row when the switch is off; a time already in the task data is kept
        // and submitted.
        viewTime.visibility = if (UserSwitch.isBillTimeOpend()) View.VISIBLE else View.GONE

        fview<View>(R.id.add_image_title, View.OnClickListener {
            if (addImagePanel != null && addImagePanel!!.isShowing) {
                toggleImagePanel(false)
            } else {
                toggleImagePanel(true)
            }
        })
        // The dialog is pre-filled with the current remark, and the input replaces the remark as
        // typed.
        fview<View>(R.id.add_btn_remark, View.OnClickListener {
            TextInputDialog(getString(R.string.add_remark),
                null, null, object : TextInputDialog.Listener {
                    override fun onInput(sheet: TextInputDialog, `val`: String) {
                        task!!.data.remark = `val`
                        refreshRemark()
                    }

                    override fun onDismiss() {}
                }, task!!.data.remark).show(
                supportFragmentManager,
                "repeat_task_input_remark"
            )
        })
        previewEye = fview(R.id.submit_repeat_preview_eye)
        // Validation also writes the money, fee and images into the task. After a progress spin of
        // 0 to 999 ms, RepeatCalculator builds preview bills from the task and the selected
        // accounts, and they are shown in a sheet.
        btnPreview = fview(R.id.btn_preview, View.OnClickListener { clicked ->
            if (validateAndFillTask()) {
                ViewAnimUtils.hideView(previewEye)
                btnPreview.startProgress()
                clicked.postDelayed({
                    ViewAnimUtils.showView(previewEye)
                    btnPreview.stopProgress()

                    val bills = RepeatCalculator.INSTANCE.buildPreviewBills(task!!, selectedFrom, selectedTarget)
                    val fragment = BillListFragment(bills)
                    fragment.show(supportFragmentManager, "repeat_task_preview")
                }, Random().nextInt(1000).toLong())
            }
        }) as ProgressButton

        // Submission goes through the same validation as the preview.
        fview<View>(R.id.btn_done, View.OnClickListener { submitIfValid() })
    }

    /**
     * Rebuilds the UI-side objects from the ids stored in the task, for both opening an existing
     * task and restoring state. updateTypeViews writes cateId and category back into task.data and
     * ends with refreshMoney.
     */
    private fun loadTaskDetails() {
        val taskData = task!!.data

        val modifiedBook = BookCache().findById(
            AccountManager.getInstance().loginUserID,
            taskData.bookId
        )
        setBook(modifiedBook)

        val taskType = task!!.type
        if (isCategoryRequired(taskType)) {
            // A category carried in the parcel is reused; otherwise it is looked up by cateId.
            if (taskData.category == null) {
                taskData.category = CategoryManager().findById(taskData.cateId)
            }
            updateTypeViews(taskType, taskData.category)
        } else {
            updateTypeViews(taskType, null)
        }

        // Ids of 0 or below skip the lookup, so the selected account stays null and its label
        // empty.
        if (taskData.fromAssetId > 0) {
            val from = AssetAccountManager().findById(taskData.fromAssetId)
            setFromAsset(from)
        }
        if (taskData.targetAssetId > 0) {
            val target = AssetAccountManager().findById(taskData.targetAssetId)
            setTargetAsset(target)
        }
    }

    /**
     * A task counts as existing when it carries a taskId; only then are the delete menu and the
     * type-change confirmation used.
     */
    private fun isEditingTask(): Boolean {
        return task?.taskId != null
    }

    /**
     * The whole task is serialised with Gson and sent with the logged-in user id. On success,
     * onExecuteRequest stores the returned task and any bills locally. onFinish broadcasts refresh
     * actions, closes the dialog and finishes the screen. onError only closes the dialog, so the
     * screen stays open for another try.
     */
    private fun submitTask() {
        val json = Gson().toJson(task)
        if (Logger.isEnabled()) {
            Logger.d("SubmitRepeatTask", "最终提交的数据是 $json")
        }

        showDialog(DialogHelper.buildSimpleProgressDialog(this))
        this.runRequest(RepeatTaskApi().submit(
            AccountManager.getInstance().loginUserID,
            json,
            object : RequestListener<RepeatTaskDetail>() {
                override fun onError(code: Int, msg: String?) {
                    super.onError(code, msg)
                    clearDialog()
                }

                override fun onExecuteRequest(detail: RepeatTaskDetail?) {
                    super.onExecuteRequest(detail)
                    if (detail != null && detail.isSuccess) {
                        RepeatTaskManager().insertOrReplace(detail.data)
                        if (CollectionUtils.notEmpty(detail.bills)) {
                            BillRepository().saveList(detail.bills, false)
                        }
                    }
                }

                override fun onFinish(data: RepeatTaskDetail?) {
                    super.onFinish(data)
                    BroadcastSender.sendEmptyAction("repeat_task.refresh_local")
                    if (CollectionUtils.notEmpty(data!!.bills)) {
                        BroadcastSender.sendEmptyAction("com.free2017.broadcast.bill.main.refreshlocal")
                    }
                    // Only tasks with a from-account trigger the asset-changed broadcast.
                    if (task!!.data.fromAssetId > 0) {
                        BroadcastSender.sendEmptyAction("com.free2017.broadcast.asset.changed")
                    }
                    clearDialog()
                    finish()
                }
            }
        ))
    }

    /**
     * The include row is visible only when the end is by date; forever and by-count both hide it.
     */
    private fun refreshEndView() {
        val end = task!!.data.end
        if (end != null && end.byDate()) {
            fview<View>(R.id.submit_task_include).visibility = View.VISIBLE
        } else {
            fview<View>(R.id.submit_task_include).visibility = View.GONE
        }

        (fview(R.id.submit_task_end) as TextView).text = RepeatCalculator.INSTANCE.getRepeatEndStr(this, end)
    }

    /**
     * Redraws the fee and both asset labels, since the target label shows the total minus the fee.
     */
    private fun refreshFee() {
        ViewAnimUtils.showMoney(fview(R.id.add_bill_fee_value) as TextView, fee)
        refreshFromAsset()
        refreshTargetAsset()
    }

    /**
     * Results are forwarded to the image panel only while it is showing; a hidden or never-created
     * panel ignores them.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        addImagePanel?.apply {
            if (isShowing) {
                onActivityResult(requestCode, resultCode, data)
            }
        }
    }

    override fun getLayout(): Int {
        return R.layout.activity_repeat_task_submit
    }

    /**
     * Listeners are bound first so previewEye and btnPreview exist. For an existing task, its
     * details are loaded before refreshViews paints the fields.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        bindListeners()

        if (isEditingTask()) {
            setTitle(R.string.repeat_task_title_modify)
            loadTaskDetails()
            inflateMenu(R.menu.menu_delete)
        } else {
            setTitle(R.string.repeat_task_title_new)
        }

        refreshViews()
    }

    /**
     * Repaints every field from the task and the amount fields. The asset labels are drawn twice,
     * once by refreshMoney and again by refreshFee.
     */
    private fun refreshViews() {
        refreshRepeatConfig()
        refreshStartDate()
        refreshEndView()
        refreshTime()
        refreshMoney()
        refreshFee()
        refreshImageTitle()
        refreshRemark()
    }

    /**
     * Deletion asks for confirmation and runs only for a task that has a taskId. The return value
     * comes from the base class.
     */
    override fun onMenuItemClick(item: MenuItem?): Boolean {
        if (item != null && item.itemId == R.id.action_delete) {
            val dialog =
                DialogHelper
                    .buildSimpleAlertDialog(this,
                        R.string.delete, R.string.repeat_task_delete_cofirm_msg,
                        DialogInterface.OnClickListener { _, _ ->
                            if (isEditingTask()) {
                                deleteTask(task!!)
                            }
                        })
            showDialog(dialog)
        }

        return super.onMenuItemClick(item)
    }

    /**
     * The task is read before super runs. The amount is rebuilt the same way as in parseInitData:
     * for example, saved money 95.0 with fee 5.0 gives a total of 100.0. Once super has run, the
     * details are reloaded and the views repainted.
     */
    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        if (savedInstanceState.containsKey("extra_task")) {
            task = savedInstanceState.getParcelable("extra_task")
            if (task != null) {
                fee = task!!.data.fee
                totalMoney = task!!.data.money + fee
            }
        }
        super.onRestoreInstanceState(savedInstanceState)
        if (task != null) {
            loadTaskDetails()
            refreshViews()
        }
    }

    /**
     * Only the task is written here; the book, the accounts and the amounts are rebuilt from it on
     * restore.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        outState.putParcelable("extra_task", task)
        super.onSaveInstanceState(outState)
    }

    /**
     * Falls back to a new task with empty data when the intent has none, so task is always set
     * afterwards and this returns true. For an existing task, the saved net amount plus the fee
     * gives back the typed total.
     */
    override fun parseInitData(): Boolean {
        if (intent.hasExtra("extra_task")) {
            task = intent.getParcelableExtra("extra_task")
        }
        if (task == null) {
            task = RepeatTask()
            task!!.data = RepeatTaskData()
        } else {
            fee = task!!.data.fee
            totalMoney = task!!.data.money + fee
        }
        return task != null
    }

    /**
     * Mirrors setTargetAsset: a null account stores -1 so validation sees the source as unset.
     */
    private fun setFromAsset(account: AssetAccount?) {
        selectedFrom = account
        task!!.data.fromAssetId = if (account?.id != null) account.id else -1L
        refreshFromAsset()
    }

    /**
     * Only the sign and amount are coloured; the name and the parentheses keep the default colour.
     * The amount is appended through Double's string form, so 50.0 shows as "50.0".
     */
    private fun buildAssetLabel(name: String, amount: Double?, isOut: Boolean): CharSequence {
        val label = SpannableStringBuilder(name)
        label.append("(")
        val start: Int = label.length
        label.append((if (isOut) '-' else '+').toString() + amount)
        val end: Int = label.length
        label.append(")")
        label.setSpan(
            ForegroundColorSpan(
                if (isOut) ThemeColors.getSpendColor() else ThemeColors.getIncomeColor()
            ),
            start,
            end,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        return label
    }

    /**
     * Switches the asset rows and labels by type. Transfer types show the target and fee rows;
     * types 0, 5 and 1 hide them. It then stores the category, or -1 and null, in task.data, so
     * passing null always clears the category. A category shows its icon with the label
     * "type-name". Without one, category types show a blank label and others show the type name.
     * The method ends with refreshMoney because the type sets the amount colour and sign.
     */
    private fun updateTypeViews(type: Int, category: Category?) {
        val labelFrom = fview(R.id.add_bill_asset_from_label) as TextView
        val labelTo = fview(R.id.add_bill_asset_to_label) as TextView
        val remark = fview<View>(R.id.add_bill_asset_remark)
        if (Bill.isAllTransfer(type)) {
            ViewAnimUtils.showView(fview(R.id.add_bill_target_asset))
            ViewAnimUtils.showView(fview(R.id.add_bill_fee))
            labelFrom.setText(if (type == 2) R.string.add_asset_to_label else R.string.add_asset_from_label)
            labelTo.setText(R.string.asset_logo)
            ViewAnimUtils.showView(remark)
        } else if (type == 0 || type == 5) {
            ViewAnimUtils.goneView(fview(R.id.add_bill_target_asset))
            ViewAnimUtils.goneView(fview(R.id.add_bill_fee))
            labelFrom.setText(R.string.add_asset_label)
            labelTo.setText(R.string.add_asset)
            ViewAnimUtils.goneView(remark)
        } else if (type == 1) {
            ViewAnimUtils.goneView(fview(R.id.add_bill_target_asset))
            ViewAnimUtils.goneView(fview(R.id.add_bill_fee))
            labelFrom.setText(R.string.add_asset_label)
            labelTo.setText(R.string.add_category)
            ViewAnimUtils.goneView(remark)
        }

        task!!.data.cateId = if (category != null) category.id else -1L
        task!!.data.category = category
        val imageView = fview(R.id.add_bill_type_icon) as OverlayImageView
        val textView = fview(R.id.add_bill_type_label) as TextView

        if (category != null) {
            imageView.setOverlayColor(
                ThemeColors.getThemeColor(
                    this,
                    R.attr.colorAccent
                )
            )
            ViewAnimUtils.showView(imageView)
            com.bumptech.glide.Glide.with(this).load(category.icon).dontAnimate().diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL).circleCrop()
                .into(imageView)
            textView.text = (Bill.getTypeString(type) + "-" + category.name)
        } else {
            ViewAnimUtils.goneView(imageView)
            // This reads task.type rather than the type argument; every caller has already set
            // task.type to the argument by this point.
            if (isCategoryRequired(task!!.type)) {
                textView.text = null
            } else {
                textView.text =
                    if (type ==
                        3) getString(R.string.common_lendout) else Bill.getTypeString(type)
            }
        }
        refreshMoney()
    }

    /**
     * The ViewStub is inflated only once, on first show, and the presenter is seeded with the
     * task's current images. When the panel hides, its listener updates the title with the panel's
     * image count. Showing the panel scrolls the page after 100 ms.
     */
    private fun toggleImagePanel(show: Boolean) {
        if (show) {
            if (addImagePanel == null) {
                val inflatedView =
                    (fview(R.id.stub_import) as ViewStub).inflate()
                addImagePanel = BillImageView()
                val addPresenter: ImagePresenter =
                    AddBillImagePresenter(
                        addImagePanel!!
                    )
                addPresenter.init(task!!.data.images)
                addImagePanel!!.init(supportFragmentManager, -1, addPresenter, inflatedView, object : BillImageView.ImageListener {
                        override fun onVisibleChanged(visible: Boolean) {
                            val textView = fview(R.id.add_bill_image_title) as TextView
                            if (visible) {
                                textView.setText(R.string.bill_image)
                            } else {
                                val imageUrls = addImagePanel!!.imageUrls
                                if (CollectionUtils.notEmpty(imageUrls)) {
                                    textView.text = getString(R.string.bill_image) + '(' + imageUrls!!.size + ')'
                                } else {
                                    textView.setText(R.string.bill_image)
                                }
                            }
                        }

                        override fun onImageListChanged() {
                        }
                    })
            }
            addImagePanel!!.refreshVisible(true)
            val scrollView = fview(R.id.add_bill_scrollview) as NestedScrollView
            scrollView.postDelayed(ScrollToBottomTask(scrollView), 100)
        } else {
            if (addImagePanel != null) {
                addImagePanel!!.refreshVisible(false)
            }
        }
    }

    /**
     * The task is removed locally only when the server reports success. onFinish still broadcasts
     * the removal with the taskId and finishes the screen. onError only closes the progress
     * dialog.
     */
    private fun deleteTask(repeatTask: RepeatTask) {
        showDialog(DialogHelper.buildSimpleProgressDialog(this))
        runRequest(
            RepeatTaskApi().delete(
                AccountManager.getInstance().loginUserID,
                repeatTask.taskId!!,
                object : RequestListener<SingleResponse>() {
                    override fun onError(code: Int, msg: String?) {
                        super.onError(code, msg)
                        clearDialog()
                    }

                    override fun onExecuteRequest(model: SingleResponse?) {
                        super.onExecuteRequest(model)
                        if (model != null && model.isSuccess) {
                            RepeatTaskManager().delete(repeatTask)
                        }
                    }

                    override fun onFinish(data: SingleResponse?) {
                        super.onFinish(data)
                        BroadcastSender.sendValueAction("repeat_task.refresh_remove", repeatTask.taskId)
                        clearDialog()
                        finish()
                    }
                })
        )
    }
}

/*
 * Lets the user set one group of field changes (book, category, remark, tags, flag, time) and
 * apply it to many bills at once. Bills arrive as an intent extra from start(). Reimbursement
 * packs are expanded on an IO thread into the bills they contain, and the final count goes into
 * the title. Each nullable field means "leave unchanged" while null: a tap sets it through a
 * picker, a long press clears it, and every change is followed by its refresh method. Submitting
 * runs checks, asks for confirmation and sends one modify request. Only after the server reports
 * success are the same changes written to the local database and broadcast.
 */
package com.brarara.qianji.ui.bill.batch

import com.brarara.qianji.app.account.AccountManager
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.InputType
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import androidx.annotation.StringRes
import com.brarara.qianji.ui.base.BaseActivity
import bookpicker.BookPicker
import bookpicker.BookPickerDialog
import com.brarara.qianji.book.manager.BookManager
import com.brarara.qianji.broadcast.BroadcastSender
import app.net.callback.ResultCallback as Callback
import category.CategoryChooseSheet
import com.google.android.flexbox.FlexboxLayout
import com.brarara.qianji.R
import com.brarara.qianji.data.db.dbhelper.BillDbHelper
import com.brarara.qianji.data.model.Bill
import com.brarara.qianji.data.model.Book
import com.brarara.qianji.data.model.Category
import com.brarara.qianji.data.model.Tag
import com.brarara.qianji.bill.http.BillApi
import config.BillImageConfig
import kk.DateDialogs
import app.ui.dialog.ViewAnimUtils
import app.ui.dialog.DialogHelper
import flag.BillFlagDialog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.net.RequestListener
import org.json.JSONArray
import org.json.JSONObject
import com.brarara.arc.http.response.ValueResponse
import tagpicker.TagPickerDialog
import tagview.TagViewHelper
import app.device.vendor.DateUtils
import utils.DialogUtils
import app.device.vendor.ToastUtils
import app.ui.dialog.ViewUtils
import java.util.ArrayList
import java.util.Calendar
import java.util.HashSet

class BillBatchModifyActivity : BaseActivity() {
    private var debtAmount: Double? = null
    /**
     * Pending batch values, where null means each bill keeps its own value. hasAnyChange,
     * submitModifyRequest and applyChangesToBills all test these same fields against null, so a
     * new field must be handled in all three.
     */
    private var book: Book? = null
    private var category: Category? = null
    private var remark: String? = null
    private var tagList: ArrayList<Tag>? = null
    private var flag: Int? = null
    private var time: Calendar? = null

    /**
     * The expanded working list. loadPackBills fills it in the background, and the title, the
     * checks and both submit paths read it.
     */
    private val bills = ArrayList<Bill>()

    /**
     * Sent only after the local save succeeds, so listeners reload bills that already hold the new
     * values.
     */
    private fun notifySubmitBroadcast() {
        BroadcastSender.sendEmptyAction("com.free2017.broadcast.bill.submit")
    }

    /**
     * Each row opens its picker on tap. On long press it clears its value, and the listener
     * returns true to consume the press so no click follows.
     */
    fun bindClickListeners() {
        fview<View>(R.id.book_layout) { onSelectBookClick(it) }
                .setOnLongClickListener { onClearBookLongClick(it) }
        fview<View>(R.id.category_layout) { onCategoryClick(it) }
                .setOnLongClickListener { onClearCategoryLongClick(it) }
        fview<View>(R.id.remark_layout) { onRemarkClick(it) }
                .setOnLongClickListener { onClearRemarkLongClick(it) }
        fview<View>(R.id.tags_layout) { onTagsClick(it) }
                .setOnLongClickListener { onClearTagsLongClick(it) }
        fview<View>(R.id.time_layout) { onTimeClick(it) }
                .setOnLongClickListener { onClearTimeLongClick(it) }
        fview<View>(R.id.flag_layout) { onFlagClick(it) }
                .setOnLongClickListener { onClearFlagLongClick(it) }
    }

    private fun onSelectBookClick(view: View) {
        showBookPicker()
    }

    private fun onClearTimeLongClick(view: View): Boolean {
        time = null
        refreshTimeView()
        return true
    }


    private fun onFlagClick(view: View) {
        showFlagDialog()
    }

    private fun onClearFlagLongClick(view: View): Boolean {
        flag = null
        refreshFlagText()
        return true
    }


    /**
     * The category is cleared with the book because a category belongs to a book. Leaving it set
     * would make confirmAndSubmit reject the pair as mismatched.
     */
    private fun onClearBookLongClick(view: View): Boolean {
        book = null
        refreshBook()
        category = null
        refreshCategoryText()
        return true
    }


    private fun onCategoryClick(view: View) {
        showCategoryPicker()
    }

    private fun onClearCategoryLongClick(view: View): Boolean {
        category = null
        refreshCategoryText()
        return true
    }


    private fun onRemarkClick(view: View) {
        showRemarkInputDialog()
    }

    private fun onClearRemarkLongClick(view: View): Boolean {
        remark = null
        refreshRemarkText()
        return true
    }


    private fun onTagsClick(view: View) {
        showTagPicker()
    }

    private fun onClearTagsLongClick(view: View): Boolean {
        tagList = null
        refreshTagsView()
        return true
    }


    private fun onTimeClick(view: View) {
        showDatePicker()
    }


    /**
     * Opens with the current flag, or 0 when unset. onClosed does nothing, so dismissing without a
     * choice keeps the previous value.
     */
    fun showFlagDialog() {
        BillFlagDialog.showChooseDialog(
                this,
                flag ?: 0, false, 0,
                object : BillFlagDialog.FlagChangeListener {
                    override fun onFlagChanged(flag: Int) {
                        this@BillBatchModifyActivity.flag = flag
                        refreshFlagText()
                    }

                    override fun onClosed() {

                    }
                }
        )
    }

    fun showBookPicker() {
        BookPickerDialog(this, false, -1, false, null,
                object : BookPicker.OnBookChosenListener {
                    override fun onChoose(book: Book): Boolean {
                        // Picking a book drops any chosen category, which may belong to another
                        // book and would fail the book-id check at submit.
                        this@BillBatchModifyActivity.book = book
                        refreshBook()
                        category = null
                        refreshCategoryText()
                        return true
                    }
                }).show()
    }

    /**
     * Collects the real category type of every bill that needs a category. The sheet opens only
     * when exactly one type results. For example, two bills of one type plus one bill of another
     * give two types, and the "multi" message appears instead. Bills for which needCategory is
     * false add nothing.
     */
    fun showCategoryPicker() {
        val typeSet = HashSet<Int>()
        for (bill in bills) {
            if (Bill.needCategory(bill)) {
                typeSet.add(Bill.getRealCategoryType(bill.type))
            }
        }
        if (typeSet.isEmpty()) {
            showMessageDialog(R.string.batch_modify_category_none)
            return
        }
        if (typeSet.size > 1) {
            showMessageDialog(R.string.batch_modify_category_multi)
            return
        }
        // Without a chosen book, categories are offered from the current book.
        val targetBook = this@BillBatchModifyActivity.book
                ?: BookManager.getInstance().currentBook
        val billType = typeSet.first()
        CategoryChooseSheet(
                targetBook,
                null, null,
                false,
                billType, true, true,
                object : CategoryChooseSheet.Companion.OnChooseCategoryListener {
                    override fun onChooseCategory(
                            sheet: CategoryChooseSheet,
                            cate: Category,
                            book: Book?
                    ) {
                        // The sheet returns a book along with the category, and both are stored
                        // together. This keeps category.bookId and book.bookId consistent for the
                        // check in confirmAndSubmit.
                        sheet.dismiss()
                        this@BillBatchModifyActivity.category = cate
                        this@BillBatchModifyActivity.book = book!!
                        refreshCategoryText()
                        refreshBook()
                    }
                }).show(supportFragmentManager, "batch_category_choose_sheet")
    }

    /**
     * The title falls back to the generic batch-modify title when none is given.
     */
    fun showMessageDialog(@StringRes messageId: Int, @StringRes titleId: Int? = null) {
        DialogHelper.buildSimpleConfirmDialog(
                this,
                titleId ?: R.string.batch_modify_dialog_title,
                messageId
        ).show()
    }

    fun showRemarkInputDialog() {
        // Pre-filled with the current pending remark, so reopening the dialog edits the earlier
        // entry.
        val dialog = DialogHelper.buildSimpleInputDialog(
                this,
                getString(R.string.update),
                "",
                getString(R.string.hint_remark),
                remark, InputType.TYPE_CLASS_TEXT,
                0, 500
        ) { _, text -> onRemarkEntered(text) }
        DialogUtils.prepareDialog(dialog, null)
        showDialog(dialog)
    }

    private fun onRemarkEntered(text: CharSequence?) {
        // Trimmed. A blank entry becomes "" rather than null, so it still counts as a change and
        // is sent as an empty remark.
        remark = text.toString().trim()
        refreshRemarkText()
    }

    fun showTagPicker() {
        TagPickerDialog().show(
                this, tagList,
                object : TagPickerDialog.OnGetTagsListener {
                    override fun onGetTags(tagList: java.util.ArrayList<Tag>) {
                        this@BillBatchModifyActivity.tagList = tagList
                        refreshTagsView()
                    }
                }
        )
    }

    /**
     * Time-of-day is offered only when the bill-time setting is on. The pending time, if any, is
     * preselected.
     */
    fun showDatePicker() {
        DateDialogs.buildChooseDateDialog(
                this, supportFragmentManager,
                BillImageConfig.isBillTimeOpend(),
                { year, month, day, hour, min -> onDateSet(year, month, day, hour, min) }, time
        )
    }

    private fun onDateSet(year: Int, month: Int, day: Int, hour: Int, min: Int) {
        // Starts from the current moment, so seconds and milliseconds come from now, since only
        // year through minute are overwritten.
        time = Calendar.getInstance()
        time!!.set(Calendar.YEAR, year)
        time!!.set(Calendar.MONTH, month)
        time!!.set(Calendar.DATE, day)
        time!!.set(Calendar.HOUR_OF_DAY, hour)
        time!!.set(Calendar.MINUTE, min)
        refreshTimeView()
    }

    /**
     * Called only from ModifyCallback after the server accepts the change, mirroring
     * submitModifyRequest field by field. A category wins over a book and also supplies bookId.
     * Time is stored in whole seconds, for example 1,700,000,000,123 ms becomes 1,700,000,000. Any
     * exception is printed and swallowed, so a failed local save skips the broadcast, yet the
     * caller still shows success.
     */
    private fun applyChangesToBills() {
        try {
            for (bill in bills) {
                if (category != null) {
                    bill.category = category
                    bill.bookId = category!!.bookId
                } else if (book != null) {
                    bill.book = book
                }
                if (remark != null) {
                    bill.remark = remark
                }
                if (time != null) {
                    bill.timeInSec = time!!.timeInMillis / 1000L
                }
                if (tagList != null) {
                    bill.setTagList(tagList)
                }
                if (flag != null) {
                    bill.flag = flag!!
                }
            }
            BillDbHelper().saveList(bills, false)
            notifySubmitBroadcast()
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    /**
     * The title shows 0 bills at this point, because loading is still running.
     * loadBillsInBackground calls refreshTitle again when it finishes.
     */
    private fun initViews() {
        setTitle(R.string.batch_modify)
        refreshTitle()
        ViewUtils.setupButton(fview<View>(R.id.submit_btn) { onSubmitClick(it) })
    }

    private fun loadBillsFromIntent() {
        // A missing extra is treated like an empty list.
        val initial = intent.getParcelableArrayListExtra<Bill>(EXTRA_BILLS) ?: arrayListOf()
        if (initial.isEmpty()) {
            ToastUtils.getInstance().showToast(this, R.string.batch_modify_select_tip)
            // finish() does not stop onCreate, which still runs initViews and bindClickListeners
            // after this return.
            finish()
            return
        }
        loadBillsInBackground(initial)
    }

    private fun onSubmitClick(view: View) {
        confirmAndSubmit()
    }

    private fun refreshBook() {
        val bookTextView = fview<TextView>(R.id.book_text_view)
        bookTextView.text = book?.name
    }

    /**
     * Stops at the first bill shared by another user, shows a toast and returns false.
     */
    fun checkBills(context: Context, bills: List<Bill>): Boolean {
        for (bill in bills) {
            if (Bill.isOtherUserBill(bill)) {
                ToastUtils.getInstance().showToast(
                        context, R.string.error_bill_shared_by_other
                )
                return false
            }
            if (Bill.isAllDebtLoanBill(bill) && debtAmount !== null) {
                ToastUtils.getInstance().showToast(
                        context, R.string.batch_modify_debt_need_select_one
                )
                return false
            }
        }
        return true
    }

    override fun getLayout(): Int {
        return R.layout.activity_batch_modify
    }

    /**
     * The order of checks is: bill ownership, then at least one pending change, then, only when a
     * book was chosen, book and category consistency. The confirm dialog appears only after every
     * check passes.
     */
    private fun confirmAndSubmit() {
        if (!checkBills(this, bills)) return
        if (!hasAnyChange()) {
            ToastUtils.getInstance().showToast(this, R.string.batch_modify_no_edit_tip)
            return
        }

        val book = this.book
        if (book != null) {
            if (category != null) {
                val categoryBookId = category!!.bookId
                val bookId = book.bookId
                // A chosen book with a null bookId also fails the check, even if the category's
                // bookId is null too.
                if (bookId == null || categoryBookId != bookId) {
                    showMessageDialog(R.string.batch_modify_category_bookid_not_match, R.string.error)
                    return
                }
            }
            // When the book changes, bills that need a category must receive one from that book.
            // Otherwise they would keep categories from their old book.
            val typeSet = HashSet<Int>()
            for (bill in bills) {
                if (Bill.needCategory(bill)) {
                    typeSet.add(Bill.getRealCategoryType(bill.type))
                }
            }
            if (typeSet.isNotEmpty() && category === null) {
                showMessageDialog(R.string.batch_modify_category_need_select)
                return
            }
        }

        // Submits only on an explicit true. False or null from the dialog does nothing.
        ViewAnimUtils.buildConfirmDialog(this, null, object : Callback<Boolean> {
            override fun apply(confirmed: Boolean?) {
                if (confirmed == true) {
                    submitModifyRequest()
                }
            }
        }).show()
    }

    fun submitModifyRequest() {
        // The dialog is dismissed either by ModifyCallback or by the catch block below.
        val progressDialog = DialogHelper.buildSimpleProgressDialog(this)
        progressDialog.show()
        try {
            // Ids are sent once each, even if the same bill appears twice in the list. contains
            // makes this pass quadratic in the number of bills.
            val billIds = ArrayList<Long>()
            for (bill in bills) {
                if (!billIds.contains(bill.billid)) {
                    billIds.add(bill.billid)
                }
            }
            val data = JSONObject()
            // Only non-null fields become keys. A category id is sent alone, and bookid only when
            // no category is set, matching applyChangesToBills.
            if (category != null) {
                data.put("category", category!!.id)
            } else if (book != null) {
                data.put("bookid", book!!.bookId)
            }
            if (remark != null) {
                data.put("remark", remark)
            }
            if (time != null) {
                // Milliseconds are converted to whole seconds, the same unit applyChangesToBills
                // stores.
                data.put("time", time!!.timeInMillis / 1000L)
            }
            if (tagList != null) {
                // An empty tag list still produces an empty array, so the request clears the tags
                // rather than leaving them.
                val tagArray = JSONArray()
                for (tag in tagList!!) {
                    tagArray.put(tag.tagId)
                }
                data.put("tags", tagArray)
            }
            if (flag != null) {
                data.put("flag", flag)
            }
            // The callback keeps the activity so it can apply the changes locally and close it on
            // success.
            val callback = ModifyCallback(progressDialog, this@BillBatchModifyActivity)
            val request = BillApi().modify(
                    AccountManager.getInstance().loginUserID, billIds, data.toString(), callback
            )
            addRequest(request)
        } catch (ex: Exception) {
            progressDialog.dismiss()
            ToastUtils.getInstance().showToastText(this, ex.message ?: "批量修改失败")
        }
    }

    /**
     * Handles the server reply for submitModifyRequest and always dismisses the progress dialog.
     */
    internal class ModifyCallback(
        private val dialog: Dialog,
        private val activity: BillBatchModifyActivity
    ) : RequestListener<ValueResponse<Int>>() {
        override fun onFinish(result: ValueResponse<Int>?) {
            super.onFinish(result)
            dialog.dismiss()
            // A null or unsuccessful result only dismisses the dialog. The screen stays open with
            // no message, and nothing is saved locally.
            if (result?.isSuccess() == true) {
                activity.applyChangesToBills()

                ToastUtils.getInstance().showSuccessToast(activity, R.string.batch_modify_success)
                activity.setResult(Activity.RESULT_OK)
                activity.finish()
            }
        }

        /**
         * Shows the error text as given and leaves the pending values untouched, so the user can
         * retry.
         */
        override fun onError(code: Int, errorMsg: String) {
            dialog.dismiss()
            ToastUtils.getInstance().showToastText(activity, errorMsg)
        }

    }

    private fun refreshRemarkText() {
        fview<TextView>(R.id.remark_text_view).text = remark
    }

    /**
     * The hint shows only while tags are unset. An empty chosen list hides the hint and shows no
     * chips, yet still counts as a change.
     */
    private fun refreshTagsView() {
        if (tagList == null) {
            fview<TextView>(R.id.tips_tags_text_view).visibility = View.VISIBLE
        } else {
            fview<TextView>(R.id.tips_tags_text_view).visibility = View.GONE
        }
        val flexboxLayout = fview<FlexboxLayout>(R.id.tag_flexbox)
        TagViewHelper.showTags(flexboxLayout, tagList, R.layout.listitem_tag_batch, Tag.SIZE_NORMAL)
    }

    /**
     * An unset time shows empty text. Otherwise the date-time or date-only format is chosen by the
     * same setting the picker uses.
     */
    private fun refreshTimeView() {
        val chooseTimeBtn = fview<TextView>(R.id.choose_time_btn)
        if (time === null) {
            chooseTimeBtn.text = null
            return
        }

        if (BillImageConfig.isBillTimeOpend()) {
            chooseTimeBtn.text = DateUtils.formatDateTime(time!!)
            return
        }

        chooseTimeBtn.text = DateUtils.formatDate(time!!)

    }

    /**
     * Loading starts before the views are set up, but runs asynchronously. initViews therefore
     * draws the title before the bill count is known.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        loadBillsFromIntent()
        initViews()
        bindClickListeners()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressed()
            return true
        } else {
            return super.onOptionsItemSelected(item)
        }
    }

    /**
     * Any non-null field counts, including an empty remark or an empty tag list.
     */
    fun hasAnyChange(): Boolean {
        return book != null || category != null || remark != null ||
                tagList != null || flag != null || time != null
    }

    fun loadBillsInBackground(initialBills: ArrayList<Bill>) {
        // The load runs off the main thread, then the title updates back on the main thread unless
        // the activity is already finishing.
        CoroutineScope(Dispatchers.Main).launch {
            withContext(Dispatchers.IO) {
                loadPackBills(initialBills)
            }
            if (!isFinishing) {
                refreshTitle()
            }
        }
    }

    // Reimbursement packs are replaced by the bills they contain
    private fun loadPackBills(initialBills: ArrayList<Bill>) {
        val userId = AccountManager.getInstance().loginUserID
        val billDbHelper = BillDbHelper()

        // A bill that is a reimbursement pack with a positive importPackId is replaced by the
        // pack's bills read from the database; every other bill is kept as is. For example, a pack
        // of 3 bills plus one ordinary bill gives 4 bills.
        for (bill in initialBills) {
            if (bill.isPackBaoxiao && bill.importPackId > 0L) {
                val packBills = billDbHelper.listByPackId(userId, bill.importPackId)
                bills.addAll(packBills)
            } else {
                bills.add(bill)
            }
        }
    }

    fun refreshFlagText() {
        fview<TextView>(R.id.flag_text_view).text = BillFlagDialog.getFlagText(
                this, flag
        )
    }

    fun refreshCategoryText() {
        fview<TextView>(R.id.category_text_view).text = category?.name
    }

    fun refreshTitle() {
        // The count comes from the expanded list, so packs add their member bills to the number
        // shown.
        fview<TextView>(R.id.title_text_view).text = getString(
                R.string.batch_modify_tip, bills.size
        )
    }

    companion object {
        const val EXTRA_BILLS = "extra_bills"

        /**
         * Rejects the whole selection if any bill is shared by another user, showing a toast and
         * returning false without launching. Otherwise it copies the list into an ArrayList for
         * the parcelable extra and returns true.
         */
        fun start(context: Context, inputBills: List<Bill>): Boolean {
            var hasOtherUserBill = false
            for (bill in inputBills) {
                if (Bill.isOtherUserBill(bill)) {
                    hasOtherUserBill = true
                    break
                }
            }
            if (hasOtherUserBill) {
                ToastUtils.getInstance().showToast(
                        context, R.string.error_bill_shared_by_other
                )
                return false
            }

            val intent = Intent(context, BillBatchModifyActivity::class.java)
            intent.putParcelableArrayListExtra(EXTRA_BILLS, ArrayList(inputBills))
            context.startActivity(intent)
            return true
        }
    }
}

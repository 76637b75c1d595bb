/*
 * Screen for making one deposit into a saving plan, opened through start with the plan and
 * optionally a transaction whose date and amount prefill the form. The amount, date and note are
 * always sent. An optional bill-info section is inflated from a ViewStub on first use and adds a
 * book, outgoing and incoming accounts, tags, images and a currency conversion, but these go into
 * the request only while that section is visible. Dialog listeners such as AmountInputListener and
 * BookChooseListener write chosen values back into the public fields and call the matching refresh
 * methods. Saving checks the input, shows a progress dialog and passes the request to
 * DepositCallback, which stores the result and closes the screen.
 */
package com.brarara.qianji.savingplan.ui.deposit

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.MenuItem
import android.view.View
import android.view.ViewStub
import android.widget.EditText
import android.widget.TextView
import b.PhotoPickContract
import app.ui.dialog.ViewAnimUtils
import app.ui.dialog.DialogHelper
import com.google.android.flexbox.FlexboxLayout
import com.brarara.qianji.R
import com.brarara.qianji.bill.add.image.AddBillImagePresenter
import com.brarara.qianji.data.model.AssetAccount
import com.brarara.qianji.data.model.Book
import com.brarara.qianji.data.model.CurrencyValues
import com.brarara.qianji.data.model.Tag
import com.brarara.qianji.network.api.saving.SavingPlanApi
import com.brarara.qianji.savingplan.data.SavingPlan
import com.brarara.qianji.savingplan.data.SavingTransaction
import com.gartedor.easyandroid.ui.lineview.DrawLineLinearLayout
import com.brarara.qianji.book.manager.BookManager
import com.brarara.qianji.app.account.AccountManager
import com.brarara.qianji.categoryselect.NumberInputDialog as NumberInputSheet
import tagview.TagViewHelper
import bottomsheet.BottomSheetDialog2
import tagpicker.TagPickerDialog
import java.util.Calendar
import kk.DateDialogs
import imagepicker.ImagePicker
import me.CurrencyConvertDialog
import com.brarara.qianji.ui.base.BaseActivity
import config.BillImageConfig
import assetpicker.AssetPickerDialog
import app.ui.dialog.CollectionUtils
import app.device.vendor.DateUtils
import utils.DialogUtils
import app.device.vendor.ToastUtils
import bookpicker.BookPickerDialog

class SavingPlanDepositAct : BaseActivity() {

    companion object {
        const val EXTRA_PLAN = "extra_plan"
        const val EXTRA_TRANSACTION = "extra_transaction"

        /**
         * Puts the plan and, when given, the transaction into the intent under the keys that
         * onCreate reads back.
         */
        fun start(context: Context, savingPlan: SavingPlan, transaction: SavingTransaction?) {
            // a transaction that already has a record is not deposited again
            if (null != transaction && transaction.hasRecord()) return
            val intent = Intent(context, SavingPlanDepositAct::class.java)
            intent.putExtra(EXTRA_PLAN, savingPlan)
            if (null != transaction) {
                intent.putExtra(EXTRA_TRANSACTION, transaction)
            }
            context.startActivity(intent)
        }
    }

    /**
     * Assigned in onCreate from the intent before any click listener is wired. A missing extra
     * finishes the activity before this is set.
     */
    private lateinit var savingPlan: SavingPlan

    // replaced in onCreate with a millisecond timestamp
    private var saveTime: Long = System.currentTimeMillis() / 1000
    /**
     * Deposit amount, formatted in the plan's currency. A value of 0 means nothing has been
     * entered yet, and startSave rejects any value not above 0. A currency conversion can
     * overwrite it with its target value.
     */
    var amount = 0.0
    private lateinit var btnAddBillInfo: View
    /**
     * Starts as BookManager's current book and is sent as bookId only in bill-info mode.
     */
    var book: Book = BookManager.getInstance().currentBook
    /**
     * Incoming and outgoing accounts of the bill-info section. onAccountChosen clears the other
     * side when a pick has the same id, so the two never hold the same account.
     */
    private var inAccount: AssetAccount? = null
    private var outAccount: AssetAccount? = null
    private var imagePicker: ImagePicker? = null
    /**
     * Result of CurrencyConvertDialog. It is reset to null when the amount or an account changes,
     * so checkCurrency asks for a fresh conversion before the next save.
     */
    var currencyValues: CurrencyValues? = null

    /**
     * Tags from TagPickerDialog; only their ids go into the request, and only in bill-info mode.
     */
    private var tags: ArrayList<Tag>? = null

    /**
     * Null until the bill-info ViewStub is first inflated. Its visibility decides whether
     * startSave sends the bill fields.
     */
    private var billInfoLayout: View? = null

    override fun getLayout(): Int {
        return R.layout.a_saving_plan_deposit
    }

    override fun getMenuRes(): Int {
        return R.menu.ok_only
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val plan = intent.getParcelableExtra<SavingPlan>(EXTRA_PLAN)
        val transaction = intent.getParcelableExtra<SavingTransaction>(EXTRA_TRANSACTION)
        // Without a plan nothing can be shown or saved, so the screen reports a data error and
        // closes.
        if (null == plan) {
            ToastUtils.getInstance().showError(this, R.string.data_err)
            finish()
            return
        }
        savingPlan = plan

        // A transaction keeps its own calendar day but takes the current time of day. For example,
        // a transaction due on day D opened at 14:05:30 is saved as day D at 14:05:30. timeInSec
        // is in seconds, so it is multiplied by 1000 for Calendar.
        if (null != transaction) {
            val today = Calendar.getInstance()
            val cal = Calendar.getInstance()
            cal.timeInMillis = transaction.timeInSec * 1000
            cal.set(Calendar.HOUR_OF_DAY, today.get(Calendar.HOUR_OF_DAY))
            cal.set(Calendar.MINUTE, today.get(Calendar.MINUTE))
            cal.set(Calendar.SECOND, today.get(Calendar.SECOND))
            saveTime = cal.timeInMillis
            amount = transaction.amount
        } else {
            saveTime = System.currentTimeMillis()
        }

        findViewById<View>(R.id.layout_date).setOnClickListener { onDateClick(it) }
        findViewById<View>(R.id.layout_amount).setOnClickListener { onAmountClick(it) }

        btnAddBillInfo = findViewById(R.id.btn_add_bill)
        btnAddBillInfo.setOnClickListener { onAddBillInfoHideClick(it) }

        refreshTime()
        refreshAmount()
    }

    /**
     * Results are forwarded only while the picker exists and is shown, because the picker is
     * created lazily on the first image click.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
        imagePicker?.run {
            if (isShowing) onActivityResult(requestCode, resultCode, intent)
        }
    }

    /**
     * Permission results go to a visible picker first, then to the base class.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        imagePicker?.run {
            if (isShowing) onRequestPermissionsResult(requestCode, permissions, grantResults)
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    override fun onMenuItemClick(item: MenuItem?): Boolean {
        if (item != null && item.itemId == R.id.action_ok) {
            startSave()
            return true
        }
        return super.onMenuItemClick(item)
    }

    /**
     * Created as a property initializer so it is registered before the activity starts, as the
     * Activity Result API requires. The picked URIs are passed on to the image picker.
     */
    private val photoLauncher = registerForActivityResult(
        PhotoPickContract()
    ) { uriArr ->
        onPhotosPicked(uriArr)
    }

    /**
     * Hiding only touches an existing picker. Showing creates the picker on first use: it builds
     * the presenter, inflates the image ViewStub and wires a callback. That callback keeps the
     * image label selected while the picker is visible and, once hidden, adds the image count,
     * e.g. three images show the label followed by (3).
     */
    private fun setImagePickerVisible(visible: Boolean) {
        if (!visible) {
            imagePicker?.refreshVisible(false)
            return
        }

        val picker = imagePicker ?: ImagePicker().also {
            imagePicker = it
            val presenter = AddBillImagePresenter(it)
            presenter.init(null)

            val viewStub = findViewById<ViewStub>(R.id.viewstub_pick_image)
            // A ViewStub can be inflated only once, which is why this sits inside the creation
            // branch that runs when imagePicker is null.
            val picker = viewStub.inflate()!!
            it.init(this, photoLauncher, -1, presenter, picker, object : ImagePicker.Callback {
                override fun beforeStartCamera(): Boolean {
                    return true
                }

                override fun beforePickImage(): Boolean {
                    return true
                }

                override fun onImageListChanged() {
                }

                override fun onVisibleChanged(visible: Boolean) {
                    val txtImageLabel = findViewById<TextView>(R.id.txt_image)
                    txtImageLabel.isSelected = visible
                    if (visible) {
                        txtImageLabel.setText(R.string.bill_images)
                    } else {
                        val imgUrlList = imagePicker!!.imageUrls
                        if (CollectionUtils.isNotEmpty(imgUrlList)) {
                            txtImageLabel.text = getString(R.string.bill_images) + "(" + imgUrlList!!.size + ")"
                        } else {
                            txtImageLabel.setText(R.string.bill_images)
                        }
                    }
                }
            })
        }
        picker.refreshVisible(true)
    }

    private fun onPhotosPicked(uriArr: List<String>?) {
        imagePicker?.onPhotoPickerImage(uriArr)
    }

    /**
     * Returns false and opens the conversion dialog when no conversion exists yet and either
     * chosen account is not in the base currency. A null account, or an existing conversion,
     * passes.
     */
    private fun checkCurrency(): Boolean {
        if (currencyValues == null) {
            if (outAccount != null && !outAccount!!.isSameWithBaseCurrency) {
                openCurrencyConvert()
                return false
            }
            if (inAccount != null && !inAccount!!.isSameWithBaseCurrency) {
                openCurrencyConvert()
                return false
            }
        }
        return true
    }

    /**
     * Checks run in this order: a positive amount; then, in bill-info mode only, finished image
     * uploads, both accounts set, and a conversion when one is needed. Any failure shows a message
     * or dialog and sends nothing.
     */
    private fun startSave() {
        if (amount <= 0.0) {
            ToastUtils.getInstance().showError(this, R.string.saving_plan_deposit_amount_required)
            return
        }
        val remark = (findViewById<EditText>(R.id.edit_note)).text
        val remarkStr = remark.trim().toString()


        // Bill fields are sent only while the section is visible. Hiding it leaves the book,
        // accounts, tags and images out of the request even though they stay chosen.
        val isAllCreateMode = billInfoLayout != null && billInfoLayout!!.visibility == View.VISIBLE

        val params = HashMap<String, Any?>()
        if (isAllCreateMode) {

            if (imagePicker != null && !imagePicker!!.imagePrepared()) {
                ToastUtils.getInstance().showInfo(this, R.string.image_is_uploading)
                return
            }

            if (outAccount == null || inAccount == null) {
                ToastUtils.getInstance().showError(this, R.string.saving_plan_deposit_account_required)
                return
            }

            if (!checkCurrency()) {
                return
            }

            params["bookId"] = book.bookId
            params["outAssetId"] = outAccount!!.id
            params["inAssetId"] = inAccount!!.id
            if (currencyValues != null) {
                params["currency"] = currencyValues!!
            }

            val imgUrlList = imagePicker?.imageUrls
            if (CollectionUtils.isNotEmpty(imgUrlList)) {
                params["images"] = imgUrlList!!
            }

            if (CollectionUtils.isNotEmpty(tags)) {
                val tagsList = arrayListOf<String>()
                for (i in tags!!) {
                    tagsList.add(i.tagId)
                }
                params["tags"] = tagsList
            }
        }

        // The progress dialog is closed by DepositCallback on finish or on error. The API takes
        // the time in seconds, so saveTime / 1000 turns 90,500 ms into 90 s.
        showDialog(DialogHelper.buildSimpleProgressDialog(this))
        request(
            SavingPlanApi().deposit(
                AccountManager.getInstance().loginUserID,
                savingPlan.planId,
                amount,
                remarkStr,
                saveTime / 1000,
                params,
                DepositCallback(savingPlan.planId, this)
            )
        )
    }

    /**
     * Opens the date dialog at the current saveTime and passes BillImageConfig's bill-time flag,
     * which refreshTime also uses to choose between date-time and date-only display.
     */
    private fun onDateClick(view: View) {
        val cal = Calendar.getInstance()
        cal.timeInMillis = saveTime
        DateDialogs.buildChooseDateDialog(
            this,
            supportFragmentManager,
            BillImageConfig.isBillTimeOpend(),
            { year, month, day, hour, min -> onDatePicked(year, month, day, hour, min) },
            cal,
            null,
            null,
            null
        )
    }

    /**
     * Builds the time on a fresh Calendar, so seconds and milliseconds come from the moment of
     * picking. month is stored straight into Calendar.MONTH, which counts from 0.
     */
    private fun onDatePicked(
        year: Int,
        month: Int,
        day: Int,
        hour: Int,
        minute: Int
    ) {
        val cal = Calendar.getInstance()
        cal.set(Calendar.YEAR, year)
        cal.set(Calendar.MONTH, month)
        cal.set(Calendar.DAY_OF_MONTH, day)
        cal.set(Calendar.HOUR_OF_DAY, hour)
        cal.set(Calendar.MINUTE, minute)
        saveTime = cal.timeInMillis
        refreshTime()
    }

    /**
     * Prefills the number sheet with the current amount; AmountInputListener writes the new value
     * back.
     */
    private fun onAmountClick(view: View) {
        val title = getString(R.string.input_amount)
        val listener = AmountInputListener(this)
        NumberInputSheet(
            title,
            null,
            ViewAnimUtils.formatNumber(this.amount),
            listener
        ).show(supportFragmentManager, "input_money_amount_sheet")
    }

    private fun refreshTime() {
        val dateTxt = findViewById<TextView>(R.id.txt_date)
        if (BillImageConfig.isBillTimeOpend()) {
            dateTxt.text = DateUtils.formatDateTime(saveTime)
        } else {
            dateTxt.text = DateUtils.formatDate(saveTime)
        }
    }

    /**
     * Zero or less shows an empty field instead of a formatted 0.
     */
    fun refreshAmount() {
        val amountText = findViewById<TextView>(R.id.txt_amount)
        if (amount > 0) {
            amountText.text = ViewAnimUtils.formatMoneyWithCurrencySymbol(amount, savingPlan.currency)
        } else {
            amountText.text = null
        }
    }

    /**
     * Swaps the add button for the bill-info section; onHideBillInfoClick swaps them back.
     */
    private fun onAddBillInfoHideClick(view: View) {
        btnAddBillInfo.visibility = View.GONE
        showBillInfo()
    }

    /**
     * The first call inflates the section and wires its click listeners, and later calls only make
     * it visible again, so listeners are set once. The tag row is shown when tags are enabled or
     * tags were already chosen.
     */
    fun showBillInfo() {
        if (billInfoLayout == null) {
            val subInfoViewStub = findViewById<ViewStub>(R.id.viewstub_subinfo)
            billInfoLayout = subInfoViewStub.inflate()

            findViewById<View>(R.id.btn_this_help).setOnClickListener { onHelpClick(it) }
            findViewById<View>(R.id.btn_this_hide).setOnClickListener { onHideBillInfoClick(it) }
            findViewById<View>(R.id.layout_book).setOnClickListener { onBookClick(it) }
            findViewById<View>(R.id.layout_in_account).setOnClickListener {
                onInAccountClick(it)
            }
            findViewById<View>(R.id.layout_out_account).setOnClickListener {
                onOutAccountClick(it)
            }

            val tagLayout = findViewById<View>(R.id.layout_tags)
            tagLayout.visibility = if (BillImageConfig.isTagEnabled() || CollectionUtils.isNotEmpty(tags)) View.VISIBLE else View.GONE
            tagLayout.setOnClickListener { onTagsClick(it) }

            val imgLayout = findViewById<DrawLineLinearLayout>(R.id.layout_image)
            imgLayout.setOnClickListener { onImageClick(it) }
            imgLayout.setBackgroundResource(R.drawable.selector_item_bg)
            imgLayout.setDrawLine(false, false, false, false)
        } else {
            billInfoLayout!!.visibility = View.VISIBLE
        }
        refreshBook()
    }

    internal fun refreshBook() {
        (findViewById<TextView>(R.id.txt_book)).text = book.name
    }

    private fun onTagsClick(view: View) {
        showTagPicker()
    }

    /**
     * Passes the current tags as the preselection and replaces the whole list with the dialog's
     * result.
     */
    private fun showTagPicker() {
        TagPickerDialog().show(this, tags, object : TagPickerDialog.Callback {
            override fun onGetTags(tagList: ArrayList<Tag>) {
                this@SavingPlanDepositAct.tags = tagList
                refreshTags()
            }
        })
    }

    private fun refreshTags() {
        val flexBoxLayout = findViewById<FlexboxLayout>(R.id.layout_fbx)
        TagViewHelper.showTags(flexBoxLayout, this@SavingPlanDepositAct.tags, R.layout.listitem_tag_small, Tag.SIZE_NORMAL)
    }

    /**
     * Toggles the picker and hides the keyboard when opening it.
     */
    private fun onImageClick(view: View) {
        if (imagePicker != null && imagePicker!!.isShowing) {
            setImagePickerVisible(false)
        } else {
            setImagePickerVisible(true)
            DialogUtils.hideKeyboard(this)
        }
    }

    private fun onHelpClick(view: View) {
        DialogHelper.buildSimpleConfirmDialog(thisActivity(), R.string.tips, R.string.saving_plan_deposit_help).show()
    }

    private fun onHideBillInfoClick(view: View) {
        billInfoLayout?.visibility = View.GONE
        btnAddBillInfo.visibility = View.VISIBLE
    }

    /**
     * Passes the current book's id as the picker's selected list; a null id becomes 0.
     */
    private fun onBookClick(view: View) {
        val currentBookId = book.bookId ?: 0L
        val bookIdList = arrayListOf(currentBookId)
        BookPickerDialog(
            this,
            false,
            -1,
            false,
            bookIdList,
            BookChooseListener(this)
        ).show()
    }

    private fun onInAccountClick(view: View) {
        pickAccount(true)
    }

    private fun onOutAccountClick(view: View) {
        pickAccount(false)
    }

    /**
     * isOutAccount tells onAccountChosen which side the picked account fills, since both rows use
     * the same asset dialog.
     */
    fun pickAccount(isOutAccount: Boolean) {
        val dialog = AssetPickerDialog(this)
        dialog.setOnChooseAssetListener { sheet, assetAccount ->
            onAccountChosen(isOutAccount, sheet, assetAccount)
        }
        dialog.show()
    }

    /**
     * Accepts only accounts in the plan's currency and shows a mismatch tip otherwise.
     * onAccountChosen applies this check to the incoming account only.
     */
    fun checkAccountCurrency(account: AssetAccount): Boolean {
        if (!TextUtils.equals(savingPlan.currency, account.currency)) {
            DialogHelper.buildSimpleConfirmDialog(this, R.string.tips, R.string.saving_plan_deposit_currency_mismatch).show()
            return false
        }
        return true
    }

    /**
     * The sheet is dismissed first, so a null pick just closes it. A successful pick clears the
     * conversion, because its source or target currency may have changed. A rejected incoming
     * account returns early and keeps the previous accounts and conversion.
     */
    private fun onAccountChosen(isOutAccount: Boolean, sheet: BottomSheetDialog2, asset: AssetAccount?) {
        sheet.dismiss()
        if (null == asset) {
            return
        }

        if (isOutAccount) {
            outAccount = asset

            // Picking the account already on the other side clears that side.
            if (outAccount!!.id == inAccount?.id) {
                inAccount = null
            }

            if (outAccount != null
                && TextUtils.equals(
                    outAccount!!.currency,
                    currencyValues?.srcSymbol
                )
            ) {
                currencyValues = null
            }
        } else {

            if (!checkAccountCurrency(asset)) {
                return
            }

            inAccount = asset
            if (outAccount?.id == inAccount?.id) {
                outAccount = null
            }
        }
        currencyValues = null

        refreshAccounts()
    }

    /**
     * When multiple currencies are enabled, each name is followed by its currency sign, e.g. an
     * account named Cash with sign ¥ shows Cash(¥). An unset account clears its text.
     */
    fun refreshAccounts() {
        val showCurrencyFlag = BillImageConfig.enableMultipleCurrency()

        (findViewById<TextView>(R.id.txt_in_account)).text = if (outAccount != null) {
            if (showCurrencyFlag) {
                outAccount!!.name + "(" + ViewAnimUtils.getMoneySign(outAccount!!.currency) + ")"
            } else {
                outAccount!!.getName()
            }
        } else null

        (findViewById<TextView>(R.id.txt_out_account)).text = if (inAccount != null) {
            if (showCurrencyFlag) {
                inAccount!!.name + "(" + ViewAnimUtils.getMoneySign(inAccount!!.currency) + ")"
            } else {
                inAccount!!.name
            }
        } else null
    }

    /**
     * Prefills a conversion from the outgoing account's currency to the incoming one, with the
     * current amount as the target value and the base currency from BillImageConfig. Both accounts
     * must be set; startSave checks this before checkCurrency runs.
     */
    fun openCurrencyConvert() {
        val convert = CurrencyValues()
        convert.srcSymbol = outAccount!!.currency
        convert.targetSymbol = inAccount!!.currency
        convert.targetValue = amount
        convert.baseSymbol = BillImageConfig.getBaseCurrency()
        CurrencyConvertDialog(
            thisActivity(),
            2,
            convert,
            outAccount,
            object : CurrencyConvertDialog.Callback {
                // When the conversion returns a different target value, the amount follows it so
                // the deposit and the conversion agree. A null result leaves currencyValues null,
                // so the next save opens the dialog again.
                override fun onGetConvert(data: CurrencyValues?) {
                    currencyValues = data
                    if (currencyValues != null && amount != currencyValues!!.targetValue) {
                        amount = currencyValues!!.targetValue
                        refreshAmount()
                    }
                }
            },
            false
        ).show()
    }
}

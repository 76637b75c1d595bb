/*
 * Runs the bill BaoXiao screen. It lists bills filtered by BaoXiao status, book and search
 * keyword, and lets the user select bills to submit or undo a BaoXiao with an amount, asset
 * account, date, currency conversion, remark, images and tags. Data flows one way: refreshList
 * asks BxPresenterImpl for bills, and onGetList loads them into the BillGroups that the adapter
 * also reads. Selection changes from the adapter call updateBottomBar, which shows either the
 * cancel panel or the submit panel. Form fields such as inputMoney, currencyExtra, billCalendar,
 * remark and tags are stored here until a successful submit resets them.
 */
package com.brarara.qianji.bill.baoxiao

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.MenuItem
import android.view.View
import android.view.ViewStub
import android.widget.CheckBox
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ui.dialog.DialogHelper
import app.ui.dialog.ViewAnimUtils
import com.google.android.flexbox.FlexboxLayout
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup
import com.brarara.qianji.R
import com.brarara.qianji.bill.add.image.AddBillImagePresenter
import com.brarara.qianji.data.model.AssetAccount
import com.brarara.qianji.data.model.Bill
import com.brarara.qianji.data.model.Book
import com.brarara.qianji.data.model.CurrencyExtra
import com.brarara.qianji.data.model.CurrencyValues
import com.brarara.qianji.data.model.Tag
import com.brarara.qianji.filter.filters.BookFilter
import com.brarara.qianji.filter.filters.KeywordFilter
import com.brarara.qianji.ui.base.view.ProgressButton
import com.gartedor.easyandroid.ui.lineview.DrawLineLinearLayout
import com.brarara.qianji.book.manager.BookManager
import b.PhotoPickContract
import com.brarara.qianji.app.account.AccountManager
import com.brarara.qianji.categoryselect.NumberInputDialog as NumberInputSheet
import com.brarara.qianji.categoryselect.TextInputDialog as TextInputSheet
import tagview.TagViewHelper
import tagpicker.TagPickerDialog
import kk.DateDialogs
import app.base.receiver.BaseActionReceiver
import imagepicker.ImagePicker
import me.CurrencyConvertDialog
import nd.BaoxiaoType
import nd.BaoXiaoView as BaoxiaoView
import nd.SearchInfo
import oe.BillGroups
import oe.GroupItem
import com.brarara.qianji.ui.base.BaseActivity2
import config.BillImageConfig
import com.brarara.qianji.bill.detail.BillDetailDialog as BillInfoDialog
import yb.AssetChooseDialog as AssetPickerSheet
import app.ui.dialog.ArithUtils
import app.ui.dialog.CollectionUtils
import app.device.vendor.DateUtils
import utils.DialogUtils
import app.device.vendor.ToastUtils
import app.device.vendor.DimenUtils as ViewDimens
import bookpicker.BookPicker
import bookpicker.BookPickerDialog
import zh.BaoxiaoAdapter
import com.brarara.qianji.ui.bill.adapter.BillAdapterListener
import app.ui.dialog.ViewUtils
import java.util.Calendar
import java.util.HashSet

/**
 * Acts as the BaoxiaoView for BxPresenterImpl, which is built in initViews and reports results
 * through the on... callbacks below.
 */
class BaoxiaoManageAct : BaseActivity2(), BaoxiaoView {

    lateinit var rv: RecyclerView

    /**
     * Current status filter. It is sent to the adapter and to every presenter refresh, and setType
     * ignores a value equal to the current one.
     */
    private var type: BaoxiaoType = BaoxiaoType.NOT
    private lateinit var adapter: BaoxiaoAdapter
    /**
     * This same BillGroups instance is passed to the adapter in initRecyclerView, so onGetList
     * only swaps its contents and then notifies the adapter.
     */
    private val groupedBills = BillGroups(null, -1L)

    private lateinit var headerLayout: DrawLineLinearLayout
    private lateinit var bottomLayout: View
    private lateinit var bookFilter: BookFilter
    /**
     * Null when the search text is absent or empty. Otherwise it holds a KeywordFilter built from
     * that text and is passed on each refresh.
     */
    var keywordFilter: KeywordFilter? = null
    private lateinit var btnCollapse: Chip

    /**
     * Flipped by both the header and the collapse chip. It only changes how updateHeaderLayout
     * draws the header.
     */
    var collapsed = false
    var selectedAccount: AssetAccount? = null
    /**
     * Null means the amount is the sum of the selected bills (see getMoney). It is set by the
     * number sheet (clamped at 0) or by a currency conversion, and cleared after a successful
     * submit.
     */
    var inputMoney: Double? = null
    var includeSubCategory = true
    /**
     * Null means "now". It is created lazily by showDatePicker or setBillTime and cleared after a
     * successful submit.
     */
    var billCalendar: Calendar? = null
    /**
     * Holds the result of the currency conversion dialog. checkCurrency requires it when a
     * non-base currency is involved. It is dropped whenever the amount or the account currency no
     * longer fits it.
     */
    var currencyExtra: CurrencyExtra? = null

    private lateinit var presenter: BxPresenterImpl

    private var remark: String? = null
    var tags: List<Tag>? = null

    var imagePicker: ImagePicker? = null
    var upgradeView: View? = null
    var upgradeButton: ProgressButton? = null

    /**
     * registerForActivityResult must run before the activity is started, so the launcher is made
     * at construction and handed to ImagePicker later; picked URIs are forwarded to the picker if
     * it exists.
     */
    private val imagePickerLauncher = registerForActivityResult(PhotoPickContract()) { uris ->
        imagePicker?.onPhotoPickerImage(uris)
    }

    init {
        groupedBills.setCollapseParam(true, true, true)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initViews()
    }

    /**
     * The presenter is registered before needUpgradeV2 is asked. When an upgrade is needed,
     * initContent is skipped, so bookFilter, adapter, headerLayout and bottomLayout stay
     * uninitialized until onUpgradeV2 calls initContent.
     */
    private fun initViews() {
        presenter = BxPresenterImpl(this)
        registerPresenter(presenter)
        if (presenter.needUpgradeV2()) {
            showUpgradeView()
            return
        }
        initContent()
    }

    /**
     * Runs from initViews, or from onUpgradeV2 once no upgrade is needed. It hides any upgrade
     * view and builds the filters, list and bottom bar before the first refresh.
     */
    fun initContent() {
        upgradeView?.visibility = View.GONE

        bookFilter = BookFilter()
        // The book filter starts with only the current book. The menu's book picker can replace it
        // later.
        bookFilter.add(BookManager.getInstance().currentBook.bookId)

        initChips()
        initRecyclerView()

        headerLayout = findViewById(R.id.bill_baoxiao_header_layout)
        bottomLayout = fview(R.id.bill_accept_bottom_layout)
        ViewUtils.initView(bottomLayout)
        // Refreshes the list whenever bills are deleted or submitted elsewhere, or a sync
        // finishes; onBroadcast handles these three actions.
        registerActionReceiver(
            object : BaseActionReceiver() {
                override fun handleAction(intent: Intent) {
                    onBroadcast(intent)
                }
            },
            "com.free2017.broadcast.bill.delete",
            "com.free2017.broadcast.bill.submit",
            "syncv2.sync_finished"
        )

        // Loads the list asynchronously through the presenter; results arrive in onGetList.
        refreshList()
    }

    override fun onGetList(list: List<Bill>?) {
        // Collapse state is reset before the new list goes in, then the whole adapter is notified
        // because the grouping can change completely.
        groupedBills.resetGroupCollapsed()
        groupedBills.setBillList(list)
        adapter.notifyDataSetChanged()
    }

    /**
     * The progress dialog shown by doBaoXiao is cleared whether or not the submit worked. Only on
     * success are selection, list and every form field reset.
     */
    override fun onBaoXiaoFinished(success: Boolean) {
        clearDialog()

        if (success) {
            // Clearing the selection first makes updateBottomBar hide the bottom panel before the
            // list reloads.
            clearSelection()
            refreshList()

            billCalendar = null
            inputMoney = null
            clearCurrencyExtra()
            updateDate()
            updateMoneyInfo()
            updateAssetInfo()
            setRemark(null)
            imagePicker?.clearImages()
            // Resets the images label, which onVisibleChanged may have set to include a count of
            // the images now cleared.
            fview<TextView>(R.id.bill_accept_change_images_tv).setText(R.string.change)
            tags = null
            showTags()
        }
    }

    /**
     * Ends the undo started in onUnBaoXiaoConfirm. Selection and list are reset even when the undo
     * failed.
     */
    override fun onUndoFinished(success: Boolean) {
        clearDialog()

        clearSelection()
        refreshList()
    }

    /**
     * Stops the button spinner started in onUpgradeClick, then either keeps the upgrade view or
     * builds the real content.
     */
    override fun onUpgradeV2(success: Boolean) {
        upgradeButton?.stopProgress()
        if (presenter.needUpgradeV2()) {
            showUpgradeView()
        } else {
            initContent()
        }
    }

    override fun getMenuRes(): Int {
        return R.menu.menu_baoxiao
    }

    override fun getLayout(): Int {
        return R.layout.activity_main_baoxiao_v2
    }

    override fun getType(): BaoxiaoType {
        return type
    }

    override fun getRootContext(): BaoxiaoManageAct {
        return this
    }

    override fun onMenuItemClick(item: MenuItem?): Boolean {
        // bookFilter is lateinit and is never set while only the upgrade view is shown, so the
        // picker is skipped in that state.
        if (item != null && R.id.menu_baoxiao_book == item.itemId && ::bookFilter.isInitialized) {
            BookPickerDialog(
                this,
                false,
                -1,
                true,
                arrayListOf(bookFilter.first),
                object : BookPicker.OnBookChosenListener {
                    // Picking a book that is already in the filter returns false and changes
                    // nothing. Any other book replaces the filter with that single book, reloads,
                    // and clears a selection that may belong to the old book.
                    override fun onChoose(book: Book): Boolean {
                        if (!bookFilter.contains(book.bookId)) {
                            bookFilter =
                                BookFilter.valueOf(book.bookId)
                            refreshList()
                            clearSelection()
                        } else {
                            return false
                        }
                        return true
                    }
                }
            ).show()
        }
        // Always delegates to the base class, even after opening the picker.
        return super.onMenuItemClick(item)
    }

    fun initChips() {
        val chipGroup = fview<ChipGroup>(R.id.bill_baoxiao_filter_chipgroup)
        chipGroup.visibility = View.VISIBLE
        chipGroup.setOnCheckedChangeListener { group, checkedId ->
            onFilterChecked(group, checkedId)
        }
    }

    /**
     * Any id other than the three chips is ignored, including View.NO_ID when no chip is checked,
     * so the current type stays.
     */
    private fun onFilterChecked(group: ChipGroup, checkedId: Int) {
        when (checkedId) {
            R.id.chip_baoxiao_all -> {
                setType(BaoxiaoType.ALL)
            }
            R.id.chip_baoxiao_has -> {
                setType(BaoxiaoType.HAS)
            }
            R.id.chip_baoxiao_not -> {
                setType(BaoxiaoType.NOT)
            }
        }
    }

    fun initRecyclerView() {
        rv = fview(R.id.rv)
        rv.visibility = View.VISIBLE
        rv.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        // The adapter reads groupedBills directly and gets the current type so it matches the
        // first refresh.
        adapter = BaoxiaoAdapter(groupedBills)
        adapter.setBaoxiaoParams(type)
        adapter.setOnGroupActionCallback { group ->
            onGroupAction(group)
        }
        adapter.setOnSearchCallback { info ->
            onSearchResult(info)
        }
        adapter.setInEditMode(true)
        adapter.setOnItemSelectChangedCallback {
            onSelectionChanged()
        }
        // Selection of a bill is allowed only if its userid equals the logged-in user; otherwise
        // checkLoginUser shows a toast and refuses.
        adapter.setBeforeSelectCheckCallback { bill ->
            checkBillSelectable(bill)
        }
        adapter.setOnBillAdapterListener(object : BillAdapterListener<GroupItem> {
            override fun onBillClicked(view: View?, bill: Bill?, couponID: Int) {
                // Relies on the adapter always passing a non-null bill on click.
                showBillPreview(bill!!)
            }
            override fun onBillDayClicked(view: View?, group: GroupItem?, i: Int) {}
        })
        rv.adapter = adapter
    }

    /**
     * Hides the chips and the list. A ViewStub can be inflated only once, so the inflated view and
     * its button are cached in upgradeView and upgradeButton for later calls.
     */
    fun showUpgradeView() {
        fview<ChipGroup>(R.id.bill_baoxiao_filter_chipgroup).visibility = View.GONE
        fview<View>(R.id.rv).visibility = View.GONE
        if (upgradeView == null) {
            upgradeView = fview<ViewStub>(R.id.bill_baoxiao_show_upgrade_v2).inflate()
            upgradeButton = upgradeView!!.findViewById<ProgressButton>(R.id.upgrade_btn)
            upgradeButton?.setOnClickListener(::onUpgradeClick)
        }
        upgradeView?.visibility = View.VISIBLE
    }

    private fun onUpgradeClick(view: View?) {
        upgradeButton?.startProgress()
        presenter.startUpgradeV2()
    }

    /**
     * Any other action is ignored.
     */
    fun onBroadcast(intent: Intent) {
        when (intent.action) {
            "com.free2017.broadcast.bill.delete",
            "com.free2017.broadcast.bill.submit",
            "syncv2.sync_finished" -> {
                refreshList()
            }
        }
    }

    fun showBillPreview(bill: Bill) {
        val sheet = BillInfoDialog()
        sheet.setCallback(object : BillInfoDialog.Companion.DeleteCallback() {
            override fun onDeleteClicked(sheet: BillInfoDialog, bill: Bill) {
                showDialog(
                    DialogHelper.buildSimpleAlertDialog(
                        thisActivity(),
                        R.string.tip,
                        R.string.confirm_delete_bill
                    ) { _, _ ->
                        presenter.deleteBill(bill, null)
                    })
                sheet.dismiss()
            }
        })
        sheet.show(bill, supportFragmentManager, "bill_preview")
    }

    private fun onGroupAction(group: GroupItem) {
        onGroupCollapse(group)
    }

    private fun onSearchResult(info: SearchInfo?) {
        // For example, a search value of "" or null clears the keyword filter. includeSubCategory
        // falls back to true when no SearchInfo is given.
        keywordFilter = if (info != null && info.value != null && !info.value!!.isEmpty())
            KeywordFilter(info.value) else null
        includeSubCategory = info?.includeSubCategory ?: true
        refreshList()
    }

    fun onGroupCollapse(group: GroupItem?) {
        // Collapsing changes which rows exist, so the whole adapter is refreshed and the bottom
        // bar recomputed.
        groupedBills.toggleGroupCollapse(group)
        adapter.notifyDataSetChanged()
        updateBottomBar()
    }

    private fun onSelectionChanged() {
        onBillsRefresh()
    }

    private fun checkBillSelectable(bill: Bill): Boolean {
        return checkLoginUser(bill)
    }

    fun onBillsRefresh() {
        updateBottomBar()
    }

    /**
     * Chooses the bottom panel from the current selection. With nothing selected, the bar is
     * hidden only if it is visible, so the hide animation is not replayed. With a selection, a
     * positive reimbursed sum shows the cancel panel and zero shows the submit panel.
     */
    fun updateBottomBar() {
        if (adapter.selectedBills.isEmpty()) {
            if (bottomLayout.visibility == View.VISIBLE) {
                ViewAnimUtils.hideViewToBottom(bottomLayout)
            }
        } else {
            ViewAnimUtils.showViewFromBottomFast(bottomLayout)

            val selectLayout = findViewById<View>(R.id.bill_baoxiao_select_layout)
            val editLayout = findViewById<View>(R.id.bill_baoxiao_edit_layout)
            val baoxiaoEdMoneySum = getBaoxiaoedMoneySum()
            // For example, selecting bills with reimbursed amounts 30 and 0 gives a sum of 30.
            // That shows the cancel layout labelled with the cancel text plus "(30)" in
            // base-currency format.
            if (baoxiaoEdMoneySum > 0.0) {
                // The swap and the done-button listener are applied only when the edit layout is
                // not already showing. Pressing done hides it, so a later selection change
                // switches back to it.
                if (editLayout.visibility != View.VISIBLE) {
                    editLayout.visibility = View.VISIBLE
                    selectLayout.visibility = View.GONE

                    bottomLayout.findViewById<View>(R.id.bill_baoxiao_select_done_btn)
                        .setOnClickListener { view ->
                            onSelectModeClick(editLayout, selectLayout)
                        }
                }
                headerLayout.setDrawLine(false, false, false, false)

                bottomLayout.findViewById<View>(R.id.bill_baoxiao_select_cancel_btn)
                    .setOnClickListener {
                        onCancelSelectClick(it)
                    }
                val textView =
                    bottomLayout.findViewById<TextView>(R.id.bill_baoxiao_select_baoxiaoed_textview)
                textView.text = (getString(R.string.cancel_baoxiao) + "(" +
                        ViewAnimUtils.formatMoneyInBase(baoxiaoEdMoneySum) + ")")
            } else {
                editLayout.visibility = View.GONE
                selectLayout.visibility = View.VISIBLE
                updateBottomViews()
            }

            // The checkbox is checked only when every bill in the groups is selected. For example,
            // 5 bills with 5 selected is checked, and 5 with 4 selected is not.
            fview<CheckBox>(R.id.bill_baoxiao_select_all_btn, ::onSelectAllClick).run {
                val count = groupedBills.countOfBills()
                isChecked = count == adapter.selectedBills.size
            }

            // btnCollapse is first assigned here. The clicks that reach updateHeaderLayout are
            // wired in this same branch, so it is set before that method reads it.
            btnCollapse = fview(R.id.bill_baoxiao_collapse_btn, ::onCollapseClick)

            headerLayout.setOnClickListener(::onHeaderClick)

            // The tag row is made visible and clickable only when tags are enabled; otherwise it
            // keeps its layout state.
            findViewById<View>(R.id.bill_baoxiao_tag_layout).run {
                if (BillImageConfig.isTagEnabled()) {
                    visibility = View.VISIBLE
                    setOnClickListener(::onTagClick)
                }
            }

            val imageLayout =
                fview<DrawLineLinearLayout>(R.id.bill_baoxiao_image_layout, ::onImageClick)
            imageLayout.setBackgroundResource(R.drawable.selector_btn_selectable_color)
            imageLayout.setDrawLine(false, false, false, false)

            fview<View>(R.id.bill_baoxiao_remark_layout, ::onRemarkClick)
        }
    }

    private fun onTagClick(view: View?) {
        showTagPicker()
    }

    private fun onImageClick(view: View?) {
        // Acts as a toggle: a showing picker is hidden, otherwise it is shown (created on first
        // use) and the keyboard is closed.
        if (imagePicker?.isShowing() == true) {
            setImageVisible(false)
        } else {
            setImageVisible(true)
            DialogUtils.hideKeyboard(thisActivity())
        }
    }

    private fun onRemarkClick(view: View?) {
        // Opens prefilled with the current remark. The entered text returns through
        // RemarkInputListener to setRemark.
        TextInputSheet(
            getString(R.string.remark),
            null, null,
            RemarkInputListener(this),
            remark
        ).show(supportFragmentManager, "baoxiao_input_remark")
    }

    /**
     * Matches the header to collapsed: the collapse chip's icon and description, whether the
     * draw-edge section shows, and whether the header has bottom padding.
     */
    fun updateHeaderLayout() {
        val drawEdge = fview<View>(R.id.bill_baoxiao_drawedge_layout)
        val pad = ViewDimens.getDimen(R.dimen.pad)
        if (collapsed) {
            ViewAnimUtils.goneView(drawEdge)
            btnCollapse.contentDescription = getString(R.string.expand)
            btnCollapse.setChipIconResource(R.drawable.ic_open)
            headerLayout.setPadding(pad, 0, pad, pad)
        } else {
            btnCollapse.contentDescription = getString(R.string.collapse)
            btnCollapse.setChipIconResource(R.drawable.ic_closed)
            ViewAnimUtils.showView(drawEdge)
            headerLayout.setPadding(pad, 0, pad, 0)
        }
    }

    /**
     * Builds the submit panel. The asset row appears only when assets are enabled. The money, date
     * and submit rows get their listeners and current values each time this runs.
     */
    fun updateBottomViews() {
        headerLayout.setDrawLine(false, false, false, true)
        val assetLayout = bottomLayout.findViewById<View>(R.id.bill_baoxiao_asset_layout)
        if (BillImageConfig.isAssetOpened()) {
            assetLayout.visibility = View.VISIBLE
            updateAssetInfo()
            assetLayout.setOnClickListener(::onAssetClick)
        } else {
            assetLayout.visibility = View.GONE
        }

        val moneyLayout = bottomLayout.findViewById<View>(R.id.bill_baoxiao_money_layout)
        moneyLayout.setOnClickListener(::onMoneyClick)
        updateMoneyInfo()

        val dateLayout = bottomLayout.findViewById<View>(R.id.bill_baoxiao_date_layout)
        dateLayout.setOnClickListener(::onDateClick)

        bottomLayout.findViewById<TextView>(R.id.bill_baoxiao_submit_btn)
            .setOnClickListener(::onBaoXiaoClick)

        updateDate()
    }

    /**
     * checkCurrency may open the conversion dialog and return false. The user must press submit
     * again once a conversion is stored.
     */
    private fun onBaoXiaoClick(view: View?) {
        if (checkCurrency()) {
            DialogHelper.buildSimpleAlertDialog(
                thisActivity(),
                R.string.bill_baoxiao,
                R.string.confirm_submit
            ) { _, _ ->
                doBaoXiao()
            }.show()
        }
    }

    /**
     * The progress dialog shown here is cleared in onBaoXiaoFinished.
     */
    fun doBaoXiao() {
        showDialog(DialogHelper.buildSimpleProgressDialog(thisActivity()))
        presenter.doBaoXiao(
            adapter.selectedBills, selectedAccount,
            getMoney(), billCalendar,
            currencyExtra, remark, imagePicker?.getImageUrls(),
            tags
        )
    }

    /**
     * For example, with selected bills summing to 120.5, this returns 120.5 until the user enters
     * 100, after which it returns 100.
     */
    fun getMoney(): Double {
        return inputMoney ?: getSelectedMoney().first
    }

    private fun onDateClick(view: View?) {
        showDatePicker()
    }

    private fun onMoneyClick(view: View?) {
        showMoneyInput()
    }

    private fun onAssetClick(view: View?) {
        // canChooseNull lets the user clear the account, which leaves selectedAccount null.
        AssetPickerSheet(this).apply {
            canChooseNull = true
            setOnChooseAssetListener { sheet, item ->
                sheet.dismiss()
                selectedAccount = item
                //different currency
                if (item != null && currencyExtra != null) {
                    if (!TextUtils.equals(item.currency, currencyExtra!!.srcSymbol)) {
                        clearCurrencyExtra()
                    }
                }
                updateAssetInfo()
            }
        }.show()
    }

    /**
     * Does nothing when assets are disabled, since the row is hidden then.
     */
    fun updateAssetInfo() {
        if (!BillImageConfig.isAssetOpened()) {
            return
        }
        bottomLayout.findViewById<TextView>(R.id.bill_baoxiao_asset_name_tv).text =
            selectedAccount?.name
        val moneyTv = bottomLayout.findViewById<TextView>(R.id.bill_baoxiao_asset_money_tv)
        // The "+" amount line appears only when both a conversion and an account exist.
        if (currencyExtra == null || selectedAccount == null) {
            moneyTv.visibility = View.GONE
        } else {
            moneyTv.visibility = View.VISIBLE
            // The amount shown is the side of the conversion whose symbol equals the account
            // currency: source value first, then target value.
            if (TextUtils.equals(currencyExtra!!.srcSymbol, selectedAccount!!.currency)) {
                moneyTv.text = "+" + ViewAnimUtils.formatMoney(
                    currencyExtra!!.srcValue,
                    null
                )
            } else if (TextUtils.equals(
                    currencyExtra!!.targetSymbol,
                    selectedAccount!!.currency
                )
            ) {
                moneyTv.text = "+" + ViewAnimUtils.formatMoney(
                    currencyExtra!!.targetValue,
                    null
                )
            }
        }
    }

    fun clearCurrencyExtra() {
        currencyExtra = null
    }

    fun updateDate() {
        val txtDate = bottomLayout.findViewById<TextView>(R.id.bill_baoxiao_date_tv)
        // With no chosen date the current time is shown without being stored, so billCalendar
        // stays null.
        val calendar = billCalendar ?: Calendar.getInstance()
        if (BillImageConfig.isBillTimeOpend()) {
            txtDate.text = DateUtils.formatDateTime(calendar.timeInMillis)
        } else {
            txtDate.text = DateUtils.formatDate(calendar)
        }
    }

    /**
     * Shows the entered amount, plus the bill sum as the "old" value, only when inputMoney differs
     * from the sum. For example, sum 200 with input 150 shows 150 and old 200; input null or 200
     * shows just 200.
     */
    fun updateMoneyInfo() {
        val selectedMoney = getSelectedMoney()
        val getMoneyTv = bottomLayout.findViewById<TextView>(R.id.bill_baoxiao_money_tv)
        val setMoneyTv = bottomLayout.findViewById<TextView>(R.id.bill_baoxiao_money_setmoney_tv)
        val sign = ViewAnimUtils.getMoneySign(selectedMoney.second)
        //from bills
        val selectMoneyText =
            ViewAnimUtils.formatMoney(selectedMoney.first, sign)
        //user set money
        if (inputMoney != null && inputMoney != selectedMoney.first) {
            getMoneyTv.visibility = View.VISIBLE
            getMoneyTv.text = ViewAnimUtils.formatMoney(inputMoney!!, sign)

            setMoneyTv.visibility = View.VISIBLE
            setMoneyTv.text = getString(R.string.money_old, selectMoneyText)
        } else {
            setMoneyTv.visibility = View.GONE
            getMoneyTv.visibility = View.VISIBLE
            getMoneyTv.text = selectMoneyText
        }
    }

    /**
     * Adds baoxiaoedMoneyV2 of each selected bill that reports hasBaoXiaoedV2; any value above 0
     * switches updateBottomBar to the cancel panel.
     */
    fun getBaoxiaoedMoneySum(): Double {
        val selectedBills = adapter.selectedBills
        var money = 0.0
        if (selectedBills != null) {
            for (b in selectedBills) {
                if (b.hasBaoXiaoedV2()) {
                    money = ArithUtils.add(money, b.baoxiaoedMoneyV2)
                }
            }
        }
        return money
    }

    /**
     * Returns the sum of positive getRealMoney(true) values and the source symbol of the first
     * selected bill that has currencyExtra. For example, amounts 50, -10 and 30 give 80, and bills
     * without currencyExtra give a null symbol.
     */
    fun getSelectedMoney(): Pair<Double, String?> {
        val selectedBills = adapter.selectedBills
        var money = 0.0
        var selectedCurrency: String? = null
        if (selectedBills != null) {
            for (b in selectedBills) {
                val realMoney = b.getRealMoney(true)
                if (b.currencyExtra != null && selectedCurrency == null) {
                    selectedCurrency = b.currencyExtra!!.srcSymbol
                }
                if (realMoney > 0) {
                    money = ArithUtils.add(money, realMoney)
                }
            }
        }
        return Pair(money, selectedCurrency)
    }

    /**
     * The progress dialog is cleared in onUndoFinished.
     */
    private fun onUnBaoXiaoConfirm(di: DialogInterface, which: Int) {
        showDialog(DialogHelper.buildSimpleProgressDialog(thisActivity()))
        presenter.unBaoXiao(adapter.selectedBills)
    }

    private fun onCollapseClick(view: View?) {
        toggleCollapsed()
    }

    private fun onHeaderClick(view: View?) {
        toggleCollapsed()
    }

    private fun onCancelSelectClick(view: View?) {
        showDeleteConfirm()
    }

    /**
     * Going back to the submit panel also rebuilds its rows and listeners through
     * updateBottomViews.
     */
    private fun onSelectModeClick(editLayout: View, selectLayout: View) {
        editLayout.visibility = View.GONE
        selectLayout.visibility = View.VISIBLE
        updateBottomViews()
    }

    /**
     * If every bill is already selected this deselects all; otherwise it selects all.
     */
    private fun onSelectAllClick(view: View?) {
        val isAllSelected = groupedBills.countOfBills() == adapter.selectedBills.size
        adapter.setSelectAll(!isAllSelected)
    }

    /**
     * Hiding before the picker exists does nothing.
     */
    private fun setImageVisible(visible: Boolean) {
        if (!visible) {
            imagePicker?.refreshVisible(false)
            return
        }

        // The image ViewStub is inflated once, on the first show, and the picker is reused after
        // that.
        if (imagePicker == null) {
            val imageContainer = fview<ViewStub>(R.id.bill_baoxiao_image_viewstub).inflate()
            imagePicker = ImagePicker()
            imagePicker!!.init(
                this, imagePickerLauncher, -1,
                AddBillImagePresenter(imagePicker!!), imageContainer, object : ImagePicker.Callback {
                    override fun beforePickImage(): Boolean {
                        return true
                    }

                    override fun beforeStartCamera(): Boolean {
                        return true
                    }

                    override fun onImageListChanged() {

                    }

                    // The label is selected while the picker shows. When hidden with images, the
                    // count is appended; for example, 3 images gives the change text followed by
                    // "(3)".
                    override fun onVisibleChanged(visible: Boolean) {
                        val tv =
                            fview<TextView>(R.id.bill_accept_change_images_tv).apply {
                                isSelected = visible
                            }
                        if (visible) {
                            tv.setText(R.string.change)
                        } else {
                            val urls = imagePicker!!.getImageUrls()
                            if (CollectionUtils.isNotEmpty(urls)) {
                                val sb = StringBuilder(getString(R.string.change))
                                    .append("(").append(urls!!.size).append(")")
                                tv.text = sb
                            } else {
                                tv.setText(R.string.change)
                            }
                        }
                    }
                })
        }
        imagePicker?.refreshVisible(true)
    }

    private fun showTags() {
        val tagsLayout = fview<FlexboxLayout?>(R.id.bill_settings_tags_layout)
        TagViewHelper.showTags(tagsLayout!!, tags, R.layout.item_image_tag, Tag.SIZE_NORMAL)
    }

    fun setRemark(s: String?) {
        remark = s
        fview<TextView>(R.id.bill_baoxiao_remark_tv).text = remark
    }

    /**
     * m goes straight into Calendar.MONTH, which is zero-based. Seconds and milliseconds keep the
     * values from when the calendar was created.
     */
    private fun setBillTime(y: Int, m: Int, d: Int, h: Int, min: Int) {
        if (billCalendar == null) {
            billCalendar = Calendar.getInstance()
        }
        billCalendar!!.set(Calendar.YEAR, y)
        billCalendar!!.set(Calendar.MONTH, m)
        billCalendar!!.set(Calendar.DAY_OF_MONTH, d)
        billCalendar!!.set(Calendar.HOUR_OF_DAY, h)
        billCalendar!!.set(Calendar.MINUTE, min)
        updateDate()
    }

    /**
     * The sheet is prefilled with the bill sum and its currency sign, not with an earlier
     * inputMoney.
     */
    fun showMoneyInput() {
        val pair = getSelectedMoney()
        NumberInputSheet(
            getString(R.string.set_baoxiao_money),
            getString(R.string.set_baoxiao_money_tip),
            ViewAnimUtils.formatMoney(pair.first, ViewAnimUtils.getMoneySign(pair.second)),
            object : NumberInputSheet.Listener {
                override fun onInput(
                    sheet: NumberInputSheet,
                    value: Double
                ) {
                    onMoneyInput(value)
                }

                override fun onDismiss() {

                }
            }
        ).show(supportFragmentManager, "input_money_sheet")
    }

    /**
     * A negative input is stored as 0.0.
     */
    fun onMoneyInput(value: Double) {
        inputMoney = value
        if (value < 0.0) {
            inputMoney = 0.0
        }
        // Any stored conversion was computed for the old amount, so it is dropped and
        // checkCurrency will ask again.
        clearCurrencyExtra()
        updateMoneyInfo()
        updateAssetInfo()
    }

    fun showDeleteConfirm() {
        showDialog(
            DialogHelper.buildSimpleAlertDialog(
                thisActivity(),
                getString(R.string.cancel_baoxiao),
                getString(R.string.confirm_cancel_baoxiao)
            ) { dialog, which ->
                onUnBaoXiaoConfirm(dialog, which)
            })
    }

    /**
     * The calendar is created first so the dialog has a starting value. The chosen values are
     * written through setBillTime.
     */
    private fun showDatePicker() {
        if (billCalendar == null) {
            billCalendar = Calendar.getInstance()
        }
        DateDialogs.buildChooseDateDialog(
            thisActivity(),
            supportFragmentManager,
            BillImageConfig.isBillTimeOpend(), { y, month, d, h, min ->
                onDateChosen(y, month, d, h, min)
            }, billCalendar!!
        )
    }

    private fun onDateChosen(y: Int, month: Int, d: Int, h: Int, min: Int) {
        setBillTime(y, month, d, h, min)
    }

    fun clearSelection() {
        adapter.setSelectAll(false)
        updateBottomBar()
    }

    /**
     * A changed type goes to the adapter, clears the selection (which may no longer match the
     * filter) and reloads.
     */
    fun setType(newType: BaoxiaoType) {
        if (type == newType) return
        type = newType
        adapter.setBaoxiaoParams(type)

        clearSelection()
        refreshList()
    }

    fun toggleCollapsed() {
        // XOR with true flips the flag.
        collapsed = collapsed xor true
        updateHeaderLayout()
    }

    /**
     * The status, book, keyword and subcategory filters are all sent on every reload.
     */
    private fun refreshList() {
        presenter.refresh(type, bookFilter, keywordFilter, includeSubCategory)
    }

    /**
     * Compares the bill's userid with the logged-in user ID and shows a toast on mismatch.
     */
    fun checkLoginUser(target: Bill): Boolean {
        val loginUser = AccountManager.getInstance().getLoginUserID()
        if (!TextUtils.equals(loginUser, target.userid)) {
            ToastUtils.getInstance().showToast(this, R.string.fail_for_not_login_user)
            return false
        }
        return true
    }

    /**
     * Decides whether submit may proceed. Mixed currencies are refused. When the bills' currency
     * or the chosen account differs from the base currency and no conversion is stored yet, it
     * opens the conversion dialog and returns false.
     */
    private fun checkCurrency(): Boolean {
        //check selected bills' currency
        val selectedBills = adapter.selectedBills
        // Bills without currencyExtra add null, which counts as a currency of its own. For
        // example, one USD bill plus one plain bill gives {USD, null} of size 2 and is refused.
        val billCurrencies = HashSet<String?>()
        var selectedBaseCurrency = true
        if (selectedBills != null) {
            for (b in selectedBills) {
                billCurrencies.add(b.currencyExtra?.srcSymbol)
            }
        }
        if (billCurrencies.size > 1) {
            DialogHelper.buildSimpleConfirmDialog(
                thisActivity(),
                R.string.bill_baoxiao,
                R.string.cannot_baoxiao_for_different_currency,
                R.string.got_it, null
            ).show()
            return false
        }

        var selectedCurrency = billCurrencies.firstOrNull()
        // A null symbol, which includes an empty selection, counts as the base currency.
        selectedBaseCurrency =
            selectedCurrency == null || TextUtils.equals(
                selectedCurrency,
                BillImageConfig.getBaseCurrency()
            )
        // An empty or null symbol becomes the base currency, so the dialog always gets a source
        // symbol.
        if (TextUtils.isEmpty(selectedCurrency)) {
            selectedCurrency = BillImageConfig.getBaseCurrency()
        }
        // Without a chosen account, the target is treated as the base currency.
        val baoxiaoBaseCurrency =
            if (selectedAccount != null) selectedAccount!!.isSameWithBaseCurrency else true
        if (!selectedBaseCurrency || !baoxiaoBaseCurrency) {
            if (currencyExtra == null) {
                val baoxiaoCurrency = BillImageConfig.getBaseCurrency()
                showCurrencyConvert(selectedCurrency!!, baoxiaoCurrency!!)
                return false
            }
        }
        return true
    }

    fun showCurrencyConvert(billCurrency: String, baoxiaoCurrency: String) {
        CurrencyConvertDialog(
            this,
            5,
            CurrencyValues().apply {
                this.srcSymbol = billCurrency
                this.srcValue = getMoney()
                this.targetSymbol = baoxiaoCurrency
                this.baseSymbol = BillImageConfig.getBaseCurrency()
            },
            selectedAccount,
            object : CurrencyConvertDialog.Callback {

                // Stores the conversion and uses its source value as the amount, so the next
                // checkCurrency passes and getMoney returns that value.
                override fun onGetConvert(values: CurrencyValues) {
                    currencyExtra = values
                    inputMoney = currencyExtra!!.srcValue
                    updateMoneyInfo()
                    updateAssetInfo()
                }
            },
            false
        ).show()
    }

    /**
     * The result is forwarded to the image picker only while it is showing.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (imagePicker?.isShowing() == true) {
            imagePicker!!.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * Opens with the current tags. The chosen list replaces them and the tag row is redrawn.
     */
    fun showTagPicker() {
        TagPickerDialog().show(this,
            tags,
            object : TagPickerDialog.Callback {
                override fun onGetTags(newTags: ArrayList<Tag>) {
                    tags = newTags
                    showTags()
                }
            })
    }
}

/*
 * Runs a three-step form that creates or edits one installment plan. Step one takes the name, a
 * credit asset and the start time; step two takes the category, images and remark; step three
 * takes the total money, the count, the current count, the fee and how remainders are split, then
 * previews and saves. Every step and listener reads and writes the one shared `installment`
 * object, so it must be set in parseArguments before any step is shown. `stepIndex` picks the
 * visible step in updateStepUi, and each step's view is inflated and wired on first show only.
 * Saving sends the object as JSON to InstallmentApi, stores the reply locally, broadcasts
 * refreshes and finishes the activity.
 */
package com.brarara.qianji.repeat.plan.preview

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.EditText
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.switchmaterial.SwitchMaterial
import com.google.android.material.textfield.TextInputLayout
import com.google.gson.Gson
import com.brarara.qianji.R
import com.brarara.qianji.api.installment.InstallmentApi
import com.brarara.qianji.api.installment.InstallmentDetail
import com.brarara.qianji.app.account.AccountManager
import com.brarara.qianji.app.theme.ThemeColors
import com.brarara.qianji.asset.submit.mvp.AssetChooseListener
import com.brarara.qianji.asset.submit.mvp.ChooseAssetFragment
import com.brarara.qianji.bill.add.image.AddBillImagePresenter
import com.brarara.qianji.bill.add.image.BillImageView
import com.brarara.qianji.book.choose.BookChooseAdapter
import com.brarara.qianji.book.choose.BookChooseDialog
import com.brarara.qianji.broadcast.BroadcastSender
import com.brarara.qianji.categoryselect.CategorySelectFragment
import com.brarara.qianji.categoryselect.NumberInputDialog
import com.brarara.qianji.categoryselect.TextInputDialog
import com.brarara.qianji.config.UserSwitch
import com.brarara.qianji.data.bill.BillRepository
import com.brarara.qianji.data.bill.CategoryManager
import com.brarara.qianji.data.bill.InstallmentManager
import com.brarara.qianji.data.model.AssetAccount
import com.brarara.qianji.data.model.Book
import com.brarara.qianji.data.model.Category
import com.brarara.qianji.data.model.Installment
import com.brarara.qianji.db.dao.AssetAccountManager
import com.brarara.qianji.ui.fragment.BaseFragment
import com.brarara.qianji.ui.base.view.image.OverlayImageView
import com.brarara.qianji.ui.view.choosedate.ChooseDateView
import com.brarara.qianji.repeat.plan.preview.ui.PreviewFragment
import com.gartedor.free2017.view.sheet.BaseSheetFragment
import app.device.vendor.DateUtils
import app.device.vendor.DimenUtils
import app.device.vendor.FunctionUtils
import app.log.Logger
import app.device.vendor.ToastUtils
import app.net.RequestListener
import app.ui.dialog.CollectionUtils
import app.ui.dialog.DialogHelper
import app.ui.dialog.ViewAnimUtils
import java.util.Calendar

/**
 * 分期填写
 */
class InstallmentEditFragment : BaseFragment() {

    /**
     * Asset chosen in step one; the chooser only accepts credit assets, but a stored assetId is
     * reloaded as-is in showStep1. Its isCredit flag decides whether step three shows the credit
     * switch.
     */
    private var assetAccount: AssetAccount? = null
    /**
     * The plan being edited. It comes from the arguments or saved state, or from
     * Installment.initNew() when neither has it. Listeners mutate it in place, and startSave
     * serializes it whole.
     */
    private var installment: Installment? = null
    /**
     * Current step, 1 to 3. Read by updateStepUi and onBackPressed; the next-step buttons raise it
     * only after their step validates.
     */
    private var stepIndex = 1

    /**
     * 第一步 填写名称/日期 等
     */
    private var mStep1View: View? = null

    /**
     * 第二步 选择分类 备注等
     */
    private var mStep2View: View? = null

    /**
     * 第三步 填写总金额/期数 等
     */
    private var mStep3View: View? = null
    /**
     * Built lazily the first time the image row is opened in step two; while null,
     * collectStep2Input leaves the stored images untouched.
     */
    private var imagePanel: BillImageView? = null

    /**
     * With a category, shows its icon loaded through Glide with a circle crop and a theme overlay
     * colour, plus its name. With none, hides the icon and clears the name.
     */
    private fun updateCategoryView() {
        val category = installment!!.data.category
        val categoryIconView = fview<OverlayImageView>(R.id.add_bill_category_icon)
        val categoryNameView = fview<TextView>(R.id.add_bill_category_name)
        if (category != null) {
            ViewAnimUtils.showView(categoryIconView)
            categoryIconView.setOverlayColor(ThemeColors.getThemeColor(context, R.attr.theme_choose_image_color))
            com.bumptech.glide.Glide.with(this).load(category.icon).dontAnimate()
                .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL).circleCrop().into(categoryIconView)
            categoryNameView.setText(category.name)
        } else {
            ViewAnimUtils.goneView(categoryIconView)
            categoryNameView.setText(null)
        }
    }

    /**
     * startTimeInSec is in seconds and is scaled to milliseconds for formatting, e.g. 90 becomes
     * 90000. Date and time are shown when the bill-time switch is on; otherwise only the date.
     */
    private fun updateStartDate() {
        if (UserSwitch.isBillTimeOpend()) {
            fview<TextView>(R.id.installment_start_date).text =
                DateUtils.formatDateTime(installment!!.startTimeInSec * 1000)
        } else {
            fview<TextView>(R.id.installment_start_date).text =
                DateUtils.formatDate(installment!!.startTimeInSec * 1000)
        }
    }

    /**
     * Appends the image count in brackets when any images are stored, e.g. three images give the
     * label followed by "(3)"; otherwise shows the bare label.
     */
    private fun updateImageTitle() {
        val imageTitleView = fview<TextView>(R.id.installment_images)
        val imgList = installment!!.data.images
        if (CollectionUtils.notEmpty(imgList)) {
            imageTitleView.text = StringBuilder().append(getString(R.string.bill_edit_images)).append('(').append(
                imgList!!.size
            )
                .append(')')
                .toString()
        } else {
            imageTitleView.setText(R.string.bill_edit_images)
        }
    }

    /**
     * Hiding only touches an existing panel. Showing builds the panel once: the ViewStub can be
     * inflated just once, which the null check guarantees. The presenter is seeded with the plan's
     * current images, then the panel is shown and the form is scrolled down.
     */
    private fun toggleImagePanel(show: Boolean) {
        if (!show) {
            imagePanel?.refreshVisible(false)
            return
        }

        if (imagePanel == null) {
            val viewStub = fview<ViewStub>(R.id.installment_panel_images)
            val panelRoot = viewStub.inflate()

            imagePanel = BillImageView()
            val presenter = AddBillImagePresenter(imagePanel)
            presenter.init(installment!!.data.images)

            imagePanel!!.init(
                childFragmentManager,
                -1, presenter, panelRoot,
                object : BillImageView.ImageListener {
                    override fun onImageListChanged() {
                    }

                    // The title is selected while the panel is open. When the panel closes, the
                    // count comes from the panel's own URL list, not from the plan, because those
                    // URLs are copied back to the plan only in collectStep2Input.
                    override fun onVisibleChanged(isShowing: Boolean) {
                        val imageTitleView = fview<TextView>(R.id.installment_images)
                        imageTitleView.isSelected = isShowing
                        if (isShowing) {
                            // 展开的时候 显示图片
                            imageTitleView.setText(R.string.bill_edit_images)
                        } else {
                            // 收起的时候显示图片数量
                            val imgList = imagePanel!!.imageUrls
                            if (CollectionUtils.notEmpty(imgList)) {
                                imageTitleView.text = StringBuilder().append(getString(R.string.bill_edit_images)).append('(').append(
                                    imgList!!.size
                                )
                                    .append(')')
                                    .toString()
                            } else {
                                imageTitleView.setText(R.string.bill_edit_images)
                            }
                        }
                    }
                })
        }

        imagePanel!!.refreshVisible(true)

        val scrollView = fview<NestedScrollView>(R.id.input_body)
        // The 100 ms delay gives the newly shown panel time to be laid out before the scroll
        // target is read.
        scrollView.postDelayed(ScrollToBottomRunnable(scrollView), 100L)
    }

    private fun updateRemark() {
        // Safe-call on data, so a null data object clears the remark text instead of throwing
        // here.
        fview<TextView>(R.id.installment_remark).text = installment!!.data?.remark
    }

    /**
     * The row shows only for a credit asset. The switch maps to inCount: checked is 1, unchecked
     * is 0. The checked state is set before this call adds its listener.
     */
    private fun updateCreditSwitch() {
        val creditSwitchRoot = fview<View>(R.id.installment_credit_switch_root)
        if ((assetAccount != null) && assetAccount!!.isCredit) {
            creditSwitchRoot.visibility = View.VISIBLE

            val creditSwitch = fview<SwitchMaterial>(R.id.installment_edit_inssub_switch)
            creditSwitch.isChecked = installment!!.inCount == 1
            creditSwitch.setOnCheckedChangeListener { _, isChecked ->
                installment!!.inCount = if (isChecked) 1 else 0
            }
        } else {
            creditSwitchRoot.visibility = View.GONE
        }
    }

    /**
     * Maps the remainder-rule code to its label; null or unknown codes show the empty string
     * resource.
     */
    private fun updateLeftTypeText() {
        val leftTypeText = when (installment!!.data!!.lefttype) {
            "rnd" -> R.string.installment_money_lefttype_rnd
            "last" -> R.string.installment_money_lefttype_last
            "rndf" -> R.string.installment_money_lefttype_rnd_front
            "first" -> R.string.installment_money_lefttype_first
            else -> R.string.empty
        }

        fview<TextView>(R.id.money_left_type).setText(leftTypeText)
    }

    /**
     * Maps the fee-type code to its label. Only "ave", "first" and "last" are known; anything else
     * shows the empty string.
     */
    private fun updateFeeTypeText() {
        val feeType = installment!!.data!!.feetype
        val feeTypeText = when (feeType) {
            "ave" -> R.string.installment_fee_avg
            "first" -> R.string.installment_fee_first
            "last" -> R.string.installment_fee_last
            else -> R.string.empty
        }
        fview<TextView>(R.id.installment_fee_type).setText(feeTypeText)
    }

    /**
     * Builds the fee hint. A zero fee shows the even-split hint with 0. For a positive fee,
     * "first" and "last" put the whole fee on one period. "ave" splits it over totalCount, using
     * the money's remainder rule. A negative fee, a null fee type or a zero count give no hint,
     * which hides the tip row.
     */
    private fun updateFeeTips() {
        val feeRealType = installment!!.data!!.feetype

        // Holds the remainder rule (lefttype), not the fee type; the even fee split below reuses
        // the rule chosen for the money.
        val feeType = installment!!.data!!.lefttype
        val feeValue = installment!!.totalFee

        var tips: String? = null
        // This branch runs before any count check, so a zero fee shows the 0 hint even when no
        // count is entered yet.
        if (feeValue == 0.0) {
            tips = getString(
                R.string.installment_fee_avg_tip,
                ViewAnimUtils.getMoneyStr(0.0)
            )
        } else if (feeValue > 0.0 && feeRealType != null) {
            if (feeRealType == "first") {
                tips = getString(
                    R.string.installment_fee_first_tip, ViewAnimUtils.getMoneyStr(
                        installment!!.totalFee
                    )
                )
            } else if (feeRealType == "last") {
                tips = getString(
                    R.string.installment_fee_last_tip, ViewAnimUtils.getMoneyStr(
                        installment!!.totalFee
                    )
                )
            } else if (feeRealType == "ave") {
                // With no count entered, the split values are not computed and the hint stays
                // empty.
                val sum = installment!!.totalCount
                if (sum > 0) {
                    val avgVal = Installment.calculateAverageValue(
                        installment!!,
                        installment!!.totalFee, feeType
                    )
                    val leftVal = Installment.calculateLeftValue(
                        installment!!,
                        installment!!.totalFee, feeType
                    )
                    // Equal average and leftover values mean the fee divides evenly, so one amount
                    // is enough. Otherwise both amounts are shown, in the order the remainder
                    // period falls.
                    if (avgVal == leftVal) {
                        tips =
                            getString(R.string.installment_fee_avg_tip, ViewAnimUtils.getMoneyStr(leftVal))
                    } else {
                        // Only the "first" rule puts the leftover amount first in the text.
                        // "last", "rnd", "rndf" and null all use the last-left wording with the
                        // average first.
                        tips = if (feeType == "first") {
                            getString(
                                R.string.installment_fee_avg_firstleft_tip,
                                ViewAnimUtils.getMoneyStr(leftVal),
                                ViewAnimUtils.getMoneyStr(avgVal)
                            )
                        } else {
                            getString(
                                R.string.installment_fee_avg_lastleft_tip,
                                ViewAnimUtils.getMoneyStr(avgVal),
                                ViewAnimUtils.getMoneyStr(leftVal)
                            )
                        }
                    }
                }
            }
        }
        showTipView(tips, R.id.installment_fee_type_tip, R.id.installment_money_left_type_wrap)
    }

    /**
     * Builds the money hint from totalMoney, totalCount and the remainder rule, the same way as
     * the even-fee branch of updateFeeTips. There is no hint unless both money and count are
     * positive.
     */
    private fun updateMoneyTips() {
        val moneyLeftType = installment!!.data!!.lefttype

        var tips: String? = null
        var moneyValue = installment!!.totalMoney
        if (moneyValue > 0.0) {
            if (installment!!.totalCount > 0) {
                val avgVal = Installment.calculateAverageValue(installment!!, moneyValue, moneyLeftType)
                val leftVal = Installment.calculateLeftValue(
                    installment!!,
                    installment!!.totalMoney, moneyLeftType
                )
                if (avgVal == leftVal) {
                    tips = getString(R.string.installmen_money_tip, ViewAnimUtils.getMoneyStr(avgVal))
                } else {
                    tips = if (installment!!.data!!.lefttype == "first") {
                        getString(R.string.installment_money_avg_firstleft_tip, ViewAnimUtils.getMoneyStr(leftVal), ViewAnimUtils.getMoneyStr(avgVal))
                    } else {
                        getString(R.string.installment_money_avg_lastleft_tip, ViewAnimUtils.getMoneyStr(avgVal), ViewAnimUtils.getMoneyStr(leftVal))
                    }
                }
            }
        }

        // The money hint sits above the fee-total row, whose top margin showTipView adjusts.
        showTipView(tips, R.id.installment_money_tip, R.id.installment_fee_total_wrap)
    }

    /**
     * Money and fee hints both depend on the count and the remainder rule, so changes to either
     * refresh both.
     */
    private fun updateTips() {
        updateMoneyTips()
        updateFeeTips()
    }

    private fun updateMoneyText() {
        fview<TextView>(R.id.installment_money).text =
            ViewAnimUtils.getMoneyStr(installment!!.totalMoney)
    }

    private fun updateFeeText() {
        fview<TextView>(R.id.installment_fee).text =
            ViewAnimUtils.getMoneyStr(installment!!.totalFee)
    }

    /**
     * A null asset stores -1 as assetId and clears the shown name.
     */
    private fun setAssetAccount(asset: AssetAccount?) {
        assetAccount = asset
        installment!!.assetId = asset?.id ?: -1L
        fview<TextView>(R.id.installment_account).text = asset?.name
    }


    // 金额或手续费不能均分时才显示余数分配方式
    private fun updateAverageTipsVisibility() {
        // The row is visible only when count and money are both positive. It shows if the money
        // leaves a remainder. Otherwise it shows only when the fee type is "ave" and the fee,
        // split with the same remainder rule, leaves one. Any other fee type hides it.
        val showTips = if (installment!!.totalCount > 0 && installment!!.totalMoney > 0.0) {
            val mAvgMoney = Installment.calculateAverageValue(
                installment!!,
                installment!!.totalMoney, installment!!.data.lefttype
            )
            val mLeftMoney = Installment.calculateLeftValue(
                installment!!,
                installment!!.totalMoney, installment!!.data.lefttype
            )
            if (mAvgMoney == mLeftMoney) {
                if (installment!!.data.feetype == "ave") {
                    val mAvgFee = Installment.calculateAverageValue(
                        installment!!,
                        installment!!.totalFee, installment!!.data.lefttype
                    )
                    val mLeftFee = Installment.calculateLeftValue(
                        installment!!,
                        installment!!.totalFee, installment!!.data.lefttype
                    )
                    mAvgFee != mLeftFee
                } else {
                    false
                }
            } else {
                true
            }
        } else {
            false
        }

        val tipsView = fview<View>(R.id.installment_money_left_type_wrap)
        if (showTips) {
            ViewAnimUtils.showView(tipsView)
        } else {
            // Hidden directly with GONE, while showing goes through ViewAnimUtils.
            tipsView.visibility = View.GONE
        }
    }

    /**
     * Step two needs a category. Images are copied from the panel only if it was ever opened, so
     * unopened panels keep the plan's existing images.
     */
    private fun collectStep2Input(): Boolean {
        if (installment!!.data.category == null) {
            ToastUtils.getInstance().show(R.string.category_choose_warn)
            return false
        }

        if (imagePanel != null) {
            installment!!.data.images = imagePanel!!.imageUrls
        }
        return true
    }

    /**
     * Checks run in order: name, asset, start time; the first failure shows a toast and stops. The
     * trimmed name is written to the plan before the asset and time checks, so it persists even
     * when they fail.
     */
    private fun validateStep1Input(): Boolean {
        val inputLayout = fview<TextInputLayout>(R.id.installment_name_layout)
        val input = inputLayout.editText!!
        val name = input.text.toString().trim()

        if (TextUtils.isEmpty(name)) {
            input.requestFocus()
            ToastUtils.getInstance().show(R.string.installment_name_tip)
            return false
        }
        installment!!.name = name

        if (assetAccount == null) {
            ToastUtils.getInstance().show(R.string.installment_asset_tip)
            return false
        }

        if (installment!!.startTimeInSec <= 0) {
            ToastUtils.getInstance().show(R.string.installment_start_time_empty)
            return false
        }
        return true
    }

    /**
     * Checks only money and count; it runs both before the preview and again after the save
     * confirmation.
     */
    private fun isInstallmentValid(): Boolean {
        if (installment!!.totalMoney <= 0.0) {
            ToastUtils.getInstance().show(R.string.installment_total_money_empty)
            return false
        }
        if (installment!!.totalCount <= 0) {
            ToastUtils.getInstance().show(R.string.installment_count_tip)
            val countInput = fview<EditText>(R.id.installment_number_input)
            countInput.requestFocus()
            return false
        }
        return true
    }

    /**
     * Shows the step's view, then marks only the matching indicator pair as selected. A value
     * outside 1 to 3 shows no step and selects none.
     */
    private fun updateStepUi() {
        when (stepIndex) {
            1 -> showStep1()
            2 -> showStep2()
            3 -> showStep3()
        }

        fview<View>(R.id.step1_index).isSelected = stepIndex == 1
        fview<View>(R.id.step1_text).isSelected = stepIndex == 1
        fview<View>(R.id.step2_index).isSelected = stepIndex == 2
        fview<View>(R.id.step2_text).isSelected = stepIndex == 2
        fview<View>(R.id.step3_index).isSelected = stepIndex == 3
        fview<View>(R.id.step3_text).isSelected = stepIndex == 3
    }

    /**
     * The only show method that sets stepIndex itself. On first call it looks up the step root,
     * binds listeners and fills fields from the plan; later calls just show the root and return
     * early.
     */
    private fun showStep1() {
        stepIndex = 1
        ViewAnimUtils.goneView(mStep2View)
        ViewAnimUtils.goneView(mStep3View)

        if (mStep1View != null) {
            ViewAnimUtils.showView(mStep1View)
            return
        } else {
            mStep1View = fview<View>(R.id.installment_step1_root)
        }
        // After a 300 ms delay, raises the keyboard on the name field so the layout has settled.
        mStep1View!!.postDelayed(object : Runnable {
            override fun run() {
                FunctionUtils.showKeyboard(context, fview<TextInputLayout>(R.id.installment_name_layout).editText)
            }
        }, 300L)

        setClickListener<View>(R.id.installment_asset_wrap, object : View.OnClickListener {
            override fun onClick(v: View) {
                val sheet = ChooseAssetFragment(2)
                sheet.setOnChooseAssetListener(object : AssetChooseListener {
                    override fun onChooseAsset(sheet: BaseSheetFragment, asset: AssetAccount?) {
                        sheet.dismiss()
                        // A null or non-credit choice is rejected with a toast; the sheet is
                        // dismissed either way.
                        if ((asset != null) && asset.isCredit) {
                            setAssetAccount(asset)
                        } else {
                            ToastUtils.getInstance().show(R.string.installment_asset_choose_credit_tip)
                        }
                    }
                })
                sheet.show(childFragmentManager, "installment_choose_asset")
            }
        })

        setClickListener<View>(R.id.installment_date_wrap, object : View.OnClickListener {
            override fun onClick(v: View) {
                // Opens a date picker seeded from the stored start time (seconds times 1000). The
                // picker is capped one year ahead, e.g. it moves the year from 2030 to 2031
                // keeping month and day. It allows time entry only when the bill-time switch is
                // on.
                val root = LayoutInflater.from(context)
                    .inflate(R.layout.view_choose_date, null) as ChooseDateView
                val maxDate = Calendar.getInstance()
                maxDate.set(Calendar.YEAR, maxDate[Calendar.YEAR] + 1)
                root.setMaxDate(maxDate.timeInMillis)
                val current = Calendar.getInstance()
                current.timeInMillis = installment!!.startTimeInSec * 1000L
                root.setDate(current)
                root.setTime(current[Calendar.HOUR_OF_DAY], current[Calendar.MINUTE])
                root.setEnableTime(UserSwitch.isBillTimeOpend())
                val chooseDialog = DialogHelper.buildBaseDialog(context!!)
                chooseDialog.setTitle(R.string.installment_start_time_edit)
                    .setPositiveButton(
                        R.string.dialog_ok,
                        object : DialogInterface.OnClickListener {
                            override fun onClick(dlg: DialogInterface, which: Int) {
                                // Hour and minute come from the dialog (the stored start time
                                // when none is picked); the second is that at which OK is pressed.
                                val pick = Calendar.getInstance()
                                pick[Calendar.YEAR] = root.year
                                pick[Calendar.MONTH] = root.month
                                pick[Calendar.DAY_OF_MONTH] = root.dayOfMonth
                                pick[Calendar.HOUR_OF_DAY] = root.hour
                                pick[Calendar.MINUTE] = root.minute
                                // Integer division drops the sub-second part, e.g. 1500 ms is
                                // stored as 1 second.
                                installment!!.startTimeInSec = pick.timeInMillis / 1000L
                                updateStartDate()
                            }
                        })
                    .setNegativeButton(R.string.dialog_cancel, null)
                chooseDialog.setView(root)
                showDialog(chooseDialog.create())
            }
        })

        // Moves to step two only when validateStep1Input passes.
        setClickListener<View>(R.id.installment_to_step2, object : View.OnClickListener {
            override fun onClick(v: View) {
                if (validateStep1Input()) {
                    stepIndex = 2
                    updateStepUi()
                }
            }
        })

        // Fills the form from the plan. The asset is loaded from the local asset table only for a
        // positive id, and the date text is written only for a positive start time.
        val nameInput = fview<TextInputLayout>(R.id.installment_name_layout).editText!!
        nameInput.setText(installment!!.name)
        if (installment!!.assetId > 0) {
            val assetManager = AssetAccountManager()
            setAssetAccount(assetManager.findById(installment!!.assetId))
        }
        if (installment!!.startTimeInSec > 0) {
            updateStartDate()
        }
    }

    /**
     * Leaves stepIndex to its caller. The first call inflates the step-two stub, wires its rows
     * and fills them from the plan; later calls only show the view.
     */
    private fun showStep2() {
        ViewAnimUtils.goneView(mStep1View)
        ViewAnimUtils.goneView(mStep3View)

        if (mStep2View != null) {
            ViewAnimUtils.showView(mStep2View)
            return
        } else {
            mStep2View = fview<ViewStub>(R.id.installment_step2_stub).inflate()
        }

        // Picks a book first, then opens the category sheet for that book's id. The chosen
        // category is stored on the plan's data and redrawn.
        setClickListener<View>(R.id.installment_category_icon, object : View.OnClickListener {
            override fun onClick(v: View) {
                val sheet = BookChooseDialog(false, -1, false,
                    object : BookChooseAdapter.ChooseCallback {
                        override fun onChoose(book: Book) {
                            if (book == null) {
                                return
                            }
                            val sheet = CategorySelectFragment(book.bookId, null, null, false, 0,
                                object : CategorySelectFragment.CategorySelectCompanion.OnCategoryChosenListener {
                                    override fun onChooseCategory(sheet: CategorySelectFragment, cate: Category) {
                                        sheet.dismiss()
                                        installment!!.data.category = cate
                                        updateCategoryView()
                                    }
                                })
                            sheet.show(childFragmentManager, "installment_category_sheet")
                        }
                    })
                sheet.show(childFragmentManager, "installment_book_sheet")
            }
        })

        setClickListener<View>(R.id.installment_images_wrap, object : View.OnClickListener {
            override fun onClick(v: View) {
                // Opens the panel when it was never built or is hidden, and closes it when it is
                // showing.
                val showing = !(imagePanel != null && imagePanel!!.isShowing)
                toggleImagePanel(showing)
            }
        })

        // The remark dialog is prefilled with the current remark; the input is trimmed before
        // being stored.
        setClickListener<View>(R.id.installment_remark_wrap, object : View.OnClickListener {
            override fun onClick(p0: View?) {
                val sheet =
                    TextInputDialog(getString(R.string.edit_input_remark), null, null
                        , object : TextInputDialog.Listener {
                            override fun onInput(sheet: TextInputDialog, editText: String) {
                                installment!!.data!!.remark = editText.trim()
                                updateRemark()
                            }

                            override fun onDismiss() {
                            }
                        }, installment!!.data?.remark)
                sheet.show(childFragmentManager, "installment_input_remark")
            }
        })

        // Moves to step three only after a category is set and the images are collected.
        setClickListener<View>(R.id.installment_to_step3, object : View.OnClickListener {
            override fun onClick(v: View) {
                if (collectStep2Input()) {
                    stepIndex = 3
                    updateStepUi()
                }
            }
        })


        // 使用已有的展示
        if (installment!!.data!!.category != null) {
            updateCategoryView()
        } else if (installment!!.data!!.cateId > 0) {
            // A plan that has only a category id gets its category looked up locally. It is cached
            // on the data so collectStep2Input sees it.
            val cateManager = CategoryManager()
            installment!!.data!!.category = cateManager.findById(installment!!.data!!.cateId)
            updateCategoryView()
        }
        updateRemark()
        updateImageTitle()
    }

    /**
     * The first call inflates the step-three stub, binds every input and refreshes all labels and
     * hints; later calls only show the view.
     */
    private fun showStep3() {
        ViewAnimUtils.goneView(mStep1View)
        ViewAnimUtils.goneView(mStep2View)

        if (mStep3View != null) {
            ViewAnimUtils.showView(mStep3View)
            return
        } else {
            mStep3View = fview<ViewStub>(R.id.installment_step3_stub).inflate()
        }

        setClickListener<View>(R.id.installment_money_total_wrap, object : View.OnClickListener {
            override fun onClick(v: View) {
                NumberInputDialog(getString(R.string.installment_total_money),
                    listener = object : NumberInputDialog.Listener {
                        override fun onInput(sheet: NumberInputDialog, value: Double) {
                            // A new total changes both the money split and, through the shared
                            // count, nothing else. updateTips still recomputes both hints and the
                            // remainder-row visibility.
                            installment!!.totalMoney = value
                            updateMoneyText()
                            updateTips()
                            updateAverageTipsVisibility()
                        }

                        override fun onDismiss() {
                        }
                    })
                    .show(childFragmentManager, "installment_input_total_money")
            }
        })

        setClickListener<View>(R.id.installment_number_input_wrap, object : View.OnClickListener {
            override fun onClick(v: View) {
                val editText = fview<EditText>(R.id.installment_number_input)
                editText.requestFocus()
                FunctionUtils.showKeyboard(context, editText)
            }
        })
        // Parses the count on each edit: empty text is 0 and "12" is 12. Text that does not parse
        // as an Int throws. The error is caught and logged, so totalCount keeps its previous
        // value.
        val countEdit = fview<EditText>(R.id.installment_number_input)
        countEdit.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                try {
                    val countStr = s.toString().trim()
                    val count = if (countStr.isEmpty()) 0 else countStr.toInt()
                    installment!!.totalCount = count
                    updateTips()
                    updateAverageTipsVisibility()
                } catch (e: Throwable) {
                    e.printStackTrace()
                }
            }
        })

        setClickListener<View>(R.id.installment_current_count_wrap, object : View.OnClickListener {
            override fun onClick(p0: View?) {
                val countEditText = fview<EditText>(R.id.installment_current_count)
                countEditText.requestFocus()
                FunctionUtils.showKeyboard(context, countEditText)
            }
        })
        val currentCountView = fview<EditText>(R.id.installment_current_count)
        currentCountView.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            // Sets which period is current. When a total exists, the value must be below it. For
            // example, with 12 periods, typing 12 shows a toast and clears the field.
            override fun afterTextChanged(s: Editable?) {
                try {
                    val countStr = s.toString().trim()
                    val count = if (countStr.isEmpty()) 0 else countStr.toInt()
                    val installmentCount = installment!!.totalCount
                    // With no total yet (0), any current count is accepted.
                    if (1 <= installmentCount && count >= installmentCount) {
                        ToastUtils.getInstance().show(R.string.installment_current_count_invalid)
                        // Clearing the text runs this watcher again with empty text, which stores
                        // 0 as the count.
                        currentCountView.setText(null)
                        return
                    }

                    installment!!.count = count
                } catch (e: Throwable) {
                    e.printStackTrace()
                }
            }
        })

        setClickListener<View>(R.id.installment_fee_total_wrap, object : View.OnClickListener {
            override fun onClick(v: View) {
                NumberInputDialog(getString(R.string.installment_total_fee),
                    listener = object : NumberInputDialog.Listener {
                        // Only the fee changed, so only the fee hint and the remainder-row
                        // visibility are refreshed.
                        override fun onInput(sheet: NumberInputDialog, value: Double) {
                            installment!!.totalFee = value
                            updateFeeText()
                            updateFeeTips()
                            updateAverageTipsVisibility()
                        }

                        override fun onDismiss() {
                        }
                    })
                    .show(childFragmentManager, "installment_input_total_fee")
            }
        })

        // Offers three fee types at indexes 0 to 2, mapped to "ave", "first" and "last". A null or
        // unknown stored type preselects index 2.
        setClickListener<View>(R.id.installment_fee_type_wrap, object : View.OnClickListener {
            override fun onClick(v: View) {
                val feeOptions = arrayListOf(R.string.installment_fee_avg,
                    R.string.installment_fee_first, R.string.installment_fee_last)
                val feeType = installment!!.data.feetype
                val current = when (feeType) {
                    "ave" -> 0
                    "first" -> 1
                    else -> 2
                }
                val builder = MaterialAlertDialogBuilder(requireContext())
                    .setSingleChoiceItems(
                        OptionListAdapter(feeOptions, null, current), current,
                        object : DialogInterface.OnClickListener {
                            override fun onClick(dlg: DialogInterface, which: Int) {
                                dlg.dismiss()
                                val type = when (which) {
                                    0 -> "ave"
                                    1 -> "first"
                                    2 -> "last"
                                    else -> null
                                }
                                installment!!.data.feetype = type
                                updateFeeTypeText()
                                updateFeeTips()
                                updateAverageTipsVisibility()
                            }
                        })
                showDialog(builder.create())
            }
        })

        // Offers four remainder rules at indexes 0 to 3: "first", "last", "rndf" and "rnd", each
        // with a description. A null or unknown stored rule preselects index 0.
        setClickListener<View>(R.id.installment_money_left_type_wrap, object : View.OnClickListener {
            override fun onClick(v: View) {
                val moneyOptions = arrayListOf(
                    R.string.installment_money_lefttype_first,
                    R.string.installment_money_lefttype_last,
                    R.string.installment_money_lefttype_rnd_front,
                    R.string.installment_money_lefttype_rnd
                )
                val descOptions = arrayListOf(
                    R.string.installment_money_lefttype_first_desc,
                    R.string.installment_money_lefttype_last_desc,
                    R.string.installment_money_lefttype_rnd_front_desc,
                    R.string.installment_money_lefttype_rnd_desc
                )
                val lefttype = installment!!.data.lefttype
                val current = when (lefttype) {
                    "last" -> 1
                    "rndf" -> 2
                    "rnd" -> 3
                    else -> 0
                }
                val builder = MaterialAlertDialogBuilder(requireContext())
                    .setSingleChoiceItems(
                        OptionListAdapter(moneyOptions, descOptions, current), current,
                        object : DialogInterface.OnClickListener {
                            override fun onClick(dlg: DialogInterface, which: Int) {
                                dlg.dismiss()
                                val type = when (which) {
                                    0 -> "first"
                                    1 -> "last"
                                    2 -> "rndf"
                                    3 -> "rnd"
                                    else -> null
                                }
                                installment!!.data.lefttype = type
                                updateLeftTypeText()
                                updateTips()
                            }
                        })
                showDialog(builder.create())
            }
        })

        // After validation, computes the per-period bills with InstallmentCalculator and shows
        // them in a preview sheet. It then reveals the save button.
        setClickListener<View>(R.id.income_preview_btn, object : View.OnClickListener {
            override fun onClick(p0: View?) {
                if (isInstallmentValid()) {
                    val bills = InstallmentCalculator.INSTANCE.buildPreviewBills(installment!!)
                    val sheet = PreviewFragment(installment!!, bills)
                    sheet.show(childFragmentManager, "installment-plan-bills")
                    ViewAnimUtils.showView(fview<View>(R.id.save_btn))
                }
            }
        })

        // Asks for confirmation first, then validates again before submitting, since the inputs
        // may have changed after the preview.
        setClickListener<View>(R.id.save_btn, object : View.OnClickListener {
            override fun onClick(p0: View?) {
                val builder = MaterialAlertDialogBuilder(requireContext())
                    .setTitle(R.string.dialog_warning)
                    .setMessage(R.string.installment_save_warn)
                    .setPositiveButton(R.string.dialog_ok,
                        object : DialogInterface.OnClickListener {
                            override fun onClick(dialog: DialogInterface?, which: Int) {
                                if (isInstallmentValid()) {
                                    startSave()
                                }
                            }
                        })
                    .setNegativeButton(R.string.dialog_cancel, null)
                builder.create().show()
            }
        })

        // Prefills the step from the plan. Setting text on the two count fields runs their
        // watchers, which write the same values back and refresh the hints.
        if (installment!!.totalMoney > 0) {
            updateMoneyText()
        }
        if (installment!!.totalCount > 0) {
            countEdit.setText(installment!!.totalCount.toString())
        }
        if (installment!!.count > 0) {
            currentCountView.setText(installment!!.count.toString())
        }

        // Initial refresh of labels and hints. The credit switch reflects the asset chosen in step
        // one at the moment step three is first built.
        updateMoneyTips()
        updateFeeText()
        updateFeeTips()
        updateFeeTypeText()
        updateLeftTypeText()
        updateCreditSwitch()
    }

    /**
     * Draws whatever step stepIndex currently holds, which is 1 unless changed before the views
     * were built.
     */
    override fun initViews() {
        updateStepUi()
    }

    override fun getLayout(): Int {
        return R.layout.fragment_installment_edit
    }

    /**
     * Uses the plan passed under EXTRA_DATA, or creates a new one, so installment is non-null for
     * the rest of the fragment.
     */
    override fun parseArguments(): Boolean {
        val arg = arguments
        if (arg != null && arg.containsKey(EXTRA_DATA)) {
            installment = arg.getParcelable(EXTRA_DATA)
        }
        if (installment == null) {
            installment = Installment.initNew()
        }
        return super.parseArguments()
    }

    /**
     * Results such as picked images are passed to the image panel only while it is showing.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (imagePanel != null && imagePanel!!.isShowing) {
            imagePanel!!.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * At step two or three, steps back one step and consumes the event. At step one, leaves back
     * handling to the base fragment.
     */
    override fun onBackPressed(): Boolean {
        if (stepIndex <= 1) {
            return super.onBackPressed()
        }
        stepIndex--
        updateStepUi()
        return true
    }

    /**
     * Stores the plan under the same key used for arguments, so onViewStateRestored can pick it
     * back up.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        if (installment != null) {
            outState.putParcelable(EXTRA_DATA, installment)
        }
        super.onSaveInstanceState(outState)
    }

    /**
     * A restored plan replaces the one from parseArguments.
     */
    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)
        if (savedInstanceState != null && savedInstanceState.containsKey(EXTRA_DATA)) {
            installment = savedInstanceState.getParcelable(EXTRA_DATA)
        }
    }

    /**
     * 提交保存
     */
    private fun startSave() {
        // Serializes the whole plan with Gson and logs the JSON in debug builds. It shows a
        // progress dialog and submits under the logged-in user's id.
        val gson = Gson()
        val json = gson.toJson(installment!!)
        if (Logger.isDebug()) {
            Logger.d("SubmitRepeatTask", "最终提交的数据是 $json")
        }
        showDialog(DialogHelper.buildSimpleProgressDialog(context!!))
        val callback = object : RequestListener<InstallmentDetail>() {
            // On error, only the progress dialog is dismissed and the form stays open for another
            // try.
            override fun onError(code: Int, errorMsg: String?) {
                super.onError(code, errorMsg)
                dismissDialog()
            }

            // On a successful reply, stores the returned plan and any generated bills in the local
            // database.
            override fun onExecuteRequest(data: InstallmentDetail?) {
                super.onExecuteRequest(data)
                if (data != null && data.isSuccess) {
                    val manager = InstallmentManager()
                    manager.insertOrReplace(data.data)
                    if (CollectionUtils.notEmpty(data.bills)) {
                        val repository = BillRepository()
                        repository.saveList(data.bills, false)
                    }
                }
            }

            // Reads bills from data with !!, so a null reply here throws. It broadcasts a local
            // bill refresh only when bills came back, and always broadcasts asset and installment
            // refreshes. It then closes the activity.
            override fun onFinish(data: InstallmentDetail?) {
                super.onFinish(data)
                if (CollectionUtils.notEmpty(data!!.bills)) {
                    BroadcastSender.sendEmptyAction("com.free2017.broadcast.bill.main.refreshlocal")
                }
                BroadcastSender.sendEmptyAction("com.free2017.broadcast.asset.changed")
                BroadcastSender.sendEmptyAction("installment.refresh_local")
                dismissDialog()
                activity?.finish()
            }
        }
        val api = InstallmentApi()
        runRequest(api.submit(AccountManager.getInstance().loginUserID, json, callback))
    }

    /**
     * An empty tip hides the tip view and gives the following row a 14 dp top margin. A non-empty
     * tip is shown and the margin is set to 0, so the tip sits directly above that row.
     */
    private fun showTipView(tips: String?, tipViewId: Int, nextViewId: Int) {
        val tipView = fview<TextView>(tipViewId)
        val nextView = fview<View>(nextViewId)
        val nextLayout = nextView.layoutParams as ViewGroup.MarginLayoutParams
        if (TextUtils.isEmpty(tips)) {
            ViewAnimUtils.goneView(tipView)
            nextLayout.topMargin = DimenUtils.getDimenPixelSize(R.dimen.dp_14)
        } else {
            ViewAnimUtils.showView(tipView)
            tipView.text = tips
            nextLayout.topMargin = 0
        }
    }

    companion object {
        /**
         * Key shared by the fragment arguments and the saved instance state.
         */
        const val EXTRA_DATA = "extra_data"
    }

    /**
     * Scrolls the form down, using the scroll view's own height as the target y; posted with a
     * delay by toggleImagePanel.
     */
    private class ScrollToBottomRunnable(private val scrollView: NestedScrollView) : Runnable {

        override fun run() {
            scrollView.smoothScrollTo(0, scrollView.height)
        }
    }

}

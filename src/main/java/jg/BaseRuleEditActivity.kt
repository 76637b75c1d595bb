/*
 * Shared flow of the saving plan editors. start takes a plan, or builds one for a mode, and opens
 * the editor that fits its rule mode, passing the plan as a parcelable extra. parseInitData reads
 * the plan back; onCreate then sets the title and calls initViews and then refreshPlan. Subclasses
 * supply the layout, the view setup and the validation. submit validates, sends the plan behind a
 * progress dialog, stores the server's copy, broadcasts reloads and closes the editor on success.
 */
package jg

import android.content.Context
import android.content.Intent
import android.os.Bundle
import app.net.RequestListener
import app.ui.dialog.DialogHelper
import com.brarara.qianji.R
import com.brarara.qianji.app.account.AccountManager
import com.brarara.qianji.broadcast.BroadcastSender
import com.brarara.qianji.network.api.saving.SavingPlanApi
import com.brarara.qianji.network.api.saving.SavingPlanResponse
import com.brarara.qianji.savingplan.data.SavingPlan
import com.brarara.qianji.savingplan.data.SavingPlanDbHelper
import com.brarara.qianji.savingplan.deposit.rules.CustomDepositRule
import com.brarara.qianji.savingplan.deposit.rules.DepositRule
import com.brarara.qianji.savingplan.deposit.rules.FixedAmountDepositRule
import com.brarara.qianji.savingplan.deposit.rules.Monthly12DepositRule
import com.brarara.qianji.savingplan.deposit.rules.Monthly36DepositRule
import com.brarara.qianji.savingplan.ui.submit.SubmitCustomSavingPlanAct
import com.brarara.qianji.savingplan.ui.submit.SubmitFixedAmountSavingPlanAct
import com.brarara.qianji.ui.base.BaseActivity
import config.BillImageConfig
import depositmode.DepositMode

/**
 * Base of the saving plan editors: holds the plan being created or edited (its rule decides the
 * editor), lays out the editor's rule layout, and sends the plan to the server on submit.
 */
abstract class BaseRuleEditActivity : BaseActivity() {

    /**
     * Set in parseInitData; being lateinit, it throws if read before then.
     */
    private lateinit var plan: SavingPlan

    /**
     * Editors read and change this same instance; submit sends it as it stands.
     */
    fun getPlan(): SavingPlan = plan

    abstract fun getRuleLayoutResId(): Int

    /** Looks up and binds the editor's views; runs once after the layout is set. */
    abstract fun initViews()

    /** True when the plan may be submitted; shows the reason otherwise. */
    abstract fun checkParams(): Boolean

    /** Shows the plan in the views; editors call it after each change. */
    open fun refreshPlan() {
    }

    /**
     * The whole screen uses the subclass's rule layout.
     */
    override fun getLayout(): Int = getRuleLayoutResId()

    override fun parseInitData(): Boolean {
        // A missing extra returns false and leaves plan unset.
        plan = intent.getParcelableExtra(EXTRA_PLAN) ?: return false
        return true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // If the base activity is already finishing, plan may be unset, so setup stops before
        // reading it.
        if (isFinishing) return
        // For a new plan this is the mode's default name set in newPlan.
        setTitle(plan.name)
        initViews()
        // Called after the views exist, so they show the plan's starting values.
        refreshPlan()
    }

    /**
     * Sends the plan when checkParams passes; on success the stored plan is replaced by the
     * server's copy, the plan screens are told to reload, and the editor closes.
     */
    fun submit() {
        if (!checkParams()) return
        // The dialog is cleared in onFinish or onError.
        showDialog(DialogHelper.buildSimpleProgressDialog(this))
        request(SavingPlanApi().submit(AccountManager.getInstance().loginUserID, plan, object : RequestListener<SavingPlanResponse>() {
            override fun onExecuteRequest(bean: SavingPlanResponse?) {
                super.onExecuteRequest(bean)
                val saved = bean?.data
                // Stores and broadcasts only when the response succeeded and carries a plan; a
                // success without data still closes the editor in onFinish.
                if (bean != null && bean.isSuccess && saved != null) {
                    SavingPlanDbHelper().insertOrReplace(saved)
                    // Reloads the plan home first, then the single-plan screen for saved.planId.
                    BroadcastSender.sendEmptyAction("RefreshSavingPlanHome")
                    BroadcastSender.sendValueAction("RefreshSavingPlanSingle", saved.planId)
                }
            }

            override fun onFinish(bean: SavingPlanResponse?) {
                super.onFinish(bean)
                clearDialog()
                // A failed response keeps the editor open with the user's input.
                if (bean != null && bean.isSuccess) finish()
            }

            override fun onError(errorCode: Int, errorMsg: String?) {
                super.onError(errorCode, errorMsg)
                // After an error only the dialog closes; the editor stays open.
                clearDialog()
            }
        }))
    }

    companion object {
        /**
         * Key of the plan parcel, shared by start and parseInitData.
         */
        const val EXTRA_PLAN = "extra_plan"

        /**
         * Opens the editor for plan, or for a new plan of mode when plan is null. Custom plans use
         * SubmitCustomSavingPlanAct, fixed-amount ones SubmitFixedAmountSavingPlanAct; the other
         * modes have no editor here and nothing opens.
         */
        @JvmStatic
        fun start(context: Context, plan: SavingPlan?, mode: DepositMode?) {
            // A given plan wins over mode. With no plan, and no mode that newPlan can build,
            // nothing opens.
            val target = plan ?: newPlan(context, mode) ?: return
            // Chosen by the rule's mode, so an existing plan opens the editor for its own mode; a
            // null rule or mode opens nothing.
            val editor = when (target.rule?.mode) {
                DepositMode.CUSTOM -> SubmitCustomSavingPlanAct::class.java
                // All three fixed-amount kinds share one editor.
                DepositMode.FIXED_AMOUNT, DepositMode.FIXED_AMOUNT12, DepositMode.FIXED_AMOUNT36 -> SubmitFixedAmountSavingPlanAct::class.java
                else -> return
            }
            context.startActivity(Intent(context, editor).putExtra(EXTRA_PLAN, target))
        }

        /**
         * An empty plan of the user's base currency, named after its mode; amounts and start date
         * are left for the editor.
         */
        private fun newPlan(context: Context, mode: DepositMode?): SavingPlan? {
            val rule: DepositRule
            val name: Int
            when (mode) {
                DepositMode.CUSTOM -> {
                    // Amount and times start at zero for the editor to fill in.
                    rule = CustomDepositRule(0.0, 0L, 0L)
                    name = R.string.severalinone_custom
                }
                DepositMode.FIXED_AMOUNT -> {
                    rule = FixedAmountDepositRule(0.0, 0L, 12, "month")
                    name = R.string.fixed_plan_simple
                }
                DepositMode.FIXED_AMOUNT12 -> {
                    rule = Monthly12DepositRule(0.0, 0L)
                    name = R.string.severalinone_1m
                }
                DepositMode.FIXED_AMOUNT36 -> {
                    rule = Monthly36DepositRule(0.0, 0L)
                    name = R.string.severalinone_3m
                }
                else -> return null
            }
            // Setting mode on the rule is what lets start pick the matching editor for this new
            // plan.
            rule.mode = mode
            val plan = SavingPlan()
            // The new plan belongs to the logged-in user.
            plan.userId = AccountManager.getInstance().loginUserID
            plan.name = context.getString(name)
            plan.currency = BillImageConfig.getBaseCurrency()
            // createTime is stored in seconds: 1,700,000,000,000 ms becomes 1,700,000,000.
            plan.createTime = System.currentTimeMillis() / 1000
            plan.rule = rule
            return plan
        }
    }
}

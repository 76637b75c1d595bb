/*
 * What the saving plan list screen receives. A load may deliver more than one result, and the last
 * one has hideLoading set.
 */
package planhome

import com.brarara.arc.mvp.base.XView
import com.brarara.qianji.savingplan.data.SavingPlan

/**
 * View side of the saving plan list: a null list means loading failed and keeps what is shown;
 * hideLoading is true once no further result follows.
 */
interface SavingPlanHomeViewContract : XView {
    fun showSavingPlans(plans: List<SavingPlan>?, hideLoading: Boolean)
}

/*
 * Loading contract for the saving plan list; results go to
 * SavingPlanHomeViewContract.showSavingPlans.
 */
package planhome

import com.brarara.arc.mvp.base.XPresenter

/**
 * Loads the saving plans: refresh goes to the server, otherwise stored plans come first.
 */
interface SavingPlanHomePresenterContract : XPresenter<SavingPlanHomeViewContract> {
    fun loadSavingPlans(refresh: Boolean)
}

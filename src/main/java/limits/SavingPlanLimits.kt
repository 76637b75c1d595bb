/*
 * Decides whether another saving plan may be added, based on the member flag and the current plan
 * count.
 */
package limits

import android.content.Context
import com.brarara.qianji.app.account.AccountManager
import com.brarara.qianji.ui.user.vip.VipPermissions

/**
 * How many saving plans a user may keep: members any number, others FREE_PLAN_COUNT.
 */
object SavingPlanLimits {

    const val FREE_PLAN_COUNT = 1

    /**
     * False (after the membership toast and the purchase screen) when a non-member already has
     * FREE_PLAN_COUNT plans.
     */
    @JvmStatic
    fun canAddSavingPlan(context: Context, planCount: Int): Boolean {
        // With FREE_PLAN_COUNT at 1, a non-member with 0 plans passes. With 1 or more plans, the
        // answer is the inverse of VipPermissions.checkVipToast.
        if (AccountManager.getInstance().isVip || planCount < FREE_PLAN_COUNT) {
            return true
        }
        return !VipPermissions.checkVipToast(context)
    }
}

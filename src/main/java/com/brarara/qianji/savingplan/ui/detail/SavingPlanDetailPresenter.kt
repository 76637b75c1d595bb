/*
 * Loads one saving plan and its transaction list off the main thread, then passes both to the view
 * on the main thread. The stored transactions for the logged-in user are merged with those the
 * plan's rule calculates. A calculated entry is added only when no stored entry has the same
 * formatted day and amount. The merged list is sorted by time only when stored transactions exist.
 * If the plan is not found, the view still gets a null plan and an empty list.
 */
package com.brarara.qianji.savingplan.ui.detail

import com.brarara.qianji.app.account.AccountManager
import com.brarara.qianji.mvp.BasePX
import com.brarara.qianji.savingplan.data.SavingPlan
import com.brarara.qianji.savingplan.data.SavingPlanDao2
import com.brarara.qianji.savingplan.data.SavingTransaction
import com.brarara.qianji.savingplan.data.SavingTransactionDao
import app.ui.dialog.ViewAnimUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import plandetail.PlanDetailPresenterContract
import plandetail.PlanDetailView
import app.ui.dialog.CollectionUtils
import app.device.vendor.DateUtils
import java.util.Collections
import java.util.Comparator
import java.util.HashMap

class SavingPlanDetailPresenter(view: PlanDetailView) :
  BasePX<PlanDetailView>(view), PlanDetailPresenterContract {

  override fun loadPlanDetails(planId: String) {
    GlobalScope.launch {
      // Stays null when findById finds nothing, and the let block below is then skipped.
      var plan: SavingPlan? = null
      val transactionList = ArrayList<SavingTransaction>()
      withContext(Dispatchers.IO) {
        plan = SavingPlanDao2().findById(planId)
        plan?.let {
          val transactions =
            SavingTransactionDao().listByPlan(AccountManager.getInstance().loginUserID, planId)
          transactionList.addAll(transactions)
          val calculateTransactions = it.rule.calculateAllTransactions()
          if (CollectionUtils.isNotEmpty(calculateTransactions)) {
            // Saved transactions keyed by day and amount, so calculated ones already recorded are skipped
            val map = HashMap<String, SavingTransaction>()
            // When two stored entries share a key, the later one overwrites the earlier, but only
            // whether a key exists matters below.
            transactions.forEach {
              map[DateUtils.formatDate(it.timeInSec * 1000L) + '_' + ViewAnimUtils.formatNumber(it.amount)] =
                it
            }
            // Example: a stored entry of amount 10 on some day makes the key for that day and 10;
            // a calculated entry of 10 on that day is skipped, while one of 20 on that day is
            // added.
            calculateTransactions.forEach {
              val value = map[DateUtils.formatDate(it.timeInSec * 1000L) +
                  '_' + ViewAnimUtils.formatNumber(it.amount)]
              if (value == null) {
                transactionList.add(it)
              }
            }
            // With no stored transactions, the list holds only calculated entries, in the order
            // calculateAllTransactions returned them.
            if (CollectionUtils.isNotEmpty(transactions)) {
              Collections.sort(transactionList, TransactionTimeComparator())
            }
          }
        }
      }
      // Runs even when the plan is null. The view reference may be null by then, and the call is
      // then dropped.
      withContext(Dispatchers.Main) { view?.onGetData(plan, transactionList) }
    }
  }

  /**
   * Sorts by timeInSec, earliest first. A null on either side counts as equal, so nulls keep no
   * fixed place.
   */
  private class TransactionTimeComparator : Comparator<SavingTransaction?> {
    override fun compare(t1: SavingTransaction?, t2: SavingTransaction?): Int {
      if (t1 == null || t2 == null) {
        return 0
      }
      return t1.timeInSec.compareTo(t2.timeInSec)
    }
  }
}

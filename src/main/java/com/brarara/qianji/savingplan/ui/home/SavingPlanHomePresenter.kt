/*
 * Supplies the home view's saving-plan list, either from the local DB or from the server, with
 * server results cached in the DB. loadSavingPlans(true) goes straight to the server.
 * loadSavingPlans(false) first shows DB rows, then fetches from the server only when the DB is
 * empty or the stored refresh time has timed out.
 */
package com.brarara.qianji.savingplan.ui.home

import com.brarara.qianji.AppHelper
import com.brarara.qianji.mvp.BasePX
import com.brarara.qianji.network.api.saving.SavingPlanApi
import com.brarara.qianji.savingplan.data.SavingPlan
import com.brarara.qianji.savingplan.data.SavingPlanDao2
import com.brarara.qianji.app.account.AccountManager
import planhome.SavingPlanHomePresenterContract as SavingPlanHomeContract
import planhome.SavingPlanHomeViewContract as SavingPlanHomeView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.net.RequestListener
import com.brarara.arc.http.response.ListResponse
import app.ui.dialog.CollectionUtils

/**
 * Presenter for [SavingPlanHomeContract]: loads saving plans from DB or network and sends the result to the view.
 */
class SavingPlanHomePresenter(view: SavingPlanHomeView) : BasePX<SavingPlanHomeView>(view), SavingPlanHomeContract {

  private fun refreshPlansFromServer() {
    // This is filled only on success, so a null or unsuccessful response reaches onFinish as an
    // empty list, not null.
    var data = emptyList<SavingPlan>()

    val callback = object : RequestListener<ListResponse<SavingPlan>>() {
      override fun onExecuteRequest(response: ListResponse<SavingPlan>?) {
        super.onExecuteRequest(response)
        if (response != null && response.isSuccess) {
          // The plans are read back from the DB for the login user instead of handing
          // response.data to the view, so the view gets what a later local load would return.
          SavingPlanDao2().savePlans(response.data)
          // This stamp is the one timeoutUser checks in loadSavingPlans, so a successful fetch
          // holds off automatic refreshes until that window passes.
          AppHelper.recordTimeUser("savings_refresh_time")
          //get from db
          data = SavingPlanDao2().listAllPlans(AccountManager.getInstance().loginUserID)
        }
      }

      override fun onFinish(response: ListResponse<SavingPlan>?) {
        super.onFinish(response)
        view?.showSavingPlans(data, true)
      }

      override fun onError(code: Int, message: String?) {
        super.onError(code, message)
        view?.showSavingPlans(null, true)
      }
    }

    val call = SavingPlanApi().list(AccountManager.getInstance().loginUserID, callback)
    runRequest(call)
  }

  override fun loadSavingPlans(refresh: Boolean) {
    if (refresh) {
      refreshPlansFromServer()
      return
    }

    var data: List<SavingPlan>? = null
    // Despite its name, local is true when a server refresh is needed. The view then gets false as
    // the second argument, and a server call follows.
    var local = true
    GlobalScope.launch {
      withContext(Dispatchers.IO) {
        data = SavingPlanDao2().listAllPlans(AccountManager.getInstance().loginUserID)
        // refresh when there is no local data or the last refresh is older than 6 hours
        local = CollectionUtils.isEmpty(data) || AppHelper.timeoutUser("savings_refresh_time", 21600000L)
      }
      withContext(Dispatchers.Main) {
        //show db data first
        view?.showSavingPlans(data, !local)

        //try refresh from server
        if (local) {
          refreshPlansFromServer()
        }
      }
    }
  }
}

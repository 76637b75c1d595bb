/*
 * Shows the user's saving plans in a pull-to-refresh list and lets them add or reorder plans. The
 * presenter loads the plans and calls back showSavingPlans. That method refills planList in place;
 * the adapter holds the same list, so it shows the new data. A reload is asked for when the page
 * opens, on each pull, and when the "RefreshSavingPlanHome" action is received. The floating
 * button opens a sheet of deposit modes, and picking one opens the rule editor. The adapter's
 * callback opens a dialog whose sort entry opens the sort page.
 */
package com.brarara.qianji.savingplan.ui.home

import app.base.receiver.BaseActionReceiver
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.brarara.qianji.ui.base.BaseActivity
import com.brarara.qianji.R
import com.brarara.qianji.savingplan.data.SavingPlan
import com.brarara.qianji.savingplan.ui.sort.SavingPlanSortPage
import com.gartedor.easyandroid.ui.pulltorefresh.PtrRecyclerView
import app.ui.decoration.SpaceItemDecoration
import depositmode.DepositMode
import app.ui.dialog.DialogHelper
import limits.SavingPlanLimits
import planhome.SavingPlanAdapter
import planhome.SavingPlanHomePresenterContract
import planhome.SavingPlanHomeViewContract
import com.gartedor.easyandroid.ui.pulltorefresh.OnPtrListener
import resource.ResourceHelper
import router.Router
import jg.BaseRuleEditActivity
import sheet.PermissionItem
import sheet.PermissionSheet
import app.ui.dialog.ViewUtils
import app.device.vendor.DimenUtils

class SavingPlanHomePage : BaseActivity(), SavingPlanHomeViewContract {

  /**
   * Only the first onRefresh call passes false to loadSavingPlans; every later pull passes true.
   */
  private var firstRefresh = true
  /**
   * The adapter is built on this exact list object, so it must be changed in place and never
   * reassigned.
   */
  private val planList = ArrayList<SavingPlan>()
  private lateinit var adapter: SavingPlanAdapter
  private lateinit var presenter: SavingPlanHomePresenterContract
  private lateinit var swipeRefresh: SwipeRefreshLayout

  private lateinit var recyclerView: PtrRecyclerView

  override fun getLayout() = R.layout.activity_saving_plan_home

  override fun getMenuRes() = R.menu.menu_detail_help

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    swipeRefresh = fview(R.id.swipe_refresh)
    recyclerView = fview(R.id.recyclerview)
    recyclerView.bindSwipeRefresh(swipeRefresh)
    recyclerView.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
    adapter = SavingPlanAdapter(planList) { showActionDialog() }
    recyclerView.adapter = adapter
    recyclerView.addItemDecoration(
      SpaceItemDecoration(0, DimenUtils.getDimen(R.dimen.page_list_item_padding))
    )

    ViewUtils.setupFloatingButton(fview<View>(R.id.add_button) { showAddPlanSheet() })
    presenter = SavingPlanHomePresenter(this)
    recyclerView.setOnPtrListener(object : OnPtrListener {
      override fun onRefresh() {
        // firstRefresh is read before it is cleared, so the first refresh still sends false.
        presenter.loadSavingPlans(!firstRefresh)
        firstRefresh = false
      }

      override fun onLoadMore() {}
    })
    // The listener is set before this call, so this first refresh reaches onRefresh.
    recyclerView.startRefresh()

    registerActionHandler(object : BaseActionReceiver() {
      override fun handleAction(intent: Intent) {
        when (intent.action) {
          "RefreshSavingPlanHome" -> {
            // A reload from the broadcast always passes false and leaves firstRefresh as it is.
            presenter.loadSavingPlans(false)
          }
        }
      }
    }, "RefreshSavingPlanHome")

    // Tapping the toolbar scrolls the list back to the top.
    toolbar?.let { menuView ->
      menuView.setOnClickListener { recyclerView.smoothScrollToPosition(0) }
    }
  }

  override fun onMenuItemClick(item: MenuItem?): Boolean {
    if (item != null) {
      when(item.itemId) {
        R.id.menu_help -> {
          Router.run(thisActivity(), "https://docs.ledger.example/saving/saving_plan.html")
        }
      }
    }
    return super.onMenuItemClick(item)
  }

  /**
   * When plans is null, the old list stays on screen. When hideLoading is false, the spinner and
   * the empty tip are left as they are. For example, an empty list with hideLoading true ends the
   * refresh and shows the empty tip.
   */
  override fun showSavingPlans(plans: List<SavingPlan>?, hideLoading: Boolean) {
    if (plans != null) {
      planList.clear()
      planList.addAll(plans)
      adapter.notifyDataSetChanged()
    }
    if (hideLoading) {
      recyclerView.onRefreshComplete()
      val emptyTipView = fview<View>(R.id.empty_tip_view)
      if (planList.isEmpty()) {
        emptyTipView.visibility = View.VISIBLE
      } else {
        emptyTipView.visibility = View.GONE
      }
    }
  }

  /**
   * 弹出添加计划的模式列表
   */
  private fun showAddPlanSheet() {
    //判断用户是否可以新增这么多个储蓄计划
    if (!SavingPlanLimits.canAddSavingPlan(this, planList.size)) {
      // The check uses the number of plans loaded right now. If it refuses, no sheet is shown.
      return
    }
    // The order of these items must match the position-to-mode mapping in
    // AddPlanTypeClickListener.
    val list = arrayListOf(
      PermissionItem(
        R.string.severalinone_custom,
        R.string.severalinone_custom_sub,
        iconUrl = ResourceHelper.getResUrl("app/saving_plan_custom.png")
      ),
      PermissionItem(
        R.string.severalinone_365days,
        R.string.severalinone_365days_sub,
        iconUrl = ResourceHelper.getResUrl("app/saving_plan_365.png")
      ),
      PermissionItem(
        R.string.severalinone_52weeks,
        R.string.severalinone_52weeks_sub,
        iconUrl = ResourceHelper.getResUrl("app/saving_plan_52w.png")
      ),
      PermissionItem(
        R.string.severalinone_52weeks_reverse,
        R.string.severalinone_52weeks_reverse_sub,
        iconUrl = ResourceHelper.getResUrl("app/saving_plan_52w_reverse.png")
      ),
      PermissionItem(
        R.string.fixed_plan_simple,
        R.string.severalinone_simple_sub,
        iconUrl = ResourceHelper.getResUrl("app/saving_plan_fixed_amount.png")
      ),
      PermissionItem(
        R.string.severalinone_1m,
        R.string.severalinone_1m_sub,
        iconUrl = ResourceHelper.getResUrl("app/saving_plan_12m.png")
      ),
      PermissionItem(
        R.string.severalinone_3m,
        R.string.severalinone_3m_sub,
        iconUrl = ResourceHelper.getResUrl("app/saving_plan_36m.png")
      ),
    )

    PermissionSheet(R.string.severalinone, list, listener = AddPlanTypeClickListener())
      .show(supportFragmentManager, "add-saving-plan-sheet")
  }

  private class AddPlanTypeClickListener : PermissionSheet.OnItemClickListener {
    override fun onClick(sheet: PermissionSheet?, view: View, position: Int) {
      sheet?.dismiss()
      // Positions 0 to 6 follow the sheet's item order. Any other position gives a null mode, and
      // that null is still passed to the editor.
      val mode = when (position) {
        0 -> DepositMode.CUSTOM
        1 -> DepositMode.DAILY_365
        2 -> DepositMode.WEEKLY_52
        3 -> DepositMode.REVERSE_WEEKLY_52
        4 -> DepositMode.FIXED_AMOUNT
        5 -> DepositMode.FIXED_AMOUNT12
        6 -> DepositMode.FIXED_AMOUNT36
        else -> null
      }
      // The context comes from the clicked view, because this nested class has no reference to the
      // activity.
      BaseRuleEditActivity.start(view.context, null, mode)
    }
  }

  private fun showActionDialog() {
    val contents = arrayOf<CharSequence>(
      getString(R.string.adjust),
      getString(R.string.ctrl_sort)
    )
    val dialog = DialogHelper.buildBaseDialog(this)
      .setTitle(R.string.saving_plan_actions)
      .setItems(contents) { dialog, which ->
        if (which == 1) {
          SavingPlanSortPage.start(thisActivity())
        }
      }
      .create()
    showDialog(dialog)
  }

}

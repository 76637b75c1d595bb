/*
 * Lets the user reorder saving plans by dragging, then saves the new order to the server and the
 * DB. plans is the list handed to the adapter, and drags change it directly. savedPlans keeps the
 * last saved order for cancel. A save sends the ids, and on success updates the DB and savedPlans,
 * broadcasts "RefreshSavingPlanHome" and closes the page.
 */
package com.brarara.qianji.savingplan.ui.sort

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.RecyclerView.ViewHolder
import app.ui.dialog.ViewAnimUtils
import com.brarara.qianji.R
import com.brarara.qianji.network.api.saving.SavingPlanApi
import com.brarara.qianji.savingplan.data.SavingPlan
import com.brarara.qianji.savingplan.data.SavingPlanDao2
import com.brarara.qianji.ui.base.view.ProgressButton
import com.brarara.qianji.broadcast.BroadcastSender
import com.brarara.qianji.app.account.AccountManager
import gk.DragListener
import ig.PlanSortAdapter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import com.brarara.qianji.ui.base.BaseActivity
import app.net.RequestListener
import com.brarara.arc.http.response.ValueResponse

/**
 * Sort activity for saving plans: drag to reorder, save order to server and DB.
 * On save, sends a refresh action to the saving plan home.
 */

class SavingPlanSortPage : BaseActivity() {
  private lateinit var recyclerView: RecyclerView
  private lateinit var sortLayout: View

  private val adapter: PlanSortAdapter
  private var itemTouchHelper: ItemTouchHelper? = null

  private val savedPlans = arrayListOf<SavingPlan>() // 已保存的列表，用于取消时回退
  private val plans = arrayListOf<SavingPlan>()      // 当前显示的列表

  private var hasChanges = false

  private lateinit var saveButton: ProgressButton

  /**
   * The adapter is built before onCreate creates itemTouchHelper, so a drag request that arrives
   * earlier is ignored and returns false.
   */
  init {
    adapter = PlanSortAdapter(plans, object : DragListener {
      override fun onStartDrag(vh: ViewHolder): Boolean {
        itemTouchHelper?.startDrag(vh)
        return itemTouchHelper != null
      }
    })
  }

  override fun getLayout(): Int {
    return R.layout.activity_saving_plan_sort
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    recyclerView = fview(R.id.recyclerView) as RecyclerView
    recyclerView.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
    recyclerView.adapter = adapter

    val callback = object : ItemTouchHelper.Callback() {
      // Long-press dragging is off, so a drag starts only when the adapter calls onStartDrag.
      override fun isLongPressDragEnabled(): Boolean {
        return false
      }

      override fun onMove(recyclerView: RecyclerView, viewHolder: ViewHolder, target: ViewHolder): Boolean {
        val fromPosition = viewHolder.bindingAdapterPosition
        val toPosition = target.bindingAdapterPosition
        onItemMove(fromPosition, toPosition)
        return true
      }

      override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: ViewHolder): Int {
        // 只允许上下拖动
        return makeMovementFlags(ItemTouchHelper.UP or ItemTouchHelper.DOWN, 0)
      }

      override fun onSwiped(viewHolder: ViewHolder, direction: Int) {
        //do nothing
      }
    }

    itemTouchHelper = ItemTouchHelper(callback)
    itemTouchHelper!!.attachToRecyclerView(recyclerView)

    sortLayout = fview(R.id.sortLayout) as View
    fview<View>(R.id.sortCancel, View.OnClickListener { onCancelClick(it) })

    saveButton = fview(R.id.sortSave, View.OnClickListener { onSaveClick(it) }) as ProgressButton

    //load data
    loadSavedPlans()
  }

  /**
   * 保存排序结果：先请求接口，成功则写回 DB 并退出页面。
   */
  private fun saveSortOrder() {
    // The ids are taken in display order when save is tapped, and this is the order the server
    // receives. The DB write on success uses plans as it is at that time.
    val ids = plans.map { it.planId }
    val callback = object : RequestListener<ValueResponse<String>>() {
      override fun onExecuteRequest(response: ValueResponse<String>?) {
        super.onExecuteRequest(response)
        // On success the new order becomes the cancel baseline, so a later cancel no longer goes
        // back to the order from before the save.
        if (response != null && response.isSuccess) {
          //先更新到db
          SavingPlanDao2().updateSort(plans)
          //保存为当前列表
          savedPlans.clear()
          savedPlans.addAll(plans)
        }
      }

      // hasChanges is cleared and the bar hidden whether or not the save worked. Only success
      // sends the broadcast and closes the page.
      override fun onFinish(response: ValueResponse<String>?) {
        super.onFinish(response)
        //关闭进度
        saveButton.stopProgress()
        //重置
        hasChanges = false
        updateSortLayoutVisibility()
        if (response != null && response.isSuccess) {
          // 广播通知列表页刷新
          BroadcastSender.sendEmptyAction("RefreshSavingPlanHome")
          finish()
        }
      }

      // This handler only stops the progress indicator. It leaves hasChanges and the bar alone.
      override fun onError(code: Int, message: String?) {
        super.onError(code, message)
        saveButton.stopProgress()
      }
    }

    saveButton.startProgress()
    val call = SavingPlanApi().reorder(AccountManager.getInstance().loginUserID, ids, callback)
    request(call)
  }

  private fun loadSavedPlans() {
    // This appends to both lists without clearing them. It is called only from onCreate.
    GlobalScope.launch {
      val data = withContext(Dispatchers.IO) {
        SavingPlanDao2().listAllPlans(AccountManager.getInstance().loginUserID)
      }
      withContext(Dispatchers.Main) {
        savedPlans.addAll(data)
        plans.addAll(data)
        adapter.notifyDataSetChanged()
      }
    }
  }

  /**
   * This puts back the last saved order from savedPlans and hides the bar. Nothing is sent to the
   * server.
   */
  private fun onCancelClick(v: View) {
    hasChanges = false
    updateSortLayoutVisibility()
    //恢复到之前的排序
    plans.clear()
    plans.addAll(savedPlans)
    adapter.notifyDataSetChanged()
  }

  private fun onSaveClick(v: View) {
    saveSortOrder()
  }

  /**
   * The save/cancel bar slides in while there are unsaved moves and slides away otherwise.
   */
  private fun updateSortLayoutVisibility() {
    if (hasChanges) {
      ViewAnimUtils.showViewFromBottomFast(sortLayout)
    } else {
      ViewAnimUtils.hideViewToBottomFast(sortLayout)
    }
  }

  private fun onItemMove(fromPosition: Int, toPosition: Int) {
    if (fromPosition == toPosition) {
      return
    }

    // Example: for [A, B, C], moving 0 to 2 removes A, giving [B, C], then inserts it at index 2,
    // giving [B, C, A], which matches notifyItemMoved(0, 2).
    val plan = plans[fromPosition]
    plans.remove(plan)
    plans.add(toPosition, plan)

    adapter.notifyItemMoved(fromPosition, toPosition)
    hasChanges = true
    updateSortLayoutVisibility()
  }

  companion object {
    /**
     * The page is started with no extras, since it loads its plans from the DB itself.
     */
    fun start(context: Context) {
      context.startActivity(Intent(context, SavingPlanSortPage::class.java))
    }
  }
}

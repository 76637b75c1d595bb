/*
 * Lets the user reorder asset accounts by dragging them up or down, then save or discard the new
 * order. Accounts come from the local database, either those in one group or all accounts filtered
 * by status, and are copied into two lists: accounts drives the adapter and originalAccounts keeps
 * the last saved order. Each drag moves an entry in accounts and sets hasChanged, which slides in
 * the bottom cancel/save bar. Saving sends the id order to the server; on success the local
 * database and originalAccounts are updated and two local broadcasts announce the change, while
 * cancelling copies originalAccounts back into accounts.
 */
package com.brarara.qianji.asset.sort

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ui.dialog.ViewAnimUtils
import com.brarara.qianji.R
import com.brarara.qianji.data.db.dbhelper.AssetAccountDbHelper
import com.brarara.qianji.data.model.AssetAccount
import com.brarara.qianji.asset.api.AssetApi
import com.brarara.qianji.ui.base.view.ProgressButton
import com.brarara.qianji.broadcast.BroadcastSender
import com.brarara.qianji.app.account.AccountManager
import gk.DragListener
import ic.AssetSortAdapter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import com.brarara.qianji.ui.base.BaseActivity
import app.net.RequestListener
import app.ui.dialog.ViewUtils
import com.brarara.arc.http.response.SingleResponse

class AssetSortPage : BaseActivity() {

    companion object {
        /**
         * A null groupId is stored as an empty string, which makes loadAccounts list every account
         * filtered by status instead of one group.
         */
        fun start(context: Context, groupId: String? = null, status: Int = -1) {
            val intent = Intent(context, AssetSortPage::class.java).putExtra("groupId", groupId
                    ?: "").putExtra("status", status)
            context.startActivity(intent)
        }
    }

    var hasChanged = false //排序发生了变化

    lateinit var groupId: String
    var status = -1
    lateinit var sortLayout: View
    lateinit var btnSave: ProgressButton
    lateinit var rv: RecyclerView
    var itemTouchHelper: ItemTouchHelper? = null
    /**
     * Holds the same AssetAccount objects as accounts, only in the last saved order, so a cancel
     * restores positions rather than field values.
     */
    val originalAccounts = ArrayList<AssetAccount>()//用于取消的时候恢复原数组用
    val accounts = ArrayList<AssetAccount>()
    /**
     * The drag listener can only start a drag once onCreate has created itemTouchHelper; before
     * that it returns false.
     */
    val adapter = AssetSortAdapter(accounts, object : DragListener {
        override fun onStartDrag(vh: RecyclerView.ViewHolder): Boolean {
            itemTouchHelper?.run {
                this.startDrag(vh)
                return true
            }
            return false
        }
    })

    override fun getLayout(): Int {
        return R.layout.app_asset_sort_page
    }

    /**
     * Hides the bar and rebuilds accounts from originalAccounts, undoing every move since the last
     * successful save.
     */
    fun onCancelClick(view: View?) {
        hasChanged = false
        updateSortLayoutVisibility()

        accounts.clear()
        accounts.addAll(originalAccounts)
        adapter.notifyDataSetChanged()
    }

    fun onSaveClick(view: View?) {
        saveOrder()
    }

    fun saveOrder() {
        // Snapshot of ids in the displayed order, for example [B, A, C] after dragging A below B;
        // the same list is sent to the server and written to the database.
        val orders = this.accounts.mapTo(mutableListOf()) { a -> a.id }
        val callback = object : RequestListener<SingleResponse?>() {
            override fun onExecuteRequest(result: SingleResponse?) {
                super.onExecuteRequest(result)
                if (result?.isSuccess == true) {
                    AssetAccountDbHelper().updateOrders(orders)
                    //清空原数组，并讲新的数据重新赋值
                    originalAccounts.clear()
                    originalAccounts.addAll(accounts)
                }
            }

            // Runs whatever the result, so the bar is hidden and hasChanged cleared even when the
            // server did not report success.
            override fun onFinish(result: SingleResponse?) {
                super.onFinish(result)
                btnSave.stopProgress()
                hasChanged = false
                updateSortLayoutVisibility()
                if (result?.isSuccess == true) {
                    BroadcastSender.sendEmptyAction("com.free2017.broadcast.asset.changed.local")
                    BroadcastSender.sendEmptyAction("asset_group.manage.refresh_local")
                }
            }

            // Only stops the progress spinner; hasChanged stays true, so the bar remains visible
            // for another save attempt.
            override fun onError(code: Int, msg: String?) {
                super.onError(code, msg)
                btnSave.stopProgress()
            }
        }
        btnSave.startProgress()
        addRequest(AssetApi().reorder(AccountManager.getInstance().loginUserID, orders, callback))
    }

    fun loadAccounts() {
        // Reads on the IO dispatcher and touches the lists and adapter only on Main; results are
        // appended, so this relies on being called once from onCreate while both lists are still
        // empty.
        GlobalScope.launch {
            val list = withContext(Dispatchers.IO) {
                if (groupId.isNotEmpty()) {
                    AssetAccountDbHelper().listAssetInGroup(AccountManager.getInstance().loginUserID, groupId)
                } else {
                    AssetAccountDbHelper().listAll(AccountManager.getInstance().loginUserID, status, false, -1)
                }
            }
            withContext(Dispatchers.Main) {
                originalAccounts.addAll(list)
                accounts.addAll(list)
                adapter.notifyDataSetChanged()
            }
        }
    }

    //更新取消-确定框的显示隐藏
    fun updateSortLayoutVisibility() {
        if (hasChanged) {
            ViewAnimUtils.showViewFromBottomFast(sortLayout)
        } else {
            ViewAnimUtils.hideViewToBottomFast(sortLayout)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        groupId = intent.getStringExtra("groupId") ?: ""
        status = intent.getIntExtra("status", status)

        rv = fview(R.id.recyclerview)
        rv.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        rv.adapter = adapter
        // Only vertical drag flags are set and swipe flags are 0, so swiping is disabled and
        // onSwiped stays empty.
        val swipeHandler = object : ItemTouchHelper.Callback() {
            override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {
                val drag = ItemTouchHelper.UP or ItemTouchHelper.DOWN
                return makeMovementFlags(drag, 0)
            }

            override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {
                onItemMove(viewHolder.bindingAdapterPosition, target.bindingAdapterPosition)
                return true
            }

            override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {

            }
        }
        itemTouchHelper = ItemTouchHelper(swipeHandler)
        itemTouchHelper?.attachToRecyclerView(rv)

        sortLayout = fview(R.id.layout_asset_sort)
        ViewUtils.setupBottomBar(sortLayout.findViewById(R.id.top_bar))
        fview<View>(R.id.btn_cancel) {
            onCancelClick(it)
        }
        btnSave = fview(R.id.btn_save) {
            onSaveClick(it)
        }

        loadAccounts()
    }

    /**
     * Removing and then inserting at the target index keeps the list in step with notifyItemMoved:
     * moving from 0 to 2 in [A, B, C] gives [B, C] and then [B, C, A].
     */
    fun onItemMove(from: Int, to: Int) {
        // A move onto its own position leaves the order unchanged and must not mark the page as
        // changed.
        if (from == to) {
            return
        }

        val account = accounts[from]
        accounts.remove(account)
        accounts.add(to, account)

        adapter.notifyItemMoved(from, to)

        hasChanged = true
        updateSortLayoutVisibility()
    }


}

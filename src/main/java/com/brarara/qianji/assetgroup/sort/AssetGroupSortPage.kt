/*
 * Shows the current user's asset groups in a vertical list, lets them be reordered by dragging,
 * and saves the new order to the server and then the local database. onCreate wires the
 * RecyclerView, an ItemTouchHelper and the save button, then calls loadGroups, which fills both
 * the working list groups and the baseline originGroups. Each drag step goes through onItemMove,
 * which reorders groups in place, marks the page dirty and reveals the save button. saveOrder
 * sends the group ids in list order. On success it rewrites the local sort and the baseline, hides
 * the button and broadcasts two refresh actions.
 */
package com.brarara.qianji.assetgroup.sort

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ui.dialog.ViewAnimUtils
import com.brarara.qianji.R
import com.brarara.qianji.data.db.dbhelper.AssetGroupDbHelper
import com.brarara.qianji.data.model.AssetGroup
import com.brarara.qianji.network.api.asset.AssetGroupApi
import com.brarara.qianji.ui.base.view.ProgressButton
import com.brarara.qianji.broadcast.BroadcastSender
import com.brarara.qianji.app.account.AccountManager
import gk.DragListener
import kc.GroupSortAdapter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.net.RequestListener
import com.brarara.qianji.ui.base.BaseActivity
import com.brarara.arc.http.response.ValueResponse

class AssetGroupSortPage : BaseActivity() {
    /**
     * Becomes true after any real move, and is cleared as soon as a save request finishes, whether
     * or not it succeeded; updateSaveButton reads it to show or hide btnSave.
     */
    private var dirty = false
    private var itemTouchHelper: ItemTouchHelper? = null
    private val originGroups = ArrayList<AssetGroup>()
    lateinit var rv: RecyclerView

    private val groups = ArrayList<AssetGroup>()
    /**
     * The adapter calls onStartDrag to begin a drag; it returns false if the touch helper has not
     * yet been created in onCreate, so no drag starts.
     */
    private val adapter = GroupSortAdapter(groups, object : DragListener {
        override fun onStartDrag(vh: RecyclerView.ViewHolder): Boolean {
            if (itemTouchHelper != null) {
                itemTouchHelper!!.startDrag(vh)
                return true
            }
            return false
        }
    })
    lateinit var btnSave: ProgressButton

    private fun saveOrder() {
        // Ids follow the displayed order, e.g. groups with ids 3, 1, 7 shown in that order send
        // [3, 1, 7].
        val ids = ArrayList(groups.map { it.groupId })
        val callback = object : RequestListener<ValueResponse<*>>() {
            // Runs after either outcome: it stops the spinner and hides the button by clearing
            // dirty, but broadcasts refresh actions only when the server reports success.
            override fun onFinish(result: ValueResponse<*>?) {
                super.onFinish(result)
                btnSave.stopProgress()
                dirty = false
                updateSaveButton()
                if (result?.isSuccess == true) {
                    BroadcastSender.sendEmptyAction("com.free2017.broadcast.asset.changed.local")
                    BroadcastSender.sendEmptyAction("asset_group.manage.refresh_local")
                }
            }

            // Only stops the spinner here; dirty and the button are left unchanged.
            override fun onError(code: Int, msg: String?) {
                super.onError(code, msg)
                btnSave.stopProgress()
            }

            // On success, the local database takes the sort from the current order, and
            // originGroups is replaced with a copy of that order as the new baseline.
            override fun onExecuteRequest(result: ValueResponse<*>?) {
                super.onExecuteRequest(result)
                if (result?.isSuccess == true) {
                    AssetGroupDbHelper().updateSort(groups)
                    originGroups.clear()
                    originGroups.addAll(groups)
                }
            }
        }
        btnSave.startProgress()
        addRequest(AssetGroupApi().reOrder(AccountManager.getInstance().loginUserID, ids, callback))
    }

    private fun loadGroups() {
        GlobalScope.launch {
            val groups = withContext(Dispatchers.IO) {
                AssetGroupDbHelper().listAll(AccountManager.getInstance().loginUserID)
            }
            withContext(Dispatchers.Main) {
                // Loaded off the main thread and filled in on it; both lists receive the same
                // items, so originGroups holds the order as first loaded.
                originGroups.addAll(groups)
                this@AssetGroupSortPage.groups.addAll(groups)
                adapter.notifyDataSetChanged()
            }
        }
    }

    fun onItemMove(fromPosition: Int, toPosition: Int) {
        // A drop on the same slot returns early, so it does not mark the list dirty.
        if (fromPosition == toPosition) {
            return
        }
        // The item is removed and reinserted at the target index, e.g. [A, B, C] moved 0→2 becomes
        // [B, C] and then [B, C, A].
        val toAdd = groups[fromPosition]
        groups.remove(toAdd)
        groups.add(toPosition, toAdd)
        adapter.notifyItemMoved(fromPosition, toPosition)
        dirty = true
        updateSaveButton()
    }

    fun updateSaveButton() {
        if (dirty) {
            ViewAnimUtils.showViewFromBottom(btnSave)
        } else {
            ViewAnimUtils.hideViewToBottom(btnSave)
        }
    }

    override fun getLayout(): Int {
        return R.layout.page_asset_group_sort
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        rv = fview(R.id.rv)
        rv.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        rv.adapter = adapter
        // Movement is limited to up and down, and the swipe flags are 0. Long-press drag is off,
        // so drags start only through the adapter's DragListener.
        itemTouchHelper = ItemTouchHelper(object : ItemTouchHelper.Callback() {
            override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {
                return makeMovementFlags(ItemTouchHelper.UP or ItemTouchHelper.DOWN, 0)
            }

            override fun isLongPressDragEnabled(): Boolean {
                return false
            }

            override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {
                // This is called once for each neighbour the dragged item passes, so each call
                // shifts it by one slot; returning true confirms the move to the helper.
                onItemMove(viewHolder.bindingAdapterPosition, target.bindingAdapterPosition)
                return true
            }

            override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {

            }
        })
        itemTouchHelper!!.attachToRecyclerView(rv)
        // The save button sends the current order.
        btnSave = fview<ProgressButton>(R.id.btn_save) { saveOrder() }
        // This runs last, after the adapter is attached, so notifyDataSetChanged refreshes a list
        // that is already shown.
        loadGroups()
    }

    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, AssetGroupSortPage::class.java))
        }
    }
}

package com.brarara.qianji.assetgroup.manage

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.ui.dialog.DialogHelper
import com.afollestad.materialdialogs.MaterialDialog
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton
import com.brarara.qianji.R
import com.brarara.qianji.asset.sort.AssetSortPage
import com.brarara.qianji.assetgroup.sort.AssetGroupSortPage
import com.brarara.qianji.data.db.dbhelper.AssetAccountDbHelper
import com.brarara.qianji.data.model.AssetAccount
import com.brarara.qianji.data.model.AssetGroup
import com.brarara.qianji.ui.user.vip.VipInfoActivity
import com.brarara.qianji.ui.view.SwitchButton
import com.gartedor.easyandroid.ui.pulltorefresh.PtrRecyclerView
import com.brarara.qianji.broadcast.BroadcastSender
import com.brarara.qianji.app.account.AccountManager
import com.brarara.qianji.ui.webview.WebViewActivity
import jc.AssetGroupManagePresenter
import jc.AssetGroupManageView
import jc.AssetGroupSelectAssetAdapter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.base.receiver.BaseActionReceiver
import com.brarara.qianji.ui.base.BaseActivity2
import app.ui.dialog.ViewUtils
import com.gartedor.easyandroid.ui.pulltorefresh.OnPtrListener
import app.ui.decoration.SpaceItemDecoration
import yj.VipChecker
import app.net.callback.ResultCallback as Callback
import utils.DialogUtils
import app.log.Logger
import app.device.vendor.DimenUtils

class AssetGroupManageAct : BaseActivity2(), AssetGroupManageView {

  private lateinit var recyclerView: PtrRecyclerView
  private val groups = ArrayList<AssetGroup>()
  private lateinit var adapter: AssetGroupManageAdapter
  private lateinit var swipeRefresh: SwipeRefreshLayout
  private lateinit var fabAdd: ExtendedFloatingActionButton

  private lateinit var presenter: AssetGroupManagePresenter

  private var firstLoad = true
  override fun getThemeResId(): Int {
    return R.style.LadyPurpleAppTheme
  }

  override fun getLayout(): Int {
    return R.layout.act_asset_group_manage
  }

  companion object {
    const val CHOOSE_ASSET_MODE_ALL = 0
    const val CHOOSE_ASSET_MODE_NOT_GROUPED = 1
  }

  private fun checkAssetGroupPermission(): Boolean {
    if (!VipChecker.canUserAssetGroup()) {
      MaterialAlertDialogBuilder(this)
          .setTitle(R.string.title_asset_group_vip)
          .setMessage(R.string.tip_asset_group_vip)
          .setNegativeButton(R.string.cancel, null)
          .setPositiveButton(R.string.action_open_vip, { _, _ ->
            startActivity(Intent(this, VipInfoActivity::class.java))
          })
          .show()
      return false
    }
    return true
  }

  private fun loadAssets(groupID: String, mode: Int, callback: Callback<Any?>) {
    // The query runs on the IO dispatcher and the callback runs back on the lifecycle scope, so it
    // is cancelled if the activity is destroyed; a failure logs and shows a toast without calling
    // the callback.
    lifecycleScope.launch {
      try {
        val res = withContext(Dispatchers.IO) {
          // CHOOSE_ASSET_MODE_ALL lists every asset outside this group, including ones in other
          // groups; any other mode lists only assets in no group.
          if (mode == CHOOSE_ASSET_MODE_ALL) {
            AssetAccountDbHelper().listAssetNotInGroup(AccountManager.getInstance().loginUserID, groupID)
          } else {
            AssetAccountDbHelper().listAssetNotGrouped(AccountManager.getInstance().loginUserID)
          }
        }
        callback.apply(res)
      } catch (e: Exception) {
        Logger.e("Failed to load assets", e)
        Toast.makeText(this@AssetGroupManageAct, R.string.failed_to_load, Toast.LENGTH_SHORT).show()
      }
    }
  }

  /**
   * Only a successful add reloads the list and notifies other screens of the asset change.
   */
  override fun onAddAssetsToGroup(success: Boolean, groupID: String) {
    if (success) {
      presenter.loadList(false)
      sendAssetChangedBroadcast()
    }
  }

  /**
   * Other screens listening for this local action are told that assets changed after each group
   * edit.
   */
  private fun sendAssetChangedBroadcast() {
    BroadcastSender.sendEmptyAction("com.free2017.broadcast.asset.changed.local")
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    swipeRefresh = fview(R.id.swipeRefresh) as SwipeRefreshLayout
    recyclerView = fview(R.id.recyclerView) as PtrRecyclerView
    recyclerView.bindSwipeRefresh(swipeRefresh)
    recyclerView.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
    adapter = AssetGroupManageAdapter(groups, object : AssetGroupManageAdapter.Listener {
      override fun onAddAsset(view: View, group: AssetGroup) {
        loadAssets(group.groupId, CHOOSE_ASSET_MODE_NOT_GROUPED) {
          @Suppress("UNCHECKED_CAST")
          val assets = it as List<AssetAccount>
          showAddAssetsDialog(group, assets, CHOOSE_ASSET_MODE_NOT_GROUPED)
        }
      }

      override fun onAssetClicked(view: View, asset: AssetAccount) {
        showAssetActions(asset)
      }

      override fun onGroupMenuClicked(view: View, group: AssetGroup) {
        showGroupMenu(group)
      }

    })
    // Every kind of adapter change re-checks the empty view, so inserts, removals and full reloads
    // all keep it in step with the groups list.
    adapter.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
      override fun onChanged() {
        super.onChanged()
        updateEmptyView()
      }

      override fun onItemRangeChanged(positionStart: Int, itemCount: Int, payload: Any?) {
        super.onItemRangeChanged(positionStart, itemCount, payload)
        updateEmptyView()
      }

      override fun onItemRangeInserted(positionStart: Int, itemCount: Int) {
        super.onItemRangeInserted(positionStart, itemCount)
        updateEmptyView()
      }

      override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) {
        super.onItemRangeRemoved(positionStart, itemCount)
        updateEmptyView()
      }
    })
    recyclerView.adapter = adapter
    val screenWidth = DimenUtils.dimen(R.dimen.asset_group_manage_spacing)
    recyclerView.addItemDecoration(SpaceItemDecoration(0, screenWidth))

    fabAdd = fview(R.id.fabAdd) as ExtendedFloatingActionButton
    ViewUtils.setupFab(fabAdd)
    fabAdd.setOnClickListener { onAddGroupClicked(it) }

    presenter = AssetGroupManagePresenterImpl(this)

    recyclerView.setOnPtrListener(object : OnPtrListener {
      override fun onLoadMore() {
      }

      override fun onRefresh() {
        // Refresh passes false on the first pull and true afterwards; firstLoad flips after the
        // first call, so only the initial load gets false.
        presenter.loadList(!firstLoad)
        if (firstLoad) firstLoad = false
      }

    })
    toolbar?.setOnClickListener { onScrollToTopClicked(it) }
    registerActionReceiver(object : BaseActionReceiver() {
      override fun handleAction(intent: Intent) {
        when (intent.action) {
          "asset_group.manage.refresh_local" -> {
            // Resetting firstLoad makes the next refresh behave like the first load again, passing
            // false to loadList.
            firstLoad = true
            recyclerView.startRefresh()
          }
        }
      }
    }, "asset_group.manage.refresh_local")
    recyclerView.startRefresh()
  }

  override fun onMenuItemClick(item: MenuItem?): Boolean {
    if (item?.itemId == R.id.help) {
      WebViewActivity.start(this, "https://docs.app.example/assets/group.html", null)
      return true
    }
    return super.onMenuItemClick(item)
  }

  private fun onAddGroupClicked(v: View) {
    showGroupNameDialog(null)
  }

  private fun onScrollToTopClicked(v: View) {
    recyclerView.smoothScrollToPosition(0)
  }

  /**
   * A null list leaves the current groups untouched; the refresh indicator is only completed when
   * isLoadMore is true.
   */
  override fun onGetList(groups: List<AssetGroup>?, total: Boolean, isLoadMore: Boolean) {
    if (groups != null) {
      this.groups.clear()
      this.groups.addAll(groups)
      adapter.notifyDataSetChanged()
    }
    if (isLoadMore) {
      recyclerView.onRefreshComplete()
    }
  }

  override fun onSubmitGroup(group: AssetGroup?) {
    // The progress dialog shown by submitGroup is cleared before anything else, even when the
    // result is null.
    clearDialog()
    if (group == null) return
    // indexOf relies on AssetGroup equality; a match means a rename, so only the name is copied
    // onto the existing entry, otherwise the group is appended at the end.
    val index = groups.indexOf(group)
    if (index >= 0) {
      groups[index].setName(group.name)
      adapter.notifyItemChanged(index)
    } else {
      groups.add(group)
      adapter.notifyItemInserted(groups.size - 1)
    }
    sendAssetChangedBroadcast()
  }

  private fun showGroupNameDialog(group: AssetGroup?) {
    // Creating and renaming a group both need asset-group permission; without it an upgrade prompt
    // is shown instead.
    if (!checkAssetGroupPermission()) return
    val title = if (group != null) R.string.rename_asset_group else R.string.create_asset_group
    val hint = getString(R.string.hint_asset_group_name)
    val groupName = group?.name
    // The dialog prefills the current name when renaming; the numeric arguments set the input
    // limits, with 32 as the longest name.
    val dialog = DialogHelper.buildSimpleInputDialog(this, getString(title), "", hint, groupName, 1, 2, 32, { dialog, input ->
      onGroupNameEntered(this, group, dialog, input)
    })
    DialogUtils.prepare(dialog, null)
    showDialog(dialog)
  }

  private fun onGroupNameEntered(act: AssetGroupManageAct, group: AssetGroup?, dialog: MaterialDialog, input: CharSequence) {
    val name = input.toString().trim()
    // A name that is blank after trimming is ignored and the dialog result is dropped.
    if (TextUtils.isEmpty(name)) return
    act.submitGroup(group, name)
  }

  private fun showGroupMenu(group: AssetGroup) {
    val dialog = MaterialAlertDialogBuilder(this)
        .setCancelable(true)
        .setTitle(R.string.choose_action)
        .setItems(arrayOf(getString(R.string.rename_asset_group), getString(R.string.sort_asset_group), getString(R.string.delete))) { dlg, which ->
          onGroupMenuChoice(this, group, dlg, which)
        }
    dialog.show()
  }

  private fun onGroupMenuChoice(act: AssetGroupManageAct, group: AssetGroup, dlg: DialogInterface, which: Int) {
    // Choice indexes follow the order of the items array: rename, sort, delete.
    when (which) {
      0 -> act.showGroupNameDialog(group)
      1 -> act.openGroupSort()
      2 -> {
        // A group that still holds assets gets a different confirmation message
        val subList = group.subList
        // Both a null and an empty subList count as a group with no assets.
        val message = if (subList != null && !subList.isEmpty()) R.string.delete_asset_group_with_assets else R.string.delete_asset_group
        DialogHelper.buildSimpleAlertDialog(act, R.string.title_asset_group_vip, message) { _, _ ->
          act.deleteGroup(group)
        }.show()
      }
    }
  }

  private fun showAddAssetsDialog(group: AssetGroup, assets: List<AssetAccount>, chooseAssetMode: Int) {
    val rv = RecyclerView(this)
    rv.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
    rv.adapter = AssetGroupSelectAssetAdapter(assets)
    val contentView = LayoutInflater.from(this).inflate(R.layout.act_asset_group_manage_group_addasset_switch, null)
    val switch = contentView.findViewById<SwitchButton>(R.id.switchBtn)
    // The switch position is the reverse of the mode constants: position 0 means
    // CHOOSE_ASSET_MODE_NOT_GROUPED (1), position 1 means CHOOSE_ASSET_MODE_ALL (0).
    val defaultMode = if (chooseAssetMode == CHOOSE_ASSET_MODE_NOT_GROUPED) 0 else 1
    switch.setSelect(defaultMode)
    switch.setOnSwitchChangedListener { onSelectModeChanged(this, group, rv, it) }
    MaterialAlertDialogBuilder(this)
        .setCustomTitle(contentView)
        .setView(rv)
        .setNegativeButton(R.string.cancel, null)
        .setPositiveButton(R.string.confirm) { dlg, which ->
          onAddAssetsConfirmed(rv, this, group, dlg, which)
        }
        .show()
  }

  private fun onSelectModeChanged(act: AssetGroupManageAct, group: AssetGroup, rv: RecyclerView, which: Int) {
    // Switch position 0 lists only ungrouped assets, otherwise every asset outside this group
    val mode = if (which == 0) CHOOSE_ASSET_MODE_NOT_GROUPED else CHOOSE_ASSET_MODE_ALL
    // The reloaded list replaces the dialog's adapter, so any selections made before the switch
    // are dropped.
    act.loadAssets(group.groupId, mode) {
      @Suppress("UNCHECKED_CAST")
      bindAssetAdapter(rv, it as List<AssetAccount>)
    }
  }

  private fun onAddAssetsConfirmed(rv: RecyclerView, act: AssetGroupManageAct, group: AssetGroup, dlg: DialogInterface, which: Int) {
    // Selections are read from whichever adapter is currently bound, which may have been swapped
    // by the mode switch.
    val selectAdapter = rv.adapter as AssetGroupSelectAssetAdapter
    val ids = selectAdapter.selects.map { it.id }
    // Confirming with nothing selected does nothing and sends no request.
    if (ids.isEmpty()) return
    act.presenter.addAssetsToGroup(group, ids)
  }

  private fun showAssetActions(asset: AssetAccount) {
    val dialog = DialogHelper.buildBaseDialog(this)
        .setTitle(R.string.choose_action)
        .setItems(arrayOf(getString(R.string.sort_asset), getString(R.string.remove_from_asset_group))) { dlg, which ->
          onAssetMenuChoice(this, asset, dlg, which)
        }
    showDialog(dialog.create())
  }

  private fun onAssetMenuChoice(act: AssetGroupManageAct, asset: AssetAccount, dlg: DialogInterface, which: Int) {
    // Indexes follow the item order: sort asset, then remove from group.
    when (which) {
      0 -> act.openAssetSort(asset.groupId)
      1 -> act.removeAssetFromGroup(asset)
    }
  }

  /**
   * The owning group is looked up by groupId among the loaded groups; if none matches, nothing is
   * removed and no request is sent, though the list is still redrawn.
   */
  private fun removeAssetFromGroup(asset: AssetAccount) {
    var group: AssetGroup? = null
    for (g in groups) {
      if (g.groupId == asset.groupId) {
        group = g
        break
      }
    }
    group?.removeAsset(asset)
    adapter.notifyDataSetChanged()
    if (group != null) {
      presenter.removeAssetFromGroup(group, asset)
    }
  }

  private fun bindAssetAdapter(rv: RecyclerView, assets: List<AssetAccount>) {
    rv.adapter = AssetGroupSelectAssetAdapter(assets)
  }

  override fun onRemoveAssetFromGroup(success: Boolean, group: AssetGroup, asset: AssetAccount) {
    if (success) {
      presenter.loadList(false)
      sendAssetChangedBroadcast()
    }
  }

  private fun updateEmptyView() {
    val emptyView = fview<View>(R.id.emptyView)
    if (groups.isEmpty()) {
      emptyView.visibility = View.VISIBLE
    } else {
      emptyView.visibility = View.GONE
    }
  }

  /**
   * The progress dialog from deleteGroup is cleared whatever the outcome.
   */
  override fun onDeleteGroup(success: Boolean, group: AssetGroup) {
    clearDialog()
    if (success) {
      val index = groups.indexOf(group)
      groups.removeAt(index)
      // When the last group goes, a full data-set change is sent instead of a single removal.
      if (groups.isEmpty()) {
        adapter.notifyDataSetChanged()
      } else {
        adapter.notifyItemRemoved(index)
      }
      sendAssetChangedBroadcast()
    }
  }

  private fun openAssetSort(groupId: String) {
    AssetSortPage.start(this, groupId)
  }

  private fun deleteGroup(group: AssetGroup) {
    showDialog(DialogHelper.buildSimpleProgressDialog(this))
    presenter.deleteGroup(group)
  }

  private fun openGroupSort() {
    AssetGroupSortPage.start(this)
  }

  private fun submitGroup(group: AssetGroup?, name: String) {
    showDialog(DialogHelper.buildSimpleProgressDialog(this))
    presenter.submitGroup(group?.groupId, name)
  }

}

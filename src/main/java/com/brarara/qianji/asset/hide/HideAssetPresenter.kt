/*
 * Loads the user's hidden asset accounts and lets one account's visibility be changed on the
 * server. A local load reads the database on a background thread and posts the result to a weak
 * handler. The handler's callback shows that list and then starts a remote load when the message
 * asks for a refresh. A remote load saves the server list and records the update time that the
 * next local load checks. hideAsset updates the local record, broadcasts the change and clears the
 * book asset cache once the server reports success.
 */
package com.brarara.qianji.asset.hide

import android.os.Message
import com.brarara.arc.http.response.ListResponse
import com.brarara.arc.http.response.SingleResponse
import com.brarara.qianji.AppHelper
import com.brarara.qianji.app.account.AccountManager
import com.brarara.qianji.asset.api.AssetApi
import com.brarara.qianji.bill.add.BookAssetCache
import com.brarara.qianji.broadcast.BroadcastSender
import com.brarara.qianji.data.model.AssetAccount
import com.brarara.qianji.db.dao.AssetAccountManager
import com.brarara.qianji.mvp.BasePX
import app.net.RequestListener
import app.ui.dialog.CollectionUtils
import app.base.core.thread.ThreadUtils
import app.base.core.thread.WeakHandler

class HideAssetPresenter(view: HideAssetView) : BasePX<HideAssetView>(view),
  HideAssetPresenter2 {

  companion object {

    const val MSG_LOAD_DB_FINISHED = 0x101

    class PresenterHandler(ref: HideAssetPresenter) : WeakHandler<HideAssetPresenter>(ref) {
      override fun onMessage(msg: Message) {
        if (msg.what == MSG_LOAD_DB_FINISHED) {
          // arg1 carries the refresh flag set in loadLocal, so 1 makes onListLoaded follow the
          // shown list with a remote load.
          ref.onListLoaded(msg.obj as List<AssetAccount>, msg.arg1 == 1)
        }
      }
    }
  }

  /**
   * Created with the presenter, so messages sent from loadLocal's worker thread come back through
   * it to onListLoaded.
   */
  private val handler = PresenterHandler(this)

  override fun hideAsset(asset: AssetAccount) {
    val callback = object : RequestListener<SingleResponse>() {

      override fun onError(code: Int, message: String?) {
        super.onError(code, message)
        view!!.onHide(asset, false)
      }

      override fun onExecuteRequest(response: SingleResponse?) {
        super.onExecuteRequest(response)
        // Local state changes only on a successful response: toggleVisible flips the flag so the
        // stored record matches the server, the broadcast tells listening screens, and the cache
        // is cleared.
        if (response!!.isSuccess) {
          asset.toggleVisible()
          AssetAccountManager().insertOrReplace(asset)
          BroadcastSender.sendEmptyAction("com.free2017.broadcastasset.visible_changed")
          BookAssetCache.INSTANCE.clearAssetCache()
        }
      }

      override fun onFinish(response: SingleResponse?) {
        super.onFinish(response)
        // onFinish runs only for a successful response; a failed one reaches onError alone.
        view!!.onHide(asset, true)
      }
    }
    // asset.id must be set; a null id throws here before any request is added.
    val request = AssetApi().visible(AccountManager.getInstance().loginUserID, asset.id!!, callback)
    addRequest(request)
  }

  /**
   * true goes straight to the server, while false reads the database first, which may chain a
   * remote load through onListLoaded.
   */
  override fun loadList(refresh: Boolean) {
    if (refresh) {
      loadRemote()
      return
    }
    loadLocal()
  }

  private fun loadRemote() {
    val callback =
      object : RequestListener<ListResponse<AssetAccount>>() {
        override fun onError(code: Int, message: String?) {
          super.onError(code, message)
          view?.onGetList(null, false)
        }

        override fun onExecuteRequest(response: ListResponse<AssetAccount>?) {
          super.onExecuteRequest(response)
          if (response!!.isSuccess) {
            val assets = response.data
            // The recorded time is what the two-hour check in loadLocal measures from, so it is
            // set only after a successful fetch.
            AssetAccountManager().saveList(assets, false)
            AppHelper.recordTimeUser(getUpdateKey())
          }
        }

        override fun onFinish(response: ListResponse<AssetAccount>?) {
          super.onFinish(response)
          // Passes false because no further load follows, unlike onListLoaded, which passes true
          // when a remote load is about to start.
          view?.onGetList(response!!.data, false)
        }
      }

    addRequest(AssetApi().list(2, callback))
  }

  private fun loadLocal() {
    ThreadUtils.execute(object : Runnable {

      override fun run() {
        // Runs off the main thread and reads only the logged-in user's hidden assets.
        val hideAssets = AssetAccountManager().listHide(AccountManager.getInstance().loginUserID)
        val msg = handler.obtainMessage()
        msg.what = MSG_LOAD_DB_FINISHED
        msg.obj = hideAssets
        // 本地为空或数据超过两小时时需要从服务器刷新
        msg.arg1 = if (CollectionUtils.isEmpty(hideAssets) || AppHelper.timeoutUser(getUpdateKey(),
                                                                                    7200000L)) 1 else 0
        // Delivered to handler, which turns arg1 into the refresh argument of onListLoaded.
        msg.sendToTarget()
      }
    })
  }

  /**
   * The local list is shown at once, and a later remote result replaces it through onGetList.
   */
  private fun onListLoaded(assets: List<AssetAccount>?, refresh: Boolean) {
    view?.onGetList(assets, refresh)
    if (refresh) {
      loadRemote()
    }
  }

  /**
   * loadRemote writes this key and loadLocal reads it, so both must use the same string.
   */
  private fun getUpdateKey(): String {
    return "last_update_hide_asset"
  }

}

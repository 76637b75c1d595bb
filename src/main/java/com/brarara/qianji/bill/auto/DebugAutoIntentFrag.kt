/*
 * Shows a debug screen where a typed link that starts with the auto-task scheme prefix is launched
 * as an intent, above a paged list of AutoTaskLog entries for the logged-in user. loadLogs queries
 * AutoTaskLogCache one page at a time on a worker thread and posts the result to LoadHandler.
 * LoadHandler's onLogsLoaded then runs on the handler's thread and either replaces the list
 * (refresh) or appends to it (load more). logs backs the adapter, so it is changed before each
 * matching notify call. A registered broadcast action also triggers a refresh.
 */
package com.brarara.qianji.bill.auto

import android.content.Intent
import android.net.Uri
import android.os.Message
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.base.receiver.BaseActionReceiver
import com.brarara.qianji.R
import com.brarara.qianji.data.model.AutoTaskLog
import com.brarara.qianji.ui.webview.WebViewActivity
import com.gartedor.easyandroid.ui.pulltorefresh.PtrRecyclerView
import com.gartedor.easyandroid.ui.pulltorefresh.OnPtrListener
import com.brarara.qianji.ui.fragment.BaseFragment
import app.base.core.thread.ThreadUtils
import app.base.core.thread.WeakHandler
import app.device.vendor.ToastUtils
import app.ui.dialog.ViewAnimUtils
import com.brarara.qianji.app.account.AccountManager
import com.brarara.qianji.bill.auto.AutoTaskLogAdapter
import com.brarara.qianji.data.bill.AutoTaskLogCache as AutoTaskLogDao
import com.brarara.qianji.ui.view.TopScrollable as FragmentView

class DebugAutoIntentFrag : BaseFragment(), FragmentView {
    private lateinit var recyclerView: PtrRecyclerView

    private val handler = LoadHandler(this)
    /**
     * Next page to request: reset to 0 on refresh and advanced after every query, so the first
     * load fetches page 0 and each load-more fetches the page after it.
     */
    private var pageIndex = 0
    private val logs = arrayListOf<AutoTaskLog>()
    private val adapter = AutoTaskLogAdapter(logs)

    /**
     * Holds the fragment weakly, so a pending message does not keep it alive; messages that arrive
     * after it is gone, or that have another what, are dropped.
     */
    private class LoadHandler(frag: DebugAutoIntentFrag) : WeakHandler<DebugAutoIntentFrag>(frag) {
        companion object {
            const val MSG_LOAD_FINISHED = 1
        }

        override fun onMessage(msg: Message) {
            val ref = this.ref
            if (ref != null && msg.what == MSG_LOAD_FINISHED) {
                // arg1 carries the refresh flag as 1 or 0, set in queryLogs.
                ref.onLogsLoaded(msg.obj as List<AutoTaskLog>, msg.arg1)
            }
        }

    }

    private fun onOpenLinkClicked(view: View) {
        val urlEditText = fview<EditText>(R.id.input_url)
        val url = urlEditText.text.toString()
        val finalUrl = url.trim()

        // Blank input and anything not starting with the scheme prefix from resources are rejected
        // before any intent is built.
        if (TextUtils.isEmpty(finalUrl) || !finalUrl.startsWith(getString(R.string.auto_task_schema_prefix))) {
            ToastUtils.getInstance().showToast("链接错误！")
            return
        }

        try {
            // Only the data URI is set, so the system picks the target activity; if none matches,
            // startActivity throws and the error is only printed.
            val intent = Intent()
            intent.setData(Uri.parse(finalUrl))
            startActivity(intent)
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }

    private fun onHelpClicked(view:View) {
        WebViewActivity.start(context, "http://docs.example/plugin/auto_tasker.html", null)
    }

    private fun onClearClicked(view:View) {
        fview<EditText>(R.id.input_url).setText(null)
    }

    private fun loadLogs(refresh:Boolean) {
        ThreadUtils.run { queryLogs(refresh, this) }
    }

    private fun queryLogs(refresh:Boolean, frag:DebugAutoIntentFrag) {
        // Runs on the worker thread started by loadLogs, so pageIndex is read and written off the
        // main thread.
        if (refresh) pageIndex = 0
        val list = AutoTaskLogDao().listAll(AccountManager.getInstance().loginUserID, pageIndex)

        pageIndex++
        val msg = frag.handler.obtainMessage()
        msg.obj = list
        // The page goes in obj and the refresh flag goes in arg1 as 1 or 0, for onLogsLoaded to
        // unpack.
        msg.arg1 = if (refresh) 1 else 0
        msg.what = LoadHandler.MSG_LOAD_FINISHED
        msg.sendToTarget()
    }

    private fun onLogsLoaded(list:List<AutoTaskLog>, _refresh:Int) {
        val refresh = _refresh == 1
        if (refresh) {
            logs.clear()
            logs.addAll(list)

            adapter.notifyDataSetChanged()
            recyclerView.onRefreshComplete()
        } else {
            // The size before appending is the first inserted position; e.g. 100 shown logs plus
            // 40 new ones give notifyItemRangeInserted(100, 40).
            val lastIndex = logs.size
            logs.addAll(list)
            adapter.notifyItemRangeInserted(lastIndex, list.size)

            // The second argument is true only when the page held at least 100 entries: a page of
            // 100 gives true and a page of 40 gives false.
            recyclerView.onLoadMoreComplete(true, list.size >=100)
        }
    }

    override fun getLayout(): Int {
        return R.layout.fragment_plugin_debug_intent
    }

    override fun initViews() {
        bindClick<View>(R.id.bt_copy) { onOpenLinkClicked(it) }
        bindClick<View>(R.id.bt_help) { onHelpClicked(it) }
        bindClick<View>(R.id.bt_clear) { onClearClicked(it) }

        val swipeRefresh = fview<SwipeRefreshLayout>(R.id.swiperefresh_layout)

        recyclerView = fview(R.id.recyclerview)
        recyclerView.setLayoutManager(LinearLayoutManager(context, RecyclerView.VERTICAL, false))
        recyclerView.addItemDecoration(ViewAnimUtils.newSpaceDecoration())
        recyclerView.bindSwipeRefresh(swipeRefresh)
        recyclerView.setAdapter(adapter)

        recyclerView.setOnPtrListener(object : OnPtrListener {
            override fun onRefresh() {
                loadLogs(true)
            }

            override fun onLoadMore() {
                loadLogs(false)
            }
        })

        // Starts the first load through the same listener path as a user pull.
        recyclerView.startRefresh()


        // Any received action reloads from page 0 and replaces the shown logs.
        val receiver = object : BaseActionReceiver() {
            override fun handleAction(intent: Intent) {
                loadLogs(true)
            }
        }

        registerReceiver(receiver, "com.free2017.broadcast.autotasklog.refresh")
    }

    override fun scrollToTop() {
        recyclerView.smoothScrollToPosition(0)
    }
}

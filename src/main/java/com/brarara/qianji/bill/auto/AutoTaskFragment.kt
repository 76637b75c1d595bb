/*
 * Shows the user's auto task logs in a paged list with pull to refresh and load more, plus debug
 * buttons that open a typed link. loadLogs reads one page from the log cache on a background
 * thread and posts it to a weak handler. On the main thread, showLogs then replaces the list on
 * refresh or appends it. pageIndex is the page cursor these loads share, and a broadcast action
 * also triggers a refresh. rv is assigned in initViews, which must run before any load result
 * arrives.
 */
package com.brarara.qianji.bill.auto

import android.content.Intent
import android.net.Uri
import android.os.Message
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.device.vendor.ToastUtils
import app.ui.dialog.ViewAnimUtils
import app.base.receiver.BaseActionReceiver
import app.base.core.thread.ThreadUtils
import app.base.core.thread.WeakHandler
import com.brarara.qianji.R
import com.brarara.qianji.app.account.AccountManager
import com.brarara.qianji.data.bill.AutoTaskLogCache
import com.brarara.qianji.data.model.AutoTaskLog
import com.brarara.qianji.ui.fragment.BaseFragment
import com.brarara.qianji.ui.view.TopScrollable
import com.brarara.qianji.ui.webview.WebViewActivity
import com.gartedor.easyandroid.ui.pulltorefresh.OnPtrListener
import com.gartedor.easyandroid.ui.pulltorefresh.PtrRecyclerView

class AutoTaskFragment : BaseFragment(), TopScrollable {

    /**
     * Backs the adapter, so it is changed only in showLogs, followed by the matching notify call.
     */
    private val logs = ArrayList<AutoTaskLog>()
    private val adapter = AutoTaskLogAdapter(logs)

    /**
     * The next page to read: refresh resets it to 0, and it is incremented after every read, even
     * an empty one.
     */
    private var pageIndex = 0

    private val handler = LogHandler(this)

    private class LogHandler(ref: AutoTaskFragment) : WeakHandler<AutoTaskFragment>(ref) {
        companion object {
            const val MSG_LOAD_FINISHED = 1
        }

        override fun onMessage(msg: Message) {
            // The fragment may already be gone, in which case the result is dropped.
            if (ref == null)
                return
            if (msg.what == MSG_LOAD_FINISHED) {
                ref!!.showLogs(msg.obj as List<AutoTaskLog>, msg.arg1)
            }
        }
    }

    override fun getLayout(): Int {
        return R.layout.fragment_auto_task
    }

    private fun showLogs(logs: List<AutoTaskLog>, loadType: Int) {
        // 1 comes from a refresh in loadLogs, and any other value means a load-more page.
        if (loadType == 1) {
            this.logs.clear()
            this.logs.addAll(logs)
            adapter.notifyDataSetChanged()
            rv.onRefreshComplete()
        } else {
            val old = this.logs.size
            this.logs.addAll(logs)
            // For example, with 20 logs shown and 100 new ones, this notifies an insertion of 100
            // items at position 20.
            adapter.notifyItemRangeInserted(old, logs.size)
            // The second argument is true only when the page held 100 or more logs, so a page of
            // 37 passes false.
            rv.onLoadMoreComplete(true, logs.size >= 100)
        }
    }

    private fun loadLogs(refresh: Boolean) {
        ThreadUtils.execute(object : Runnable {
            override fun run() {
                // The reset happens on the worker thread just before the read, so a refresh always
                // reads page 0.
                if (refresh) pageIndex = 0
                val cache = AutoTaskLogCache()
                val result = cache.listAll(AccountManager.getInstance().loginUserID, pageIndex)
                pageIndex++

                val msg = handler.obtainMessage()
                msg.obj = result
                // arg1 carries the refresh flag so showLogs knows whether to replace or append.
                msg.arg1 = if (refresh) 1 else 0
                msg.what = LogHandler.MSG_LOAD_FINISHED
                msg.sendToTarget()
            }
        })
    }


    override fun initViews() {
        setOnClick<View>(R.id.openUrlBtn, object : View.OnClickListener {
            override fun onClick(v: View?) {
                val urlEdittext = fview<EditText>(R.id.debug_auto_edittext)
                val url = urlEdittext.text.toString()
                val trimUrl = url.trim()
                // The text is trimmed first, and only links starting with the configured schema
                // prefix are opened; anything else shows a toast.
                if (!TextUtils.isEmpty(trimUrl) && trimUrl.startsWith(getString(R.string.auto_task_schema_prefix))) {
                    val intent = Intent()
                    // Any throwable from parsing the link or starting the activity is caught and
                    // printed, so a bad link does not crash the screen.
                    try {
                        intent.data = Uri.parse(trimUrl)
                        startActivity(intent)
                    } catch (e: Throwable) {
                        e.printStackTrace()
                    }
                } else {
                    ToastUtils.getInstance().show("链接错误！")
                }
            }
        })
        setOnClick<View>(R.id.helperBtn, object : View.OnClickListener {
            override fun onClick(v: View?) {
                WebViewActivity.start(context, "http://docs.app.example/plugin/auto_tasker.html",null)
            }
        })
        setOnClick<View>(R.id.cleanBtn, object : View.OnClickListener {
            override fun onClick(v: View?) {
                val urlEdittext = fview<EditText>(R.id.debug_auto_edittext)
                urlEdittext.setText(null)
            }
        })

        val refreshLayout = fview<SwipeRefreshLayout>(R.id.refreshLayout)
        // rv must be assigned before startRefresh below, since that load ends in showLogs, which
        // uses rv.
        rv = fview(R.id.recyclerview)
        rv.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        rv.addItemDecoration(ViewAnimUtils.newSpaceDecoration())
        rv.bindSwipeRefresh(refreshLayout)
        rv.adapter = adapter

        // Pull down reloads from page 0 and replaces the list, while reaching the end appends the
        // next page.
        rv.setOnPtrListener(object : OnPtrListener {
            override fun onLoadMore() {
                loadLogs(false)
            }

            override fun onRefresh() {
                loadLogs(true)
            }
        })

        // Starts the first load as soon as the views are set up.
        rv.startRefresh()

        // The broadcast action reloads the list from page 0.
        registerAction(object : BaseActionReceiver() {
            override fun handleAction(intent: Intent) {
                loadLogs(true)
            }
        }, "com.free2017.broadcast.autotasklog.refresh")
    }

    override fun scrollToTop() {
        rv.smoothScrollToPosition(0)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * lateinit: touching rv before initViews assigns it throws.
     */
    private lateinit var rv: PtrRecyclerView
}

/*
 * Shows a bottom sheet listing book types, filling it first from a JSON cache file in internal
 * storage and then, when needed, from the server. initViews sets up the list and the retry layout,
 * then starts a background cache read. The result comes back through BookTypeHandler to onGetData,
 * which refills the shared bookTypes list and decides whether to call requestBookTypes. A
 * successful server response rewrites the cache file and stamps the refresh time, then flows into
 * onGetData again as a non-cache result. Tapping a row passes the fragment and the chosen BookType
 * to the optional callback.
 */
package com.brarara.qianji.book.submit

import android.os.Message
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.base.core.thread.ThreadUtils
import app.base.core.thread.WeakHandler
import app.file.share.FileUtils
import app.file.share.StorageDirs
import app.net.RequestListener
import app.ui.dialog.CollectionUtils
import app.ui.dialog.ViewAnimUtils
import app.volley.VolleyManager
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.brarara.arc.http.response.ListResponse
import com.brarara.qianji.AppHelper
import com.brarara.qianji.R
import com.brarara.qianji.app.account.AccountManager
import com.brarara.qianji.book.api.BookApi
import com.brarara.qianji.data.model.BookType
import com.brarara.qianji.ui.view.CommonLoadingLayout
import com.gartedor.easyandroid.ui.pulltorefresh.DefaultItemClickListener
import com.gartedor.free2017.view.sheet.BaseSheetFragment
import java.io.File

class BookTypeChooseFragment(private var callback: OnBookTypeChooseListener? = null) : BaseSheetFragment() {

    /**
     * Carries the cache-read result from the background thread back to onGetData through
     * onMessage.
     */
    private val handler: BookTypeHandler = BookTypeHandler(this)
    private var loadingLayout: CommonLoadingLayout? = null
    private lateinit var adapter: BookTypeAdapter
    private var recyclerView: RecyclerView? = null
    /**
     * The adapter is built on this list in initViews, so it is cleared and refilled in place
     * rather than replaced; the click handler indexes the same items by position.
     */
    private val bookTypes: ArrayList<BookType> = ArrayList()

    companion object {
        interface OnBookTypeChooseListener {
            fun onChooseBookType(fragment: BookTypeChooseFragment, bookType: BookType)
        }

        class BookTypeListToken : TypeToken<List<BookType>>()

        // onMessage casts msg.obj to a list when it is present, and always reports the result as
        // coming from the cache, so a missing cache still leads to a server request.
        private class BookTypeHandler(ref: BookTypeChooseFragment) : WeakHandler<BookTypeChooseFragment>(ref) {
            override fun onMessage(msg: Message) {
                val arrays = if (msg.obj != null)
                    msg.obj as List<BookType>
                else null
                ref.onGetData(arrays, true)
            }
        }

        val cacheFileName: String
            get() = "booktypes2.zip"

        // Reads the cache file as a string and parses it with Gson, using BookTypeListToken so the
        // generic element type is known at runtime.
        fun loadBookTypes(): List<BookType>? {
            val json = FileUtils.readString(StorageDirs.getInternalStorePath(), cacheFileName)
            val token = BookTypeListToken()
            return Gson().fromJson<List<BookType>>(json, token.type)
        }
    }

    /**
     * Shows the loading state, reads the cache off the main thread, and posts the parsed list, or
     * null, to handler.
     */
    private fun loadBookTypesInBackground() {
        ViewAnimUtils.showView(loadingLayout)
        loadingLayout?.onLoading()

        ThreadUtils.runInBackground(Runnable {
            val msg = handler.obtainMessage()
            msg.obj = loadBookTypes()
            msg.sendToTarget()
        })
    }

    /**
     * Without forceRefresh, returns early unless AppHelper.timeoutApp reports that the 12-hour
     * window has passed for the key (12*60*60*1000 = 43,200,000 ms). onGetData passes true when
     * the cache yielded no items, which skips this check.
     */
    private fun requestBookTypes(forceRefresh: Boolean) {
        if (!forceRefresh) {
            if (!AppHelper.timeoutApp("book_type_refresh_time2", 12 * 60 * 60 * 1000)) {
                return
            }
        }

        val listener = object : RequestListener<ListResponse<BookType>>() {
            override fun onError(errno: Int, error: String) {
                super.onError(errno, error)
                onGetData(null, false)
            }

            override fun onExecuteRequest(response: ListResponse<BookType>?) {
                super.onExecuteRequest(response)
                // Only successful responses are written to the cache and stamp the refresh time,
                // so a failed fetch does not start a new 12-hour wait.
                if (response != null && response.isSuccess) {
                    FileUtils.saveString(
                        Gson().toJson(response.data),
                        File(StorageDirs.getInternalStorePath(), cacheFileName)
                    )
                    AppHelper.recordTimeApp("book_type_refresh_time2")
                }
            }

            override fun onFinish(response: ListResponse<BookType>?) {
                super.onFinish(response)
                // Sends the server list through onGetData as a non-cache result, so it replaces
                // the shown items without starting another request.
                onGetData(response!!.data, false)
            }
        }

        // Tagged with this fragment's hashCode so dismiss can cancel it by the same tag.
        VolleyManager.runRequest(
            BookApi().typeList(AccountManager.getInstance().loginUserID, listener),
            this.hashCode()
        )
    }

    private fun updateLoadingState(success: Boolean) {
        if (success) {
            ViewAnimUtils.goneView(loadingLayout)
        } else {
            loadingLayout?.onRetry()
        }
    }

    /**
     * A null list from the cache leaves the loading view as it is, because a server request
     * follows; a null list from the server switches the view to retry. For example, an empty cache
     * makes CollectionUtils.isEmpty true, so requestBookTypes runs with forceRefresh set.
     */
    private fun onGetData(list: List<BookType>?, isFromCache: Boolean) {
        if (list == null) {
            if (!isFromCache) {
                updateLoadingState(false)
            }
        } else {
            updateLoadingState(true)

            bookTypes.clear()
            bookTypes.addAll(list)

            adapter.notifyDataSetChanged()
        }

        if (isFromCache) {
            requestBookTypes(CollectionUtils.isEmpty(list))
        }
    }

    /**
     * Cancels any pending type-list request under the hashCode tag used in requestBookTypes before
     * the sheet closes.
     */
    override fun dismiss() {
        VolleyManager.cancelRequest(this.hashCode())
        super.dismiss()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun initViews() {
        super.initViews()
        recyclerView = fview(R.id.book_type_list) as RecyclerView

        val layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        recyclerView!!.layoutManager = layoutManager
        adapter = BookTypeAdapter(bookTypes)
        adapter.setOnAdapterItemClickListener(object : DefaultItemClickListener() {
            override fun onItemClicked(v: View?, pos: Int) {
                super.onItemClicked(v, pos)
                if (callback != null)
                    callback!!.onChooseBookType(
                        this@BookTypeChooseFragment,
                        bookTypes.get(pos)
                    )
            }
        })
        adapter.setEmptyView(null)
        recyclerView!!.adapter = adapter

        loadingLayout = fview(R.id.pull_to_refresh_loading_layout) as CommonLoadingLayout
        // Retry starts again from the cache read, so the server request follows once more through
        // onGetData.
        loadingLayout?.setCallBack(object : CommonLoadingLayout.RetryCallback {
            override fun startRetry() {
                loadBookTypesInBackground()
            }
        })
        loadBookTypesInBackground()
    }

    override fun getLayoutResId(): Int {
        return R.layout.sheet_booktype_choose
    }
}

/*
 * Loads tag groups for a view, first from the local database and then from a server request that
 * can bring the database up to date. Each load method reads the stored tags on an IO dispatcher
 * and hands them to the view on the main thread. Most then call loadData, which blocks an IO
 * thread on a Volley future, parses the JSON reply, saves the returned groups, narrows each group
 * to the presenter's status and passes the result to the view. The "tags_refresh_time" record
 * links these steps: loadData stamps it on success and reads it for incremental requests, and
 * loadByInterval checks its age before asking.
 */
package com.brarara.qianji.tag

import com.brarara.qianji.app.account.AccountManager
import com.brarara.qianji.broadcast.BroadcastSender
import com.android.volley.toolbox.RequestFuture
import com.google.gson.JsonParser
import com.google.gson.stream.JsonReader
import com.brarara.arc.mvp.base.BasePresenterX
import com.brarara.qianji.data.db.dbhelper.TagDbHelper
import com.brarara.qianji.data.model.Tag
import com.brarara.qianji.data.model.TagGroup
import com.brarara.qianji.network.api.tag.TagListApi
import com.brarara.qianji.network.api.tag.TagListParser
import java.io.StringReader
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.log.Logger
import app.volley.VolleyManager
import com.brarara.arc.http.response.ListResponse
import tagrefresh.TagRefreshPresenter
import tagrefresh.TagRefreshView
import com.brarara.qianji.AppHelper

/**
 * status filters the downloaded tags by their status field, while withArchived is only passed
 * through to the database query.
 */
class TagRefreshPresenterImpl(
    view: TagRefreshView,
    val status: Int,
    val withArchived:Boolean = true
) : BasePresenterX<TagRefreshView>(view), TagRefreshPresenter {

    /**
     * The second flag passed to onGetList is true here and false for database results. list stays
     * null when the request throws, the response is unsuccessful or it carries no data, but the
     * view is still called.
     */
    fun loadData(isUserRefresh: Boolean) {
        GlobalScope.launch {
            var list: List<TagGroup>? = null
            withContext(Dispatchers.IO) {
                try {
                    val queue = VolleyManager.getRequestQueue()
                    val future = RequestFuture.newFuture<String>()
                    // 0 requests the full list instead of changes since the last refresh
                    val lastRequest = if (isUserRefresh) {
                        0L
                    } else {
                        AppHelper.getTimeUser("tags_refresh_time")
                    }
                    val tagApi = TagListApi()
                    future.setRequest(queue.add(tagApi.list(
                        future,
                        AccountManager.getInstance().loginUserID,
                        Tag.STATUS_ALL,
                        lastRequest)
                    ))
                    // Blocks the IO thread until Volley delivers the response body or an error,
                    // which is thrown and caught below.
                    val result = future.get()
                    if (Logger.isEnabled()) Logger.log("======API 请求结果 $result")

                    val json = JsonParser.parseReader(JsonReader(StringReader(result))).asJsonObject
                    val parser = TagListParser()
                    val response = parser.parse(json) as ListResponse<*>

                    if (response.isSuccess) {
                        // The time is recorded before the data is checked, so a successful reply
                        // with null data still resets the interval.
                        AppHelper.recordTimeUser("tags_refresh_time")
                        val data = response.data as List<TagGroup>?
                        if (data != null) {
                            // All groups are saved unfiltered before the status filter runs, so
                            // the database keeps tags of every status.
                            TagDbHelper().saveAllTags(data)
                            for (item in data) {
                                // keep only the tags with the requested status
                                val ensureItems = ArrayList<Tag>()
                                if (item.tagList != null && !item.tagList.isEmpty()) {
                                    item.tagList.filterTo(ensureItems) { it.status == status }
                                }
                                // Groups with a null or empty tag list end up with an empty list,
                                // not null.
                                item.tagList = ensureItems
                            }
                            list = data
                            BroadcastSender.sendEmptyAction("tag.archive.refresh")
                        }
                    }
                } catch (th: Throwable) {
                    th.printStackTrace()
                }
            }
            withContext(Dispatchers.Main) { view?.onGetList(list, true, true) }
        }
    }

    override fun loadByIncremental(isUserRefresh: Boolean) {
        GlobalScope.launch {
            val result = withContext(Dispatchers.IO) {
                TagDbHelper().listAllTags(null, status,true,withArchived)
            }

            withContext(Dispatchers.Main) { view?.onGetList(result, false, true) }

            // An empty database forces a full download; otherwise only changes since the last
            // stamp are requested.
            if (isUserRefresh || result.isEmpty()) {
                loadData(true)
            } else {
                loadData(false)
            }
        }
    }

    override fun loadByInterval(isUserRefresh: Boolean) {
        GlobalScope.launch {
            val result = withContext(Dispatchers.IO) {
                TagDbHelper().listAllTags(null, status,true,withArchived)
            }

            withContext(Dispatchers.Main) { view?.onGetList(result, false, true) }

            if (isUserRefresh || result.isEmpty()) {
                loadData(true)
            } else {
                // 7200 * 1000 ms is two hours; within that window only the stored tags are shown
                // and no request is made.
                if (AppHelper.timeoutUser("tags_refresh_time", (7200 * 1000).toLong())) {
                    loadData(false)
                }
            }
        }
    }


    /**
     * Never contacts the server and leaves the refresh time untouched.
     */
    override fun loadLocalOnly() {
        GlobalScope.launch {
            val list = withContext(Dispatchers.IO) {
                TagDbHelper().listAllTags(null, status,true,withArchived)
            }
            withContext(Dispatchers.Main) { view?.onGetList(list, false, true) }
        }
    }
}

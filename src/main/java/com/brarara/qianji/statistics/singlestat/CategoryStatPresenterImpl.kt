/*
 * Loads the bills for one statistics entry off the main thread and hands them to the view on the
 * main thread. refresh stores the two filters and starts a coroutine. The coroutine runs loadBills
 * on the IO dispatcher, then calls deliverData on the Main dispatcher. loadBills picks a database
 * query from the runtime type of the main filter and returns an empty list for filter types it
 * does not handle. Only the category query is given BillCategoryFilter, a predicate that rejects
 * bills whose type does not need a category.
 */
package com.brarara.qianji.statistics.singlestat

import com.brarara.qianji.book.manager.BookManager
import com.brarara.qianji.data.db.dbhelper.BillDbHelper
import com.brarara.qianji.data.model.Bill
import com.brarara.qianji.filter.filters.AssetsFilter
import com.brarara.qianji.filter.filters.BaseFilter
import com.brarara.qianji.filter.filters.CategoryFilter
import com.brarara.qianji.filter.filters.DateFilter
import com.brarara.qianji.filter.filters.TagGroupFilter
import com.brarara.qianji.filter.filters.TagsFilter
import com.brarara.qianji.filter.filters.TypesFilter
import com.brarara.qianji.mvp.BasePX
import com.brarara.qianji.app.account.AccountManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.log.Logger
import stat.CategoryStatPresenter
import stat.CategoryStatView

class CategoryStatPresenterImpl(view: CategoryStatView) : BasePX<CategoryStatView>(view),
    CategoryStatPresenter {

    /**
     * Both filters are assigned only in refresh, so reading them before the first refresh throws
     * UninitializedPropertyAccessException.
     */
    lateinit var dateFilter: DateFilter
    lateinit var mainFilter: BaseFilter<String>

    /**
     * Runs on the main thread from refresh. When the view reference is null, the result is
     * dropped.
     */
    fun deliverData(result: MutableList<Bill>?) {
        view?.onGetData(result)
    }

    override fun refresh(mainFilter: BaseFilter<String>, dateFilter: DateFilter) {
        this.dateFilter = dateFilter
        this.mainFilter = mainFilter
        //加载
        GlobalScope.launch {
            // Declared outside both withContext blocks so the IO block can assign it and the Main
            // block can read it. The blocks run one after the other, so the read sees the loaded
            // list.
            var result: MutableList<Bill>? = null
            withContext(Dispatchers.IO) {
                result = loadBills(mainFilter, dateFilter)
            }
            //显示
            withContext(Dispatchers.Main) {
                deliverData(result)
            }
        }
    }

    //加载数据
    private fun loadBills(filter: BaseFilter<String>, dateFilter: DateFilter): MutableList<Bill> {
        val helper = BillDbHelper()
        // The when branches on the concrete filter class, and each branch reads only the date
        // fields its query takes.
        return when (filter) {
            //分类
            is CategoryFilter -> helper.listByCategory(
                AccountManager.getInstance().getLoginUserID(),
                BookManager.getInstance().getCurrentBookId(),
                filter.first(),
                dateFilter,
                true,
                BillCategoryFilter()
            )
            //账户
            is AssetsFilter -> helper.listByAssetId(
                AccountManager.getInstance().getLoginUserID(),
                filter.first!!.getId(),
                true,
                dateFilter.startInSecond,
                dateFilter.endInSecond
            )
            //多标签
            is TagsFilter -> {
                // Times the multi-tag query and logs the elapsed milliseconds.
                val time = System.currentTimeMillis()
                val list = helper.listByTags(
                    dateFilter.startInSecond,
                    dateFilter.endInSecond,
                    filter as TagsFilter
                )
                Logger.log("=======查询耗时 ${System.currentTimeMillis() - time}")
                // Returns from loadBills directly, so the logged list is the result.
                return list
            }
            //标签分组
            is TagGroupFilter -> helper.listByTagGroup(
                dateFilter.startInSecond,
                dateFilter.endInSecond,
                filter as TagGroupFilter
            )
            //类型
            is TypesFilter -> helper.listByType(
                AccountManager.getInstance().getLoginUserID(),
                filter.types.first().toInt(),
                dateFilter.startInSecond,
                dateFilter.endInSecond
            )
            else -> {
                // Unsupported filters give an empty list, so the view receives an empty list
                // instead of null.
                ArrayList()
            }
        }
    }

    /**
     * Accepts a bill only when it is non-null and Bill.needCategory holds for its type. Any other
     * bill is logged with its type when logging is enabled (null when the bill itself is null) and
     * rejected.
     */
    private class BillCategoryFilter : BillDbHelper.BillPredicate<Bill> {
        override fun check(bill: Bill?): Boolean {
            if (bill != null && Bill.needCategory(bill.type)) {
                return true
            }
            if (Logger.isEnabled())
                Logger.log("======过滤账单 type=${bill?.type}")
            return false
        }
    }

}

/*
 * Exports the logged-in user's bills to a file in the app's export folder, chosen by book, date
 * range, bill type and optional assets. startFetchList builds a timestamped file name and hands it
 * to launchExport. launchExport loads and filters bills on the IO dispatcher, fills in each bill's
 * book name, then writes the file through runExport. For type 3 (.xlsx) bills with large images,
 * the view must confirm before anything is written. Progress and results reach the view on the
 * main thread.
 */
package com.brarara.qianji.dataexport.mvp

import com.brarara.qianji.app.account.AccountManager
import android.content.Context
import com.brarara.qianji.R
import com.brarara.qianji.data.db.dbhelper.BillDbHelper
import com.brarara.qianji.data.db.dbhelper.BookDbHelper
import com.brarara.qianji.data.model.Bill
import com.brarara.qianji.dataexport.exportor.BillExportorFactory
import com.brarara.qianji.filter.filters.AssetsFilter
import com.brarara.qianji.filter.filters.BookFilter
import com.brarara.qianji.filter.filters.DateFilter
import com.brarara.qianji.filter.filters.TypesFilter
import com.brarara.qianji.mvp.BasePX
import exportmvp.BillExportPresenter
import exportmvp.ExportBillView
import exportmvp.ExportConfirmCallback
import storage.AppStorage
import app.log.Logger
import app.device.vendor.ToastUtils
import java.io.File
import java.text.SimpleDateFormat
import java.util.Calendar
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ExportBillPresenterImpl(view: ExportBillView) :
        BasePX<ExportBillView>(view),
        BillExportPresenter {

    /**
     * Counts image entries across all bills where Bill.parseLargeImage returns a non-empty value;
     * bills with null images add nothing. Example: two bills with images [a,b] and [c], where only
     * b and c have a large part, give 2.
     */
    fun countLargeImages(list: List<Bill>): Int {
        var count = 0
        list.forEach { bill ->
            bill.images?.forEach { encoded ->
                val largePart = Bill.parseLargeImage(encoded)
                if (!largePart.isNullOrEmpty()) count++
            }
        }
        return count
    }

    /**
     * Sets bookName on every bill in the list, changing the objects passed in. A non-empty
     * database name takes priority. Otherwise the filter's name is used, or "" when there is none.
     * Book -1 with no name from either source gets label_main_book.
     */
    fun fillBookNames(context: Context, list: List<Bill>, filter: BookFilter) {
        // 先用内存中的 book 名做一次映射，再从数据库中取一次数据，数据库中的名字优先
        val sparseBooks = filter.books.associateBy({ it.bookId }, { it.name ?: "" })
        val bookHelper = BookDbHelper()
        val uid = AccountManager.getInstance().loginUserID
        // toSet makes each distinct book id hit the database only once, however many bills share
        // it.
        val finalSparseBooks = list.map { it.bookId }.toSet().associateBy({ it }, {
            val book = bookHelper.findById(uid, it)
            val bookName = book?.name
            if (!bookName.isNullOrEmpty()) {
                bookName
            } else if (it == -1L) {
                // book -1 falls back to the default label when it has no name
                sparseBooks[it].let { if (it.isNullOrEmpty()) context.getString(R.string.label_main_book) else it }
            } else sparseBooks[it] ?: ""
        })

        list.forEach {
            it.bookName = finalSparseBooks[it.bookId] ?: ""
        }
    }

    /**
     * Example: type 1 with three selected books gives "QianJi_books3_" plus the current
     * yyyy-MM-dd_HHmmss time plus ".csv". A single-book filter uses that book's name in place of
     * "books3".
     */
    fun buildExportFileName(type: Int, filter: BookFilter): String {
        val end = when (type) {
            3 -> ".xlsx"

            1 -> ".csv"

            else -> ".txt"
        }
        val calendar = Calendar.getInstance()
        val datestr = SimpleDateFormat("yyyy-MM-dd_HHmmss").format(calendar.time)
        val title = if (filter.isSingle) {
            "${filter.first().name}_"
        } else {
            "books${filter.books.size}_"
        }
        // Stripping the path separator stops a book name that contains one from pointing the file
        // into a subfolder.
        return "QianJi_${title.replace(File.separator, "")}${datestr}${end}"
    }

    fun launchExport(
        context: Context,
        file: File,
        type: Int,
        filter: BookFilter,
        dateFilter: DateFilter,
        typesFilter: TypesFilter,
        assetsFilter: AssetsFilter?,
        includeDeleted: Boolean
    ) {
        // The filter values are read here, on the calling thread, before the coroutine starts.
        val start = dateFilter.startInSecond
        val end = dateFilter.endInSecond
        val types = typesFilter.types
        val assetIds = assetsFilter?.ids()
        GlobalScope.launch {
            val bills = withContext(Dispatchers.IO) {
                val billPredicate = object : BillDbHelper.BillPredicate<Bill> {
                    override fun check(data: Bill): Boolean {
                        // With no asset ids every bill passes. Otherwise a bill matches when its
                        // asset, source or target id is selected, so a transfer matches by either
                        // end.
                        return assetIds.isNullOrEmpty() ||
                            assetIds.contains(data.assetid) ||
                            assetIds.contains(data.fromid) ||
                            assetIds.contains(data.targetid)
                    }
                }
                val ret = BillDbHelper()
                    .getListByTime(
                        filter.bookIds,
                        types,
                        start,
                        end,
                        AccountManager.getInstance().loginUserID,
                        null,
                        null,
                        true,
                        true,
                        billPredicate,
                        includeDeleted
                    )
                Logger.log("=======导出数据 bookCount=${filter.books.size}  billCount=${ret.size}")
                fillBookNames(context, ret, filter)
                ret
            }

            // Excel exports that contain images need the user's confirmation first.
            val largeImageCount = countLargeImages(bills)
            // Only Excel exports with large images wait for the user. The callback is not a
            // suspend function, so the export restarts in a new coroutine. A confirmed export
            // includes the images, compressed or not; BillXlsxExportor takes no compress flag.
            if (type == 3 && largeImageCount > 0) {
                withContext(Dispatchers.Main) {
                    view?.onNeedImageExportConfirm(largeImageCount, object : ExportConfirmCallback {
                        override fun onConfirmed(compress: Boolean) {
                            GlobalScope.launch {
                                runExport(context, bills, file, type, includeImages = true)
                            }
                        }

                        // A cancelled confirmation is reported through onFetchError, just like a
                        // failed write.
                        override fun onCancelled() {
                            view?.onFetchError(null)
                        }
                    })
                }
            } else {
                // Type 3 reaching this branch still asks for images, because no large images means
                // no prompt was needed.
                runExport(context, bills, file, type, includeImages = type == 3)
            }
        }
    }

    /**
     * Builds the writer for the type through BillExportorFactory on the IO dispatcher. A null
     * writer counts as a failed write. The outcome goes back on the main thread: onFetchFinished
     * with the file on success, or an error toast plus onFetchError otherwise.
     */
    suspend fun runExport(context: Context, list: List<Bill>, file: File, type: Int, includeImages: Boolean) {
        val writeOK = withContext(Dispatchers.IO) {
            // Only .xlsx exports report progress. Each tick posts its own coroutine to the main
            // thread, because the callback is invoked from the IO dispatcher.
            val onProgress: ((Int, Int) -> Unit)? = if (type == 3) {
                { current, total ->
                    GlobalScope.launch(Dispatchers.Main) {
                        view?.onExportProgress(current, total)
                    }
                }
            } else null
            val exporter = BillExportorFactory.newInstance(type, file.absolutePath, onProgress, includeImages)
            return@withContext exporter?.startExport(context, list) ?: false
        }
        withContext(Dispatchers.Main) {
            if (writeOK) {
                view!!.onFetchFinished(type, file)
            } else {
                ToastUtils.getInstance().showToast(context, R.string.export_error_result)
                view!!.onFetchError(null)
            }
        }
    }

    /**
     * Builds the target file under AppStorage.getExportDir() and logs its path. It then starts the
     * export asynchronously and returns at once; results arrive later through the view callbacks.
     */
    override fun startFetchList(
        context: Context,
        type: Int,
        bookFilter: BookFilter,
        dateFilter: DateFilter,
        typesFilter: TypesFilter,
        assetsFilter: AssetsFilter,
        includeDeleted: Boolean
    ) {
        val fileName = buildExportFileName(type, bookFilter)
        val file = File(AppStorage.getExportDir(), fileName)
        Logger.logWithTag("Export", "导出的文件 ${file}")
        launchExport(context, file, type, bookFilter, dateFilter, typesFilter, assetsFilter, includeDeleted)
    }
}

/*
 * One query on the IO dispatcher fills all with every image of the book. items then grows from all
 * by PAGE_SIZE per nextPage call: loadInitial restarts the paging, loadMore appends the next
 * slice, and loadedAll turns true once items has caught up with all. items always stays a prefix
 * of all, and removeBillImages keeps that by dropping the bill from both lists.
 */
package rd

import android.content.Context
import app.ui.dialog.CollectionUtils
import com.brarara.qianji.app.account.AccountManager
import com.brarara.qianji.data.bill.BillRepository
import com.brarara.qianji.data.model.Bill
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Reads the images of the book's bills from the local database, newest bill first, and hands them
 * out a page at a time.
 */
class BillImageLoader(private val args: BillImageGalleryArgs) {
    private var all: List<BillImageItem> = emptyList()
    val items = ArrayList<BillImageItem>()
    var isLoading = false
        private set
    var loadedAll = false
        private set

    suspend fun loadInitial(context: Context) {
        isLoading = true
        all = withContext(Dispatchers.IO) { query() }
        items.clear()
        isLoading = false
        nextPage()
    }

    suspend fun loadMore(context: Context) {
        nextPage()
    }

    fun removeBillImages(billId: Long) {
        all = all.filter { it.billId != billId }
        items.removeAll { it.billId == billId }
    }

    private fun nextPage() {
        // The slice starts at items.size, so 130 images load as 0-59, 60-119, then 120-129. Any
        // later call adds an empty slice.
        items.addAll(all.subList(items.size, minOf(all.size, items.size + PAGE_SIZE)))
        loadedAll = items.size >= all.size
    }

    private fun query(): List<BillImageItem> {
        val bills = BillRepository().getListByTime(listOf(args.bookId), null, 0L, Long.MAX_VALUE,
            AccountManager.getInstance().loginUserID, -1L, true) { CollectionUtils.notEmpty(it.images) }
        // Each id joins the bill id and the image's index in that bill, so two images of one bill
        // never share an id.
        return bills.flatMap { bill: Bill ->
            bill.images.mapIndexed { index, image ->
                BillImageItem("${bill.billid}_$index", Bill.parseLargeImage(image), bill.billid, bill.type,
                    bill.timeInSec, bill.money, bill.currencyExtra?.srcSymbol, bill.category?.name, bill.remark)
            }
        }
    }

    companion object {
        const val PAGE_SIZE = 60
    }
}

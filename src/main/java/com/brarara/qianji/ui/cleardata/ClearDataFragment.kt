/*
 * Lets the user pick a book and a start and end date, then asks the server to delete that book's
 * bills in the range. Only after the server reports success are the matching local bills removed.
 * The dialogs fill startCalendar, endCalendar and choosedBook, and showConfirmDialog checks all
 * three before anything is sent. Accounts marked isVipNever never see the book row and are always
 * switched to the default book. When the request finishes, a broadcast goes out if the cleared
 * book is the current one, and then the hosting activity is closed.
 */
package com.brarara.qianji.ui.cleardata

import android.content.DialogInterface
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentActivity

import app.device.vendor.DateUtils
import app.device.vendor.ToastUtils
import app.net.RequestListener
import app.net.callback.ResultCallback
import app.ui.dialog.DialogHelper
import app.ui.dialog.ViewAnimUtils

import com.brarara.arc.http.response.SingleResponse
import com.brarara.qianji.R
import com.brarara.qianji.app.account.AccountManager
import com.brarara.qianji.book.manager.BookManager
import com.brarara.qianji.broadcast.BroadcastSender
import com.brarara.qianji.book.choose.BookChooseAdapter
import com.brarara.qianji.book.choose.BookChooseDialog
import com.brarara.qianji.data.model.Book
import com.brarara.qianji.api.book.BookApi
import com.brarara.qianji.data.bill.BillRepository
import com.brarara.qianji.ui.base.view.ProgressButton
import com.brarara.qianji.ui.fragment.BaseFragment
import com.brarara.qianji.ui.view.choosedate.ChooseDateView

import java.util.Calendar

class ClearDataFragment : BaseFragment() {
    /**
     * Holds the view of the most recently opened date dialog. The OK listener reads the picked
     * date from this field rather than from a captured local.
     */
    private var chooseDateView: ChooseDateView? = null
    /**
     * Stays null until the user confirms an end date, and showConfirmDialog refuses to continue
     * while it is null.
     */
    private var endCalendar: Calendar? = null
    /**
     * Set either by the book chooser or, for isVipNever accounts, forced to the default book at
     * confirm time.
     */
    private var choosedBook: Book? = null
    private var startCalendar: Calendar? = null
    /**
     * Assigned in initViews. clearBookData uses it to show and stop the progress state.
     */
    private lateinit var btnClear: ProgressButton

    private fun chooseBook() {
        // The chosen book goes to setSelectedBook, which stores it and updates the visible book
        // label.
        val dialog = BookChooseDialog(true, -1, true, object : BookChooseAdapter.ChooseCallback {
            override fun onChoose(item: Book) {
                setSelectedBook(item)
            }
        })
        dialog.show((context as FragmentActivity).supportFragmentManager, "book_choose_sheet")
    }

    private fun showConfirmDialog() {
        val am = AccountManager.getInstance()
        // Accounts that never had VIP can only clear the default book
        if (am.isVipNever) {
            choosedBook = Book.defaultBook()
        }
        // Only reached when the user has not picked a book, because isVipNever accounts were given
        // the default just above.
        if (this.choosedBook == null) {
            ToastUtils.getInstance().showToast(R.string.needchoosebook)
            return
        }
        val startCalendar2 = startCalendar
        if (startCalendar2 != null) {
            val endCalendar2 = endCalendar
            if (endCalendar2 != null) {
                // Both ends are turned into whole seconds by integer division; for example,
                // 1700000000123 ms becomes 1700000000. The start goes through startOfDay and the
                // end through endOfDay, so the time of day the user picked does not matter.
                val startTime = DateUtils.startOfDay(startCalendar2.getTimeInMillis()) / 1000
                val endTime = DateUtils.endOfDay(endCalendar2.getTimeInMillis()) / 1000
                // Equal values pass, so the same day may be picked for both ends.
                if (startTime > endTime) {
                    ToastUtils.getInstance().showToast(R.string.data_end_must_larger)
                    return
                }
                ViewAnimUtils.buildConfirmDialog(context, object : ResultCallback<Boolean?> {
                    override fun apply(result: Boolean?) {
                        if (result!!) {
                            // Only a true result from the confirm dialog sends the delete request.
                            clearBookData(choosedBook!!.getBookId(), startTime, endTime)
                        }
                    }
                }).show()
                return
            }
        }
        // Reached whenever the start or the end date is still unset.
        ToastUtils.getInstance().showToast(R.string.needchoosedate)
    }

    private fun setDateTime(isStart: Boolean, year: Int, month: Int, dayOfMonth: Int, hour: Int, minute: Int) {
        // Fields not set below, such as seconds and milliseconds, keep the values of the current
        // moment.
        val calendar = Calendar.getInstance()
        // MONTH is zero-based, so month must already be zero-based.
        calendar.set(Calendar.YEAR, year)
        calendar.set(Calendar.MONTH, month)
        calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth)
        calendar.set(Calendar.HOUR_OF_DAY, hour)
        calendar.set(Calendar.MINUTE, minute)
        // isStart selects which end of the range is set: true for start, false for end.
        if (isStart) {
            this.startCalendar = calendar
            fview<TextView>(R.id.clear_data_start).setText(DateUtils.formatDate(calendar))
            return
        }
        this.endCalendar = calendar
        fview<TextView>(R.id.clear_data_end).setText(DateUtils.formatDate(calendar))
    }

    private fun showDateDialog(isStart: Boolean) {
        // A new view is inflated for each dialog and replaces the field, so the OK listener always
        // reads the dialog that is currently showing.
        chooseDateView = LayoutInflater.from(context).inflate(R.layout.inc_choose_date, null) as ChooseDateView
        chooseDateView!!.setEnableTime(false)
        chooseDateView!!.setEnableQuickChoose(false)
        val create: AlertDialog =
            DialogHelper.buildBaseDialog(
                context!!
            ).setPositiveButton(R.string.ok,
                object : DialogInterface.OnClickListener {
                    override fun onClick(dialog: DialogInterface?, which: Int) {
                        setDateTime(
                            isStart,
                            chooseDateView!!.getYear(),
                            chooseDateView!!.getMonth(),
                            chooseDateView!!.getDayOfMonth(),
                            chooseDateView!!.getHour(),
                            chooseDateView!!.getMinute()
                        )
                    }
                }
            )
                .setNegativeButton(R.string.cancel, null)
                .setView(chooseDateView!!).create()
        // Pre-fills the picker with the date chosen earlier for the same end, if there is one.
        if (isStart) {
            val startCalendar2 = startCalendar
            if (startCalendar2 != null) {
                chooseDateView!!.setDate(startCalendar2)
            }
        } else {
            val endCalendar2 = endCalendar
            if (endCalendar2 != null) {
                chooseDateView!!.setDate(endCalendar2)
            }
        }
        showDialog(create)
    }

    override fun getLayout(): Int {
        return R.layout.app_fragment_clear_data
    }

    override fun initViews() {
        findViewWithListener<View>(R.id.clear_data_start_layout) { showDateDialog(true) }
        findViewWithListener<View>(R.id.clear_data_end_layout) { showDateDialog(false) }
        val bookChooser = findViewWithListener<View>(R.id.clear_data_book_layout) {
            chooseBook()
        }
        val am = AccountManager.getInstance()
        // Hiding the book row for isVipNever accounts matches showConfirmDialog, which forces the
        // default book for them.
        bookChooser.setVisibility(if (am.isVipNever) View.GONE else View.VISIBLE)
        btnClear = findViewWithListener(R.id.btn_start_clear) { showConfirmDialog() }
    }

    private fun setSelectedBook(item: Book) {
        choosedBook = item
        fview<TextView>(R.id.clear_data_book).setText(choosedBook!!.getName())
    }

    /**
     * The server call reads the id from choosedBook again, while the local delete and the
     * broadcast use the bookId parameter. At the only call site both come from the same book.
     */
    private fun clearBookData(bookId: Long, startTime: Long, endTime: Long) {
        btnClear.startProgress()
        showDialogRequest(
            BookApi().clearBook(
                AccountManager.getInstance().getLoginUserID(),
                choosedBook!!.getBookId(), startTime, endTime,
                object : RequestListener<SingleResponse?>() {
                    override fun onError(code: Int, msg: String?) {
                        super.onError(code, msg)
                        // Stops the button's progress state so it no longer shows as busy after an
                        // error.
                        btnClear.stopProgress()
                    }

                    override fun onExecuteRequest(result: SingleResponse?) {
                        super.onExecuteRequest(result)
                        // Local bills are removed only after the server accepted the request
                        if (result != null && result.isSuccess) {
                            // The local delete uses the same second-based range and user id that
                            // were sent to the server.
                            BillRepository().clearBook(
                                bookId,
                                AccountManager.getInstance()
                                    .getLoginUserID(), startTime, endTime
                            )
                        }
                    }

                    override fun onFinish(result: SingleResponse?) {
                        super.onFinish(result)
                        // Other screens are only told about the clear when the deleted range
                        // belongs to the book currently in use.
                        if (BookManager.getInstance().isCurrentBook(bookId)) {
                            BroadcastSender.sendEmptyAction("com.free2017.broadcastbook.clear")
                        }
                        btnClear.stopProgress()
                        // Closes the hosting activity whatever the result is, once the request
                        // reports it has finished.
                        activity!!.finish()
                    }
                })
        )
    }
}

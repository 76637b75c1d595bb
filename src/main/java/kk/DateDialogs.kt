/*
 * Builds a date picker dialog around ChooseDateView. The limits and the start date go into the
 * view, and the positive button reads the view's fields back into the callback. FloatDialogs then
 * shows the dialog either normally or in an overlay window.
 */
package kk

import android.content.Context
import android.view.LayoutInflater
import androidx.fragment.app.FragmentManager
import app.ui.dialog.DialogHelper
import com.brarara.qianji.R
import com.brarara.qianji.auto.floatview.FloatDialogs
import com.brarara.qianji.ui.view.choosedate.ChooseDateView
import java.util.Calendar

/**
 * Date (and, when enableTime, time) picker dialogs.
 */
object DateDialogs {

    /**
     * Shows a ChooseDateView in a dialog, starting at date (today when null) and limited to
     * minDate..maxDate when given; the choice goes to callback(year, month, day, hour, minute) with
     * a 0-based month. fm is the caller's fragment manager, kept for the callers' signature;
     * isFloatWindow puts the dialog in an overlay window, for the floating card.
     */
    @JvmStatic
    @JvmOverloads
    fun buildChooseDateDialog(
        context: Context,
        fm: FragmentManager?,
        enableTime: Boolean,
        callback: (year: Int, month: Int, day: Int, hour: Int, minute: Int) -> Unit,
        date: Calendar? = null,
        minDate: Calendar? = null,
        maxDate: Calendar? = null,
        title: String? = null,
        isFloatWindow: Boolean = false
    ) {
        // Inflated without a parent; the dialog becomes its container through setView, and the
        // cast assumes the layout's root is a ChooseDateView.
        val view = LayoutInflater.from(context).inflate(R.layout.view_choose_date, null) as ChooseDateView
        if (minDate != null) view.setMinDate(minDate.timeInMillis)
        if (maxDate != null) view.setMaxDate(maxDate.timeInMillis)
        view.setEnableTime(enableTime)
        // Hour and minute come from the same calendar as the date, so a null date opens on today
        // at the current hour and minute, even when enableTime is false.
        val start = date ?: Calendar.getInstance()
        view.setDate(start)
        view.setTime(start.get(Calendar.HOUR_OF_DAY), start.get(Calendar.MINUTE))
        // The callback runs only from the positive button, and cancel just dismisses. The values
        // are read from the view at the moment of the tap, so they reflect the user's scrolling,
        // within the min and max set above.
        val dialog = DialogHelper.buildBaseDialog(context)
            .setTitle(title)
            .setView(view)
            .setPositiveButton(R.string.i_know) { _, _ ->
                callback(view.year, view.month, view.dayOfMonth, view.hour, view.minute)
            }
            .setNegativeButton(R.string.str_cancel, null)
            .create()
        // From the floating card (no activity) the dialog goes in an overlay window.
        FloatDialogs.show(dialog, isFloatWindow)
    }
}

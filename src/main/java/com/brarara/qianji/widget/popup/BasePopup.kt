/*
 * Wraps a content view in a PopupWindow that is built on first show at full width and wrapped
 * height, closes on an outside touch and takes focus. Each show method does nothing while the
 * popup is visible. Otherwise it shows the popup, cancels pending handler work and clears the
 * dismissed flag. On close, the caller's listener runs and the flag is set again 200 ms later, so
 * isDismissed can still be false after isShowing has turned false.
 */
package com.brarara.qianji.widget.popup

import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow

abstract class BasePopup(private val contentView: View) {


    private var popupWindow: PopupWindow? = null
    private var dismissListener: PopupWindow.OnDismissListener? = null

    /**
     * Starts true and is only set false by a show call.
     */
    private var dismissed = true
    private val handler = Handler(Looper.getMainLooper())

    private val popupWindowNonNull: PopupWindow
        get() {
            if (popupWindow == null)
                createPopupWindow()
            return popupWindow!!
        }


    /**
     * An override must assign popupWindow, or the !! in popupWindowNonNull throws.
     */
    protected open fun createPopupWindow() {
        popupWindow = PopupWindow(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        popupWindow!!.setContentView(contentView)
        popupWindow!!.isOutsideTouchable = true
        popupWindow!!.isFocusable = true
        popupWindow!!.setOnDismissListener(object : PopupWindow.OnDismissListener {
            override fun onDismiss() {
                dismissListener?.onDismiss()
                // mark as dismissed a short while after the popup has closed
                handler.postDelayed(object : Runnable {
                    override fun run() {
                        dismissed = true
                    }
                }, 200)
            }
        })
    }

    fun dismiss() {
        // Before the first show, popupWindow is null and isShowing is false, so the !! here cannot
        // run on null.
        if (isShowing()) {
            popupWindow!!.dismiss()
        }
    }

    fun isDismissed(): Boolean {
        return dismissed
    }

    fun isShowing(): Boolean {
        return popupWindow?.isShowing ?: false
    }


    fun setOnDismissListener(listener: PopupWindow.OnDismissListener) {
        dismissListener = listener
    }


    fun showAsDropDown(anchor: View) {
        if (isShowing()) return
        popupWindowNonNull.showAsDropDown(anchor)
        // This cancels a delayed reset left by a close less than 200 ms ago, which would otherwise
        // mark the reopened popup as dismissed.
        handler.removeCallbacksAndMessages(null)
        dismissed = false
    }

    fun showAtLocation(parent: View, gravity: Int, x: Int, y: Int) {
        if (isShowing()) return
        popupWindowNonNull.showAtLocation(parent, gravity, x, y)
        handler.removeCallbacksAndMessages(null)
        dismissed = false
    }


    fun showAsDropDown(anchor: View, xoff: Int, yoff: Int) {
        if (isShowing()) return
        popupWindowNonNull.showAsDropDown(anchor, xoff, yoff)
        handler.removeCallbacksAndMessages(null)
        dismissed = false
    }

    fun showAsDropDown(anchor: View, xoff: Int, yoff: Int, gravity: Int) {
        if (isShowing()) return
        popupWindowNonNull.showAsDropDown(anchor, xoff, yoff, gravity)
        handler.removeCallbacksAndMessages(null)
        dismissed = false
    }

    protected fun <T : View> findView(id: Int): T {
        return findViewAndBindClick(id, null)
    }

    protected fun <T : View> findViewAndBindClick(id: Int, onClickListener: View.OnClickListener?): T {
        // The id must name a view of type T inside contentView, because the cast is unchecked.
        val view = contentView.findViewById<View>(id) as T
        // findView passes null, which replaces any click listener the view already had.
        view.setOnClickListener(onClickListener)
        return view
    }
}

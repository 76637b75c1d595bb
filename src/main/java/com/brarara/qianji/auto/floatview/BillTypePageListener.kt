/*
 * Keeps the bill type switch and the view's billType in step when the user swipes the pager. Only
 * page selection matters; scroll callbacks are ignored.
 */
package com.brarara.qianji.auto.floatview

import androidx.viewpager.widget.ViewPager

internal class BillTypePageListener(private val view: AutoBillFloatingView) :
    ViewPager.OnPageChangeListener {
    override fun onPageScrollStateChanged(state: Int) {
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
    }

    override fun onPageSelected(position: Int) {
        view.billTypeButton.setSelect(position)
        // Any position other than 1 or 2 falls back to type 0; for example, position 3 gives 0.
        view.billType = when (position) {
            1 -> 1
            2 -> 2
            else -> 0
        }
        view.refreshBillTypeViews()
    }
}

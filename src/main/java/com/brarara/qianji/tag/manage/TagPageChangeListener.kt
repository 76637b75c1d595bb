/*
 * Shows both add buttons when the pager selects position 0 and hides them on every other position,
 * so the add actions are offered only from the first page.
 */
package com.brarara.qianji.tag.manage

import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton

class TagPageChangeListener(
    private val addTag: ExtendedFloatingActionButton,
    private val addTagGroup: ExtendedFloatingActionButton
) :
    ViewPager2.OnPageChangeCallback() {
    override fun onPageSelected(position: Int) {
        super.onPageSelected(position)

        if (position == 0) {
            addTag.show()
            addTagGroup.show();
        } else {
            addTag.hide();
            addTagGroup.hide();
        }
    }
}

/*
 * Stores the names of the tags picked in the dialog on the view as a new list, then redraws the
 * tags chip.
 */
package com.brarara.qianji.auto.floatview

import com.brarara.qianji.data.model.Tag
import tagpicker.TagPickerDialog

internal class TagListCallback(private val view: AutoBillFloatingView) : TagPickerDialog.Listener {
    override fun onGetTags(tags: ArrayList<Tag>) {
        view.tags = ArrayList(tags.map { it.name })
        view.updateTagsChip()
    }
}

package com.brarara.qianji.auto.floatview

import com.brarara.qianji.data.model.Tag
import tag.TagPickerDialog

internal class TagListCallback(private val view: AutoBillFloatingView) : TagPickerDialog.Listener {
    /**
     * Replaces the whole tag list, then redraws the chip from it.
     */
    override fun onGetTags(tags: ArrayList<Tag>) {
        view.tags = tags
        view.updateTagsChip()
    }
}

/*
 * show saves the activity, preselected tags and callback, then asks a TagRefreshPresenterImpl,
 * with this as its view, for local tag groups only. The reply arrives in onGetList, which flattens
 * the groups into one tag list, ticks the tags whose tagId is preselected, and opens a
 * multi-choice dialog. OK hands the ticked tags to the callback in list order; cancel hands back
 * nothing.
 */
package tagpicker

import android.app.Activity
import com.brarara.qianji.R
import com.brarara.qianji.data.model.Tag
import com.brarara.qianji.data.model.TagGroup
import com.brarara.qianji.tag.TagRefreshPresenterImpl
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import tagrefresh.TagRefreshView

/**
 * Lets the user tick tags from the locally stored tag groups (archived tags left out); the tags
 * already on the item start ticked, matched by id.
 */
class TagPickerDialog : TagRefreshView {

    interface Callback {
        fun onGetTags(tags: ArrayList<Tag>)
    }

    /**
     * Both narrower interfaces extend Callback, so an implementation of either can be passed to
     * show.
     */
    interface Listener : Callback

    interface OnGetTagsListener : Callback

    private var activity: Activity? = null
    private var selected: List<Tag>? = null
    private var callback: Callback? = null

    fun show(activity: Activity, selected: List<Tag>?, callback: Callback) {
        this.activity = activity
        this.selected = selected
        this.callback = callback
        TagRefreshPresenterImpl(this, TagRefreshView.STATUS_NORMAL, false).loadLocalOnly()
    }

    override fun onGetList(list: List<TagGroup>?, fromServer: Boolean, finished: Boolean) {
        // No dialog is built when show has not set an activity or when the activity is finishing.
        val act = activity ?: return
        if (act.isFinishing) return
        val tags = ArrayList<Tag>()
        list?.forEach { group -> group.tagList?.let { tags.addAll(it) } }
        val selectedIds = selected?.map { it.tagId }?.toSet() ?: emptySet()
        // checked is shared with the dialog: ticks write into it and OK reads it, so tags, names
        // and checked stay index-aligned. A tag with a null name shows as an empty row.
        val checked = BooleanArray(tags.size) { tags[it].tagId in selectedIds }
        val names = Array<CharSequence>(tags.size) { tags[it].name ?: "" }
        MaterialAlertDialogBuilder(act)
            .setTitle(R.string.tag)
            .setMultiChoiceItems(names, checked) { _, which, isChecked -> checked[which] = isChecked }
            .setPositiveButton(R.string.ok) { _, _ ->
                val chosen = ArrayList<Tag>()
                for (i in tags.indices) {
                    if (checked[i]) chosen.add(tags[i])
                }
                callback?.onGetTags(chosen)
            }
            .setNegativeButton(R.string.cancel, null)
            .show()
    }
}

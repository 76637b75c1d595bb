/*
 * The STATUS_ constants are Tag.status values, and TagPickerDialog hands STATUS_NORMAL to its
 * presenter. Each onGetList call carries the fromServer and finished flags beside the list.
 */
package tagrefresh

import com.brarara.arc.mvp.base.XView
import com.brarara.qianji.data.model.TagGroup

/**
 * Receives the tag groups: first from the database, then, when the server was asked, its reply
 * (null when that failed).
 */
interface TagRefreshView : XView {

    companion object {
        /**
         * Tag.status of tags in use and of archived tags.
         */
        const val STATUS_NORMAL = 1
        const val STATUS_ARCHIVED = 0
    }

    fun onGetList(list: List<TagGroup>?, fromServer: Boolean, finished: Boolean)
}

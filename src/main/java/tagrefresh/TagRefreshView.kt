package tagrefresh

import com.brarara.arc.mvp.base.XView
import com.brarara.qianji.data.model.TagGroup

/**
 * Receives the tag groups: first from the database, then, when the server was asked, its reply
 * (null when that failed).
 */
interface TagRefreshView : XView {
    fun onGetList(list: List<TagGroup>?, fromServer: Boolean, finished: Boolean)
}

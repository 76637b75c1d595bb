/*
 * The view gets every result through TagRefreshView.onGetList. The two server loads take
 * isUserRefresh, and the local load takes nothing.
 */
package tagrefresh

import com.brarara.arc.mvp.base.XPresenter

/**
 * Loads the user's tag groups: the local copy, then the server's, incrementally or at most every
 * two hours.
 */
interface TagRefreshPresenter : XPresenter<TagRefreshView> {
    fun loadByIncremental(isUserRefresh: Boolean)

    fun loadByInterval(isUserRefresh: Boolean)

    fun loadLocalOnly()
}

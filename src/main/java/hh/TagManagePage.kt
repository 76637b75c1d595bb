/*
 * Shows one tab of the tag screen as a scrolling column: each group title is followed by a
 * wrapping row of that group's tags. A TagRefreshPresenterImpl tied to the fragment's lifecycle
 * loads the groups and calls onGetList, which rebuilds the whole column each time. On the in-use
 * tab, taps open a name dialog through askName and send a create or rename request. SubmitListener
 * then asks the presenter for an incremental reload, so the column redraws with the server's
 * result. Requests carry the fragment's hashCode as tag, so onDestroyView can cancel them.
 */
package hh

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import app.device.vendor.ToastUtils
import app.net.RequestListener
import app.volley.VolleyManager
import com.brarara.arc.http.response.SingleResponse
import com.brarara.qianji.R
import com.brarara.qianji.app.account.AccountManager
import com.brarara.qianji.categoryselect.TextInputDialog
import com.brarara.qianji.data.model.Tag
import com.brarara.qianji.data.model.TagGroup
import com.brarara.qianji.network.api.tag.TagApi
import com.brarara.qianji.tag.TagRefreshPresenterImpl
import com.google.android.flexbox.FlexboxLayout
import tagrefresh.TagRefreshView
import tagview.TagViewHelper

/**
 * One page of tag management: each tag group with its tags. On the page of tags in use a tap on a
 * group name renames it and a tap on a tag renames that tag; archived tags are only listed.
 */
class TagManagePage : Fragment(), TagRefreshView {

    companion object {
        /**
         * Argument key read back in onCreateView; true selects the archived tab.
         */
        private const val ARG_ARCHIVED = "archived"

        /**
         * The flag travels in the arguments bundle rather than a constructor field, so a fragment
         * the system recreates still knows its tab.
         */
        fun newInstance(archived: Boolean): TagManagePage {
            val args = Bundle()
            args.putBoolean(ARG_ARCHIVED, archived)
            return TagManagePage().apply { arguments = args }
        }
    }

    private var archived = false
    /**
     * Last groups shown, used by doAddTag to pick a default group; it stays empty until the first
     * list arrives.
     */
    private var groups: List<TagGroup> = emptyList()
    private lateinit var container: LinearLayout
    private lateinit var presenter: TagRefreshPresenterImpl

    override fun onCreateView(inflater: LayoutInflater, parent: ViewGroup?, savedInstanceState: Bundle?): View {
        // Missing arguments fall back to the in-use tab.
        archived = arguments?.getBoolean(ARG_ARCHIVED) ?: false
        container = LinearLayout(inflater.context)
        container.orientation = LinearLayout.VERTICAL
        // A NestedScrollView takes a single child, so every row goes into container.
        val scroll = NestedScrollView(inflater.context)
        scroll.addView(container)
        return scroll
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Created here rather than in onCreateView so the views it reports to already exist; both
        // the status constant and the flag follow the tab.
        presenter = TagRefreshPresenterImpl(this,
            if (archived) TagRefreshView.STATUS_ARCHIVED else TagRefreshView.STATUS_NORMAL, archived)
        lifecycle.addObserver(presenter)
        presenter.loadByInterval(false)
    }

    override fun onGetList(list: List<TagGroup>?, fromServer: Boolean, finished: Boolean) {
        // A null list keeps the current rows, and a list arriving after the fragment is detached
        // is ignored.
        if (list == null || !isAdded) return
        groups = list
        // Each call replaces all rows, so lists that arrive one after another, local and then from
        // the server, never stack up.
        container.removeAllViews()
        val inflater = LayoutInflater.from(container.context)
        for (group in list) {
            // The group title uses the same row layout as the tags.
            val title = inflater.inflate(R.layout.listitem_tag_small, container, false) as TextView
            title.text = group.name
            val tags = FlexboxLayout(container.context)
            // Wrapping lets a long tag list flow onto further lines.
            tags.flexWrap = com.google.android.flexbox.FlexWrap.WRAP
            // Archived titles get no click, so archived groups cannot be renamed.
            if (!archived) {
                title.setOnClickListener { doAddTagGroup(group) }
            }
            // On the archived tab the listener is null, so tags there have no tap action.
            TagViewHelper.showTags(tags, group.tagList, R.layout.listitem_tag_small, Tag.SIZE_NORMAL,
                if (archived) null else object : TagViewHelper.OnTagClickListener {
                    override fun onTagClick(view: View, tag: Tag) {
                        // Passing the tag turns this into a rename of that tag within its group.
                        doAddTag(group, tag)
                    }
                })
            container.addView(title)
            container.addView(tags)
        }
    }

    /**
     * Adds a tag group, or renames the given one.
     */
    fun doAddTagGroup(group: TagGroup?) {
        // With a null group, both the groupId and the prefilled name are null, so the request
        // creates a group. Otherwise it renames that group, starting from its current name.
        askName(R.string.tag_group, group?.name) { name ->
            VolleyManager.runRequest(TagApi().submitGroup(AccountManager.getInstance().loginUserID,
                group?.groupId, name, SubmitListener()), hashCode())
        }
    }

    /**
     * Adds a tag to the group (the first group when none is given), or renames the given tag.
     */
    fun doAddTag(group: TagGroup?, tag: Tag?) {
        // Falls back to the first loaded group; target is null only when no groups have been
        // loaded or the list was empty.
        val target = group ?: groups.firstOrNull()
        if (target == null) {
            // A tag needs a group to go in.
            doAddTagGroup(null)
            return
        }
        // A null tag gives a null tagId, which adds a tag to target; a non-null tag is renamed in
        // place.
        askName(R.string.tag, tag?.name) { name ->
            VolleyManager.runRequest(TagApi().submit(AccountManager.getInstance().loginUserID,
                target.groupId, tag?.tagId, name, SubmitListener()), hashCode())
        }
    }

    private fun askName(titleRes: Int, current: String?, onName: (String) -> Unit) {
        TextInputDialog(getString(titleRes), null, null, object : TextInputDialog.Listener {
            override fun onInput(dialog: TextInputDialog, text: String) {
                // Empty input sends nothing, but whitespace is not trimmed, so text made only of
                // spaces is still sent.
                if (text.isNotEmpty()) onName(text)
            }

            // Dismissing the dialog sends no request.
            override fun onDismiss() {
            }
        }, current).show(childFragmentManager, "tag_name")
    }

    /**
     * Inner class, so it can reach the fragment's presenter.
     */
    private inner class SubmitListener : RequestListener<SingleResponse>() {
        override fun onFinish(bean: SingleResponse?) {
            super.onFinish(bean)
            // On success the list reloads incrementally so the new or renamed item shows. A
            // failure response shows its em message, and a null bean does nothing here.
            if (bean != null && bean.isSuccess) {
                presenter.loadByIncremental(true)
            } else if (bean != null) {
                ToastUtils.getInstance().show(bean.em)
            }
        }
    }

    override fun onDestroyView() {
        // Cancels the page's pending submits, which carry hashCode as tag, before its views are
        // torn down.
        VolleyManager.cancelRequest(hashCode())
        super.onDestroyView()
    }
}

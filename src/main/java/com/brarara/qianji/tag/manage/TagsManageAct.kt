/*
 * Screen for managing tags, built from a ViewPager2 driven by TagsManagePagerAdapter, a synced
 * TabLayout and two floating add buttons. onCreate wires the pager and tabs first, then the
 * buttons. After that it registers TagPageChangeListener so the buttons appear only on the first
 * page. Both button handlers forward to the fragment at position 0. The help menu item opens a web
 * page.
 */
package com.brarara.qianji.tag.manage

import android.os.Bundle
import android.view.MenuItem
import android.view.View
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.brarara.qianji.R
import com.brarara.qianji.ui.webview.WebViewActivity
import hh.TagManagePage
import hh.TagsManagePagerAdapter
import com.brarara.qianji.ui.base.BaseActivity
import app.ui.dialog.ViewUtils

class TagsManageAct : BaseActivity() {

    private val pagerAdapter = TagsManagePagerAdapter(this)

    private fun updateTabTitle(tab: TabLayout.Tab, position: Int) {
        // Position 0 gets the tag title and every other position gets the tag-group title.
        tab.text = if (position == 0) getString(R.string.tab_tag_title) else getString(R.string.tab_taggroup_title);
    }

    private fun onAddTagGroupClick(view: View) {
        // Always targets the fragment at position 0, not the current page. The cast throws if that
        // fragment is not a TagManagePage.
        val f = pagerAdapter.getFragment(0);
        (f as TagManagePage).doAddTagGroup(null);
    }

    private fun onAddTagClick(view: View) {
        (pagerAdapter.getFragment(0) as TagManagePage).apply {
            doAddTag(null, null);
        }
    }

    override fun getMenuRes(): Int {
        return R.menu.menu_tagsmanage
    }

    override fun getLayout(): Int {
        return R.layout.act_tags_manage
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val pager = fview(R.id.act_tags_manage_pager) as ViewPager2
        pager.adapter = pagerAdapter;

        val tabLayout = fview(R.id.act_tags_manage_tab) as TabLayout;
        // attach() links the tabs to the pager, and each tab's title is computed from its
        // position.
        TabLayoutMediator(tabLayout, pager) { tab, position ->
            updateTabTitle(tab, position);
        }.attach()

        //添加标签组
        val addTagGroup = fview(R.id.act_tags_manage_addgroup) {
            onAddTagGroupClick(it);
        } as ExtendedFloatingActionButton

        //添加标签
        val addTag = fview(R.id.act_tags_manage_addtag) {
            onAddTagClick(it);
        } as ExtendedFloatingActionButton

        val tips: View = fview(R.id.act_tags_manage_tips);
        ViewUtils.setupView(tips);

        // Registered last because the listener needs both button references found above.
        pager.registerOnPageChangeCallback(TagPageChangeListener(addTag, addTagGroup));
    }

    override fun onMenuItemClick(item: MenuItem?): Boolean {
        // A null item or any other id falls through to the base handler.
        if (item != null && R.id.action_help == item.itemId) {
            WebViewActivity.start(this,
                "https://docs.ledger.example/vip/vip_tags.html", getString(R.string.tagsmanage));
            return true;
        }

        return super.onMenuItemClick(item);
    }

}

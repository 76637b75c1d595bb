/*
 * Supplies the two tag tabs to a ViewPager2 and remembers each created page by position, so the
 * screen can reach the page behind a tab.
 */
package hh

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter

/**
 * The two pages of the tag screen: the tags in use, grouped, and the archived ones.
 */
class TagsManagePagerAdapter(activity: FragmentActivity) : FragmentStateAdapter(activity) {

    private val pages = HashMap<Int, TagManagePage>()

    override fun getItemCount(): Int = 2

    override fun createFragment(position: Int): Fragment {
        // Position 0 is the in-use tab; any other position is the archived one.
        val page = TagManagePage.newInstance(position != 0)
        pages[position] = page
        return page
    }

    /**
     * Null until the page for that position has been created.
     */
    fun getFragment(position: Int): Fragment? = pages[position]
}

/*
 * Holds a help-list entry made from service FAQ items, sorted by sortOrder, and tests whether a
 * search keyword appears in its title or keywords.
 */
package com.brarara.qianji.ui.guide

/**
 * One question of the help list, as shown and searched on the help screen.
 */
data class FaqItem(val title: String, val url: String?, val keywords: String?) {

    /**
     * Case-insensitive match of the keyword against the title and the keywords.
     */
    fun matches(keyword: String): Boolean {
        // An empty or all-blank keyword trims to "", which every string contains, so it matches
        // every item.
        val key = keyword.trim()
        return title.contains(key, true) || (keywords?.contains(key, true) ?: false)
    }

    companion object {
        /**
         * Keeps the service's order (sortOrder).
         */
        fun fromFaqItems(items: List<com.peldelix.sdk.model.FaqItem>): List<FaqItem> {
            // sortedBy is stable, so items with equal sortOrder keep the order they arrived in.
            return items.sortedBy { it.sortOrder }.map { FaqItem(it.title, it.url, it.keywords) }
        }
    }
}

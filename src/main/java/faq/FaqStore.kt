/*
 * Saves the help questions as one Gson JSON string under a single preference key and reads them
 * back as a list.
 */
package faq

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.brarara.qianji.ui.guide.FaqItem
import lib.base.core.prefs.PrefUtils

/**
 * The help questions last received, kept in the app preferences so the help screen shows them at
 * once on the next visit.
 */
object FaqStore {

    private const val KEY = "peldelix_faq_items"

    fun loadAll(): List<FaqItem> {
        // No saved value gives an empty list, and so does a null result from Gson.
        val json = PrefUtils.getString(KEY, null) ?: return emptyList()
        return Gson().fromJson(json, object : TypeToken<List<FaqItem>>() {}.type) ?: emptyList()
    }

    fun saveAll(items: List<FaqItem>) {
        PrefUtils.putString(KEY, Gson().toJson(items))
    }
}

/*
 * Activity result contract around ACTION_GET_CONTENT: createIntent asks for openable content of
 * the given type with multi-select allowed, and parseResult turns the returned uris into strings.
 */
package b

import android.app.Activity
import android.content.Context
import android.content.Intent

import androidx.activity.result.contract.ActivityResultContract

/**
 * Picks one or more files through the system chooser; the input is the mime type to offer (a
 * pattern such as image/ followed by a star) and the result the chosen content uris as strings,
 * null when cancelled.
 */
class PhotoPickContract : ActivityResultContract<String, List<String>?>() {

    override fun createIntent(context: Context, input: String): Intent {
        return Intent(Intent.ACTION_GET_CONTENT)
            .setType(input)
            .addCategory(Intent.CATEGORY_OPENABLE)
            .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true)
    }

    override fun parseResult(resultCode: Int, intent: Intent?): List<String>? {
        // Cancellation or a missing intent gives null; an OK result that carries no uri gives an
        // empty list instead.
        if (resultCode != Activity.RESULT_OK || intent == null) {
            return null
        }
        val uris = ArrayList<String>()
        val clipData = intent.clipData
        // Several chosen files come back in clipData; a single one may arrive only in data, hence
        // the fallback.
        if (clipData != null) {
            for (i in 0 until clipData.itemCount) {
                // Clip items without a uri are skipped.
                clipData.getItemAt(i).uri?.let { uris.add(it.toString()) }
            }
        } else {
            intent.data?.let { uris.add(it.toString()) }
        }
        return uris
    }
}

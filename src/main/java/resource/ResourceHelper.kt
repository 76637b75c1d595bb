/*
 * Plain concatenation: the path is appended as given, with no encoding or slash handling.
 */
package resource

/**
 * Builds the url of an image kept on the app's resource host from its path there.
 */
object ResourceHelper {
    private const val RES_HOST = "http://res.icons.example/"

    @JvmStatic
    fun getResUrl(path: String): String = RES_HOST + path
}

/*
 * The link is parsed with Uri and dispatched on its scheme alone. A null or empty link, any other
 * scheme, or an unknown appgoto path returns false without starting anything.
 */
package router

import android.content.Context
import android.content.Intent
import android.net.Uri
import com.brarara.qianji.ui.user.vip.VipInfoActivity
import com.brarara.qianji.ui.webview.WebViewActivity

/**
 * Opens the page a link names: web links in the app's web view, "appgoto://<host>/open_vip" on
 * the VIP page.
 */
object Router {

    /**
     * True when the link was opened, false for a link it does not know.
     */
    @JvmStatic
    fun run(context: Context, url: String?): Boolean {
        if (url.isNullOrEmpty()) {
            return false
        }
        val uri = Uri.parse(url)
        // For appgoto the host is ignored and slashes are trimmed from both ends of the path, so
        // "/open_vip/" matches as well.
        return when (uri.scheme) {
            "http", "https" -> {
                WebViewActivity.start(context, url)
                true
            }
            "appgoto" -> when (uri.path?.trim('/')) {
                "open_vip" -> {
                    context.startActivity(Intent(context, VipInfoActivity::class.java))
                    true
                }
                else -> false
            }
            else -> false
        }
    }
}

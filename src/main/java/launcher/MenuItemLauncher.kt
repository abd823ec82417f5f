/*
 * Wraps a url in a MenuAction that opens it with ACTION_VIEW from the given activity, passing the
 * action's flag as the boolean extra flag.
 */
package launcher

import actions.MenuAction
import actions.MenuActionWithFlag
import android.app.Activity
import android.content.Intent
import android.net.Uri
import java.net.URI

class MenuItemLauncher private constructor(val action: MenuAction?) {
    companion object {
        /** Null for a null activity or url; a malformed url throws URISyntaxException. */
        fun create(activity: Activity?, url: String?): MenuItemLauncher? {
            if (activity == null || url == null) return null
            val uri = Uri.parse(URI(url).toString())
            return MenuItemLauncher(object : MenuActionWithFlag() {
                override fun execute() {
                    // flag is read when execute runs, so setting it after create still reaches the
                    // intent.
                    activity.startActivity(Intent(Intent.ACTION_VIEW, uri).putExtra("flag", flag))
                }
            })
        }
    }
}

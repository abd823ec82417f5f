/*
 * Opens the sign-in screen; NEW_TASK is needed because the graph builds Navigator with the
 * application context, not an activity.
 */
package navigation

import android.content.Context
import android.content.Intent
import sso.SignInActivity

class Navigator(private val context: Context) {
    fun openLogin() {
        context.startActivity(Intent(context, SignInActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }
}

/*
 * Ends the session: clears the stored account, closes the dialog and broadcasts
 * SSOLoginPresenter.accountChange so local receivers reload.
 */
package menu

import account.AccountUtil
import android.content.Intent
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.ralsavia.paperlitsp.presentation.view.dialogs.PPDialog
import sso.SignInService

class MenuAccountPresenter(
    private val accountUtil: AccountUtil,
    private val localBroadcastManager: LocalBroadcastManager,
    private val signInService: SignInService
) {
    fun logout(dialog: PPDialog) {
        accountUtil.account = null
        dialog.dismiss()
        localBroadcastManager.sendBroadcast(Intent("SSOLoginPresenter.accountChange"))
    }

    fun deleteAccount(dialog: PPDialog) {
        // Must run before logout, which clears the account this reads; when already logged out,
        // nothing is deleted.
        accountUtil.account?.let { signInService.deleteAccount(it) }
        logout(dialog)
    }
}

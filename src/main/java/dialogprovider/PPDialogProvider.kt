/*
 * Builds PPDialogs, requiring title and action text but allowing a null message and cancel text.
 */
package dialogprovider

import com.ralsavia.paperlitsp.presentation.view.dialogs.PPDialog

class PPDialogProvider {
    fun create(title: String, message: String?, actionTitle: String, cancelTitle: String?) = PPDialog(title, message, actionTitle, cancelTitle)
}

/*
 * An AlertDialog fragment whose texts come from its constructor. Pressing the positive button runs
 * the listener set by setOnCloseListener, which does nothing until one is set.
 */
package com.ralsavia.paperlitsp.presentation.view.dialogs

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import androidx.fragment.app.DialogFragment

class PPDialog(
    private val title: String? = null,
    private val message: String? = null,
    private val actionTitle: String? = null,
    private val cancelTitle: String? = null
) : DialogFragment() {
    private var onCloseListener: () -> Unit = {}

    fun setOnCloseListener(listener: () -> Unit) {
        onCloseListener = listener
    }

    /**
     * The negative button gets no listener, so it only closes the dialog.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog = AlertDialog.Builder(requireContext())
        .setTitle(title)
        .setMessage(message)
        .setPositiveButton(actionTitle) { _, _ -> onCloseListener() }
        .setNegativeButton(cancelTitle, null)
        .create()
}

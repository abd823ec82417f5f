/*
 * Returns the configured delete-account label as a String, or null when none is set.
 */
package com.ralsavia.reader.util

import android.content.Context
import appconfig.AppConfiguration

object AccountTextUtil {
    fun text(context: Context, configuration: AppConfiguration): String? = configuration.deleteAccountLabel()?.toString()
}

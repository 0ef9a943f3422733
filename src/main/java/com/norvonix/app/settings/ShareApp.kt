/*
 * Callback wrapper that passes its stored context and strings to shareApp when invoked.
 */
package com.norvonix.app.settings

import android.content.Context
import com.norvonix.app.i18n.AppStrings

internal class ShareApp(
    val context: Context,
    val strings: AppStrings,
) : () -> Unit {
    override fun invoke() {
        shareApp(context, strings)
    }
}

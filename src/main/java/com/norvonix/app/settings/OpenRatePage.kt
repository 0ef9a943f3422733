/*
 * No-argument callback that forwards to openRatePage with its stored context.
 */
package com.norvonix.app.settings

import android.content.Context

internal class OpenRatePage(
    val context: Context,
) : () -> Unit {
    override fun invoke() {
        openRatePage(context)
    }
}

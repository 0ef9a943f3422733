/*
 * Captures a context, a clicked position and strings, so a directions request can be passed around
 * as a plain callback.
 */
package com.norvonix.app.history

import android.content.Context
import com.norvonix.app.i18n.AppStrings

/**
 * Wraps openDirections as a no-argument callback.
 */
internal class OpenDirectionsAction(
    private val context: Context,
    private val clickLat: Double,
    private val clickLon: Double,
    private val strings: AppStrings
) : () -> Unit {
    /**
     * Each call reuses the same captured values.
     */
    override fun invoke() = openDirections(context, clickLat, clickLon, strings)
}

/*
 * Flips the stored language code and saves it through updateSettings.
 */
package com.norvonix.app.settings

import android.content.Context
import androidx.compose.runtime.MutableState

internal class ToggleLanguage(
    val context: Context,
    val settings: MutableState<AppSettings>,
) : () -> Unit {
    /**
     * Any language other than "en" switches to "en", so an unrecognized value falls back to
     * English.
     */
    override fun invoke() {
        // Switches between English and Indonesian.
        val nextLanguage = if (currentSettings(settings).language == "en") "id" else "en"
        updateSettings(context, settings, currentSettings(settings).copy(language = nextLanguage))
    }
}

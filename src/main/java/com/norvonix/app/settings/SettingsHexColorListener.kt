/*
 * Writes the given hex string into overlayBoxColor through updateSettings and keeps every other
 * setting from the current snapshot.
 */
package com.norvonix.app.settings

import android.content.Context

import androidx.compose.runtime.MutableState

internal class SettingsHexColorListener(
    private val settingsState: MutableState<AppSettings>,
    private val context: Context,
) : (String) -> Unit {

    override fun invoke(hex: String) {
        updateSettings(context, settingsState, currentSettings(settingsState).copy(overlayBoxColor = hex))
    }
}

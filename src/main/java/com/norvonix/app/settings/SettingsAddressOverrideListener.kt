package com.norvonix.app.settings

import android.content.Context

import androidx.compose.runtime.MutableState

internal class SettingsAddressOverrideListener(
    private val settingsState: MutableState<AppSettings>,
    private val context: Context,
) : (String) -> Unit {

    /**
     * Replaces only addressOverride; the string is stored as given, including empty.
     */
    override fun invoke(value: String) {
        updateSettings(context, settingsState, currentSettings(settingsState).copy(addressOverride = value))
    }
}

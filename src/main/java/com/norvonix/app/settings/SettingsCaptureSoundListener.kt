package com.norvonix.app.settings

import android.content.Context

import androidx.compose.runtime.MutableState

internal class SettingsCaptureSoundListener(
    private val settingsState: MutableState<AppSettings>,
    private val context: Context,
) : (Boolean) -> Unit {

    /**
     * Replaces only captureSound and keeps every other setting from the current snapshot.
     */
    override fun invoke(value: Boolean) {
        updateSettings(context, settingsState, currentSettings(settingsState).copy(captureSound = value))
    }
}

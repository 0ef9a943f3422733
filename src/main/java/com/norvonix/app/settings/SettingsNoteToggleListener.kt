package com.norvonix.app.settings

import android.content.Context

import androidx.compose.runtime.MutableState

internal class SettingsNoteToggleListener(
    private val settingsState: MutableState<AppSettings>,
    private val context: Context,
) : (Boolean) -> Unit {

    /**
     * Copies the nested fields object so only note changes and the other field flags are
     * kept.
     */
    override fun invoke(value: Boolean) {
        updateSettings(context, settingsState,
            currentSettings(settingsState).copy(
                fields = currentSettings(settingsState).fields.copy(note = value)
            )
        )
    }
}

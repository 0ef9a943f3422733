package com.norvonix.app.settings

import android.content.Context

import androidx.compose.runtime.MutableState

internal class SettingsMapTypeCycleAction(
    private val settingsState: MutableState<AppSettings>,
    private val context: Context,
) : () -> Unit {

    override fun invoke() {
        // Step to the next map type, wrapping around after the last one
        val currentIndex = MAP_TYPES.indexOf(currentSettings(settingsState).mapType)
        // An unknown current type gives indexOf -1, so it restarts at index 0. With three types,
        // index 2 goes to 0. An empty MAP_TYPES makes the modulo throw.
        val nextIndex = (currentIndex + 1) % MAP_TYPES.size
        updateSettings(context, settingsState, currentSettings(settingsState).copy(mapType = MAP_TYPES[nextIndex]))
    }
}

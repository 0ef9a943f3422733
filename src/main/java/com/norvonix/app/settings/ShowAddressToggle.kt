package com.norvonix.app.settings

import android.content.Context
import androidx.compose.runtime.MutableState

internal class ShowAddressToggle(
    val context: Context,
    val settings: MutableState<AppSettings>,
) : (Boolean) -> Unit {
    override fun invoke(checked: Boolean) {
        // Only address changes; the other field toggles and settings are copied over.
        updateSettings(context, settings, currentSettings(settings).copy(fields = currentSettings(settings).fields.copy(address = checked)))
    }
}

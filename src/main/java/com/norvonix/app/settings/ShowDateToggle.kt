package com.norvonix.app.settings

import android.content.Context
import androidx.compose.runtime.MutableState

internal class ShowDateToggle(
    val context: Context,
    val settings: MutableState<AppSettings>,
) : (Boolean) -> Unit {
    override fun invoke(checked: Boolean) {
        // Only datetime changes; the other field toggles and settings are copied over.
        updateSettings(context, settings, currentSettings(settings).copy(fields = currentSettings(settings).fields.copy(datetime = checked)))
    }
}

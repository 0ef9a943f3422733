package com.norvonix.app.settings

import android.content.Context
import androidx.compose.runtime.MutableState

internal class CycleDateFormat(
    val context: Context,
    val settings: MutableState<AppSettings>,
) : () -> Unit {
    override fun invoke() {
        // Wraps back to the first format after the last one.
        val nextIndex = (currentSettings(settings).dateFormatIndex + 1) % DATE_FORMAT_LABELS.size
        // Example: with three labels, index 2 becomes (2 + 1) % 3 = 0.
        updateSettings(context, settings, currentSettings(settings).copy(dateFormatIndex = nextIndex))
    }
}

/*
 * Each call copies the current settings with customNote set to the given text and hands the copy
 * to updateSettings.
 */
package com.norvonix.app.settings

import android.content.Context
import androidx.compose.runtime.MutableState

internal class CustomTextChanged(
    val context: Context,
    val settings: MutableState<AppSettings>,
) : (String) -> Unit {
    override fun invoke(text: String) {
        updateSettings(context, settings, currentSettings(settings).copy(customNote = text))
    }
}

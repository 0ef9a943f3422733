/*
 * Reads the text state when clicked, not when constructed, and hands it to onSave.
 */
package com.norvonix.app.history

import androidx.compose.runtime.MutableState

internal class TitleSaveClick(
    private val onSave: (String) -> Unit,
    private val text: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        onSave(text.value)
    }
}

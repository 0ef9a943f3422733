/*
 * Copies each incoming text value into the shared edit-text state.
 */
package com.norvonix.app.history

import androidx.compose.runtime.MutableState

internal class TitleTextChange(
    private val text: MutableState<String>
) : (String) -> Unit {
    override fun invoke(value: String) {
        text.value = value
    }
}

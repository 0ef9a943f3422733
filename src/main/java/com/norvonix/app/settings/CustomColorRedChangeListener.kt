/*
 * Wraps redState as an (Int) -> Unit callback that passes each new value to setCustomColorRed.
 */
package com.norvonix.app.settings

import androidx.compose.runtime.MutableState

internal class CustomColorRedChangeListener(
    private val redState: MutableState<Int>,
) : (Int) -> Unit {

    override fun invoke(value: Int) {
        setCustomColorRed(redState, value)
    }
}

/*
 * Wraps blueState as an (Int) -> Unit callback that passes each new value to setCustomColorBlue.
 */
package com.norvonix.app.settings

import androidx.compose.runtime.MutableState

internal class CustomColorBlueChangeListener(
    private val blueState: MutableState<Int>,
) : (Int) -> Unit {

    override fun invoke(value: Int) {
        setCustomColorBlue(blueState, value)
    }
}

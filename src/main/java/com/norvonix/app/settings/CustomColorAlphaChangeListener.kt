/*
 * Wraps alphaState as an (Int) -> Unit callback that passes each new value to setCustomColorAlpha.
 */
package com.norvonix.app.settings

import androidx.compose.runtime.MutableState

internal class CustomColorAlphaChangeListener(
    private val alphaState: MutableState<Int>,
) : (Int) -> Unit {

    override fun invoke(value: Int) {
        setCustomColorAlpha(alphaState, value)
    }
}

/*
 * Holds a hex string fixed at construction and hands it to onApply on each invocation.
 */
package com.norvonix.app.settings

internal class CustomColorApplyAction(
    private val onApply: (String) -> Unit,
    private val hexResult: String,
) : () -> Unit {

    override fun invoke() {
        onApply(hexResult)
    }
}

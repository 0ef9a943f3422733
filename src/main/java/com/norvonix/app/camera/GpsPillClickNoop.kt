/*
 * An empty action that can be used wherever a () -> Unit click handler is required.
 */
package com.norvonix.app.camera

internal object GpsPillClickNoop : () -> Unit {
    override fun invoke() {
    }
}

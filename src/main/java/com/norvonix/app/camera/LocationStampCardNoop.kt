/*
 * An empty () -> Unit action; invoking it has no effect.
 */
package com.norvonix.app.camera

internal object LocationStampCardNoop : () -> Unit {
    override fun invoke() {
    }
}

package com.norvonix.app.camera

/**
 * Do-nothing click for the shutter while a capture is still running.
 */
internal object BusyShutterClickNoop : () -> Unit {
    override fun invoke() {
    }
}

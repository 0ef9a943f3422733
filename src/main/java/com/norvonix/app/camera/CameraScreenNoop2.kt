package com.norvonix.app.camera

/**
 * Second shared do-nothing callback, for a separate slot expecting () -> Unit.
 */
internal object CameraScreenNoop2 : () -> Unit {
    override fun invoke() {
    }
}

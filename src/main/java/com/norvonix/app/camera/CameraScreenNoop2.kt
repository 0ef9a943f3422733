package com.norvonix.app.camera

/**
 * Second shared do-nothing callback, for a separate slot expecting () -> Unit.
 */
private object CameraScreenNoop2 : () -> Unit {
    override fun invoke() {
    }
}

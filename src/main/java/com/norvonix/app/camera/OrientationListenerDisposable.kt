/*
 * Effect cleanup that disables the orientation listener, which stops further rotation updates to
 * ImageCapture.
 */
package com.norvonix.app.camera

import androidx.compose.runtime.DisposableEffectResult

internal class OrientationListenerDisposable(private val orientationEventListener: CameraOrientationListener) : DisposableEffectResult {
    override fun dispose() {
        orientationEventListener.disable()
    }
}

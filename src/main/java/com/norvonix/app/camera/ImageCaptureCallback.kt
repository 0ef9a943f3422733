/*
 * Publishes the ImageCapture it receives into Compose state, where any code holding the same state
 * can read it.
 */
package com.norvonix.app.camera

import androidx.camera.core.ImageCapture
import androidx.compose.runtime.MutableState

internal class ImageCaptureCallback(private val imageCaptureState: MutableState<ImageCapture?>) : (ImageCapture) -> Unit {
    override fun invoke(capture: ImageCapture) {
        imageCaptureState.value = capture
    }
}

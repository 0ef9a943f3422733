/*
 * Stores the ProcessCameraProvider it receives in Compose state, so composables reading that state
 * recompose once the provider is available.
 */
package com.norvonix.app.camera

import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.compose.runtime.MutableState

internal class CameraProviderCallback(private val cameraProviderState: MutableState<ProcessCameraProvider?>) : (ProcessCameraProvider) -> Unit {
    override fun invoke(cameraProvider: ProcessCameraProvider) {
        cameraProviderState.value = cameraProvider
    }
}

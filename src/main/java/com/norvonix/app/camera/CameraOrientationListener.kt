/*
 * Converts device tilt in degrees into the nearest Surface rotation, with 90 and 270 swapped, and
 * applies it as the target rotation of the current ImageCapture.
 */
package com.norvonix.app.camera

import android.content.Context
import android.view.OrientationEventListener
import android.view.Surface
import androidx.camera.core.ImageCapture
import androidx.compose.runtime.MutableState

class CameraOrientationListener(context: Context, private val imageCaptureState: MutableState<ImageCapture?>) : OrientationEventListener(context) {
    override fun onOrientationChanged(orientation: Int) {
        if (orientation == OrientationEventListener.ORIENTATION_UNKNOWN) {
            return
        }
        // For example, 100 degrees maps to ROTATION_270 and 300 maps to ROTATION_90; anything from
        // 315 through 44 counts as ROTATION_0.
        val rotation = when {
            orientation >= 315 || orientation < 45 -> Surface.ROTATION_0
            orientation in 45..134 -> Surface.ROTATION_270
            orientation in 135..224 -> Surface.ROTATION_180
            else -> Surface.ROTATION_90
        }
        // Nothing happens while the state holds no ImageCapture.
        imageCaptureState.value?.targetRotation = rotation
    }
}

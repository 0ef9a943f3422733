/*
 * Runs one photo capture with the current settings. It then clears the busy flag and shows a short
 * toast whose text depends on whether capturePhoto reported success.
 */
package com.norvonix.app.camera

import android.content.Context
import android.graphics.Bitmap
import android.widget.Toast
import androidx.camera.core.ImageCapture
import androidx.compose.runtime.MutableState
import com.norvonix.app.i18n.AppStrings
import com.norvonix.app.location.AccurateLocationProvider
import com.norvonix.app.settings.AppSettings
import com.norvonix.app.settings.StampPosition

internal suspend inline fun capturePhotoAndToast(context: Context, capture: ImageCapture, provider: AccurateLocationProvider, position: StampPosition, strings: AppStrings, bitmap: Bitmap, settingsState: MutableState<AppSettings>, isBusyState: MutableState<Boolean>) {
    // Settings are read once here, so a change made during the capture does not affect this photo.
    val settings = settingsState.value
    val success = capturePhoto(context, capture, provider, settings, position, strings, bitmap)
    // Cleared after the suspending capture returns, whether it succeeded or failed.
    isBusyState.value = false
    val message = if (success) strings.cameraSavedToast else strings.cameraSaveFailedToast
    Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
}

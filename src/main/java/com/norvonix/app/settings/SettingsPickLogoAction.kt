/*
 * Opens the photo picker limited to images through the supplied launcher; the picked Uri, or null,
 * is delivered to that launcher's own result callback.
 */
package com.norvonix.app.settings

import android.net.Uri

import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts

internal class SettingsPickLogoAction(
    private val pickLogoLauncher: ManagedActivityResultLauncher<PickVisualMediaRequest, Uri?>,
) : () -> Unit {

    override fun invoke() {
        pickLogoLauncher.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly))
    }
}

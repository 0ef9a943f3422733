/*
 * Writes a new title for a photo through the repository and toasts success or failure. The refresh
 * counter is incremented only on success.
 */
package com.norvonix.app.history

import android.content.Context
import android.widget.Toast

import androidx.compose.runtime.MutableState

import com.norvonix.app.i18n.AppStrings

internal suspend fun saveTitleEdit(
    context: Context,
    photo: HistoryPhoto,
    newTitle: String,
    strings: AppStrings,
    refreshTrigger: MutableState<Int>,
    titleEditPhoto: MutableState<HistoryPhoto?>
) {
    val ok = PhotoRepository.updateTitle(context, photo.uri, newTitle)
    Toast.makeText(
        context,
        if (ok) strings.titleSavedToast else strings.titleSaveFailedToast,
        Toast.LENGTH_SHORT
    ).show()
    if (ok) refreshTrigger.value = refreshTrigger.value + 1
    // Runs on both outcomes, so a failed save still closes the editor.
    titleEditPhoto.value = null
}

/*
 * Clears a photo's title by passing null to the repository, toasts cleared or failed, and
 * increments the refresh counter only on success.
 */
package com.norvonix.app.history

import android.content.Context
import android.widget.Toast

import androidx.compose.runtime.MutableState

import com.norvonix.app.i18n.AppStrings

internal suspend fun clearTitleEdit(
    context: Context,
    photo: HistoryPhoto,
    strings: AppStrings,
    refreshTrigger: MutableState<Int>,
    titleEditPhoto: MutableState<HistoryPhoto?>
) {
    val ok = PhotoRepository.updateTitle(context, photo.uri, null)
    Toast.makeText(
        context,
        if (ok) strings.titleClearedToast else strings.titleSaveFailedToast,
        Toast.LENGTH_SHORT
    ).show()
    if (ok) refreshTrigger.value = refreshTrigger.value + 1
    // Runs on both outcomes, so a failed clear still closes the editor.
    titleEditPhoto.value = null
}

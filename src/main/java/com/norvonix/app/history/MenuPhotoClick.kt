package com.norvonix.app.history

import androidx.compose.runtime.MutableState

internal class MenuPhotoClick(
    private val photo: HistoryPhoto,
    private val menuPhotoDelegate: MutableState<HistoryPhoto?>
) : () -> Unit {
    /**
     * Stores this photo in shared state; readers of menuPhotoDelegate recompose with it.
     */
    override fun invoke() {
        menuPhotoDelegate.value = photo
    }
}

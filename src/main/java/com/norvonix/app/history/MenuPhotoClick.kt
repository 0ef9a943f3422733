package com.norvonix.app.history

import androidx.compose.runtime.MutableState

internal class MenuPhotoClick(
    private val photo: HistoryPhoto,
    private val menuPhotoState: MutableState<HistoryPhoto?>
) : () -> Unit {
    /**
     * Stores this photo in shared state; readers of menuPhotoState recompose with it.
     */
    override fun invoke() {
        menuPhotoState.value = photo
    }
}

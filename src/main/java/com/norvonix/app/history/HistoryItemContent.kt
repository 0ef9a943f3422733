/*
 * Draws one lazy-list row from the item at the given index, followed by a 10 dp spacer.
 * HistoryItem receives a MenuPhotoClick bound to that same photo.
 */
package com.norvonix.app.history

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.norvonix.app.i18n.AppStrings

/**
 * Renders one list row; clicking it stores this photo in menuPhotoState.
 */
internal class HistoryItemContent(
    private val items: List<Any?>,
    private val strings: AppStrings,
    private val menuPhotoState: MutableState<HistoryPhoto?>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // Indexing throws if index is out of range. The cast throws ClassCastException if the
        // entry is not a HistoryPhoto.
        val photo = items[index] as HistoryPhoto
        HistoryItem(
            photo,
            strings,
            MenuPhotoClick(photo, menuPhotoState)
        )
        Spacer(Modifier.height(10.dp))
    }
}

/*
 * Carries one history photo: its Uri, display text and capture time in epoch milliseconds; title
 * and coordinates may be null.
 */
package com.norvonix.app.history

import android.net.Uri

data class HistoryPhoto(
    val id: Long,
    val uri: Uri,
    val title: String?,
    val placeName: String,
    val address: String,
    val coordinates: String?,
    val dateTimeDisplay: String,
    val takenAtMillis: Long
)

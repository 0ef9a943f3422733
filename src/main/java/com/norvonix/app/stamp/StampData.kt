package com.norvonix.app.stamp

import android.graphics.Bitmap
import android.graphics.Color

/**
 * Everything the photo stamp needs to render. All fields optional — render
 * only the lines that actually have data, skip the rest cleanly.
 */
data class StampData(
    val placeName: String? = null,
    val address: String? = null,
    val coordinates: String? = null,
    val dateTimeLine: String? = null,    // pre-formatted
    val weatherLine: String? = null,     // pre-formatted
    val note: String? = null,
    val logoBitmap: Bitmap? = null,      // drawn in the card's top-right corner
    val cardBackgroundColor: Int = Color.argb(0xB3, 0x00, 0x00, 0x00),
)

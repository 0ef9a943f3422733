package com.norvonix.app.location

import java.util.Locale
import kotlin.math.abs
import kotlin.math.roundToLong

object GeoUtils {

    /** DMS text, e.g. -6.2, 106.816666 gives 6°12'00.0"S 106°49'00.0"E. */
    fun formatCoordinates(lat: Double, lon: Double): String = "${dms(lat, 'N', 'S')} ${dms(lon, 'E', 'W')}"

    private fun dms(value: Double, positive: Char, negative: Char): String {
        // Whole tenths of a second, so that rounding carries into minutes and degrees.
        val tenths = (abs(value) * 36000).roundToLong()
        return String.format(
            Locale.US, "%d°%02d'%04.1f\"%c",
            tenths / 36000, tenths % 36000 / 600, tenths % 600 / 10.0,
            if (value < 0) negative else positive,
        )
    }
}

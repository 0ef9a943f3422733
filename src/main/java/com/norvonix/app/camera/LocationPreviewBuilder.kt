package com.norvonix.app.camera

import android.content.Context
import android.location.Geocoder
import android.location.Location
import com.norvonix.app.i18n.AppStrings
import com.norvonix.app.i18n.localeFor
import com.norvonix.app.i18n.weatherConditionLabel
import com.norvonix.app.location.GeoUtils
import com.norvonix.app.location.WeatherService
import com.norvonix.app.settings.AppSettings
import com.norvonix.app.settings.DATE_FORMAT_PATTERNS
import java.text.SimpleDateFormat
import java.util.Date
import kotlin.math.roundToInt
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

private var geocoder: Pair<Context, Geocoder>? = null

/** The app's one Geocoder, made on first use. */
internal fun geocoderFor(context: Context): Geocoder {
    val app = context.applicationContext
    return geocoder?.takeIf { it.first === app }?.second ?: Geocoder(app).also { geocoder = app to it }
}

/** The date-time in the chosen format and the language's month names. */
internal fun formatDateTime(settings: AppSettings, date: Date): String =
    SimpleDateFormat(DATE_FORMAT_PATTERNS[settings.dateFormatIndex], localeFor(settings.language)).format(date)

/**
 * Everything the live card and the stamp show for a fix: place and address from the Geocoder (a
 * non-blank address override wins), DMS coordinates, the date-time, altitude and, while a weather
 * field is on, the current weather.
 */
internal suspend fun buildLocationPreview(
    context: Context,
    location: Location,
    satellites: Int,
    settings: AppSettings,
    strings: AppStrings,
    date: Date = Date(),
): LocationPreview = withContext(Dispatchers.IO) {
    val lat = location.latitude
    val lon = location.longitude
    val found = try {
        @Suppress("DEPRECATION")
        geocoderFor(context).getFromLocation(lat, lon, 1)?.firstOrNull()
    } catch (e: Exception) {
        null
    }
    val fields = settings.fields
    val weather = if (fields.weather || fields.wind || fields.humidity || fields.pressure) WeatherService.fetch(lat, lon) else null
    LocationPreview(
        placeName = found?.featureName ?: found?.locality ?: strings.cameraUnnamedLocation,
        address = settings.addressOverride.ifBlank { found?.getAddressLine(0) ?: strings.cameraAddressNotFound },
        coordinates = GeoUtils.formatCoordinates(lat, lon),
        latitude = lat,
        longitude = lon,
        dateTime = formatDateTime(settings, date),
        altitudeMeters = if (location.hasAltitude()) location.altitude.roundToInt() else null,
        satellites = satellites,
        accuracyMeters = location.accuracy.roundToInt(),
        weatherTempC = weather?.temperatureC,
        weatherCondition = weather?.let { weatherConditionLabel(it.weatherCode, settings.language) },
        windKmh = weather?.windKmh,
        humidityPercent = weather?.humidityPercent,
        pressureHpa = weather?.pressureHpa,
    )
}

/** The weather parts that the fields leave on, e.g. "31°C Cerah · 12 km/j · 70%", or null. */
internal fun weatherLine(preview: LocationPreview, settings: AppSettings, strings: AppStrings): String? {
    val fields = settings.fields
    return listOfNotNull(
        preview.weatherTempC?.takeIf { fields.weather }?.let { "$it°C ${preview.weatherCondition.orEmpty()}".trim() },
        preview.windKmh?.takeIf { fields.wind }?.let { "$it ${strings.weatherWindUnit}" },
        preview.humidityPercent?.takeIf { fields.humidity }?.let { "$it%" },
        preview.pressureHpa?.takeIf { fields.pressure }?.let { "$it hPa" },
    ).joinToString(" · ").ifEmpty { null }
}

/** Altitude text, e.g. "12 m dpl". */
internal fun altitudeText(meters: Int, strings: AppStrings) = "$meters ${strings.cameraAltitudeUnit}"

package com.norvonix.app.location

import java.net.HttpURLConnection
import java.net.URL
import java.util.Locale
import kotlin.math.roundToInt
import org.json.JSONObject

/** Current conditions at a place: °C, WMO weather code, km/h, %, hPa. */
data class Weather(
    val temperatureC: Int,
    val weatherCode: Int,
    val windKmh: Int,
    val humidityPercent: Int,
    val pressureHpa: Int,
)

/** Open-Meteo's current weather; no key is needed. */
object WeatherService {

    /** The service's address; a run without the internet points it at a local stand-in. */
    var baseUrl = "https://api.open-meteo.com"

    /** Null when the request or its answer fails. */
    fun fetch(lat: Double, lon: Double): Weather? = try {
        val url = URL(
            String.format(
                Locale.US,
                "%s/v1/forecast?latitude=%.5f&longitude=%.5f&current=temperature_2m,relative_humidity_2m,weather_code,wind_speed_10m,surface_pressure",
                baseUrl, lat, lon,
            )
        )
        val connection = url.openConnection() as HttpURLConnection
        connection.connectTimeout = 5000
        connection.readTimeout = 5000
        try {
            val current = JSONObject(connection.inputStream.bufferedReader().readText()).getJSONObject("current")
            Weather(
                temperatureC = current.getDouble("temperature_2m").roundToInt(),
                weatherCode = current.getInt("weather_code"),
                windKmh = current.getDouble("wind_speed_10m").roundToInt(),
                humidityPercent = current.getDouble("relative_humidity_2m").roundToInt(),
                pressureHpa = current.getDouble("surface_pressure").roundToInt(),
            )
        } finally {
            connection.disconnect()
        }
    } catch (e: Exception) {
        null
    }
}

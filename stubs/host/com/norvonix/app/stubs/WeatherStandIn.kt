// Stand-in for the Open-Meteo service: a small HTTP server on 127.0.0.1 that answers the
// /v1/forecast "current" query with the conditions this run gives it, and points the app at itself.
package com.norvonix.app.stubs

import com.norvonix.app.location.WeatherService
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.util.Locale

class WeatherStandIn(
    private val temperatureC: Double,
    private val weatherCode: Int,
    private val windKmh: Double,
    private val humidityPercent: Int,
    private val pressureHpa: Double,
) : AutoCloseable {

    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)

    init {
        server.createContext("/v1/forecast") { exchange ->
            val query = exchange.requestURI.query.orEmpty().split("&").associate { it.substringBefore("=") to it.substringAfter("=") }
            val ok = query["latitude"]?.toDoubleOrNull() != null && query["longitude"]?.toDoubleOrNull() != null && query["current"] != null
            // The same five current values come back whatever the current parameter lists, while
            // Open-Meteo returns only the variables named there, plus units and a time.
            val body = if (!ok) "{\"error\":true,\"reason\":\"latitude, longitude and current are required\"}"
            else String.format(
                Locale.US,
                "{\"latitude\":%s,\"longitude\":%s,\"current\":{\"temperature_2m\":%.1f,\"relative_humidity_2m\":%d," +
                    "\"weather_code\":%d,\"wind_speed_10m\":%.1f,\"surface_pressure\":%.1f}}",
                query["latitude"], query["longitude"], temperatureC, humidityPercent, weatherCode, windKmh, pressureHpa,
            )
            val bytes = body.toByteArray()
            exchange.sendResponseHeaders(if (ok) 200 else 400, bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
        server.start()
        WeatherService.baseUrl = "http://127.0.0.1:${server.address.port}"
    }

    override fun close() {
        server.stop(0)
    }
}

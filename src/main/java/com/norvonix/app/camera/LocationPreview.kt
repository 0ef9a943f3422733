/*
 * Bundles one location snapshot for preview display; altitude and the five weather readings may be
 * null, while satellite count and accuracy are always set.
 */
package com.norvonix.app.camera

data class LocationPreview(
    val placeName: String,
    val address: String,
    val coordinates: String,
    val latitude: Double,
    val longitude: Double,
    val dateTime: String,
    val altitudeMeters: Int?,
    val satellites: Int,
    val accuracyMeters: Int,
    val weatherTempC: Int?,
    val weatherCondition: String?,
    val windKmh: Int?,
    val humidityPercent: Int?,
    val pressureHpa: Int?
)

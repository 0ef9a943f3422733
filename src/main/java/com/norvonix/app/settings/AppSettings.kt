package com.norvonix.app.settings

/**
 * Which lines the tag card and the stamp show; SettingsRepository stores one key each. The defaults
 * are template 1's.
 */
data class FieldToggles(
    val address: Boolean = true,
    val gps: Boolean = true,
    val datetime: Boolean = true,
    val altitude: Boolean = true,
    val note: Boolean = true,
    val weather: Boolean = false,
    val wind: Boolean = false,
    val humidity: Boolean = false,
    val pressure: Boolean = false,
    val logo: Boolean = false,
)

/** Every user setting, as SettingsRepository loads and saves it. */
data class AppSettings(
    val template: Int = 1,
    val captureSound: Boolean = true,
    val saveOriginal: Boolean = false,
    val mapType: String = MAP_TYPES[0],
    val customNote: String = "",
    val personName: String = "",
    val addressOverride: String = "",
    val dateFormatIndex: Int = 0,
    val stampPosition: String = "bottom_full",
    val language: String = "id",
    val overlayBoxColor: String = OVERLAY_COLOR_PRESETS[0],
    val fields: FieldToggles = FieldToggles(),
)

/*
 * Persists AppSettings in a private SharedPreferences file with one flat key per value, storing
 * the ten FieldToggles flags under separate f_ keys. load rebuilds an AppSettings and takes the
 * value for any unwritten key from a default-constructed instance. save writes every field in one
 * editor batch. Both methods must use the same key for a field, or load silently returns that
 * field's default.
 */
package com.norvonix.app.settings

import android.content.Context
import androidx.core.content.edit

/**
 * SharedPreferences persistence for [AppSettings].
 */
object SettingsRepository {

    /**
     * Renaming this points both methods at a different file, so values saved earlier would no
     * longer be read.
     */
    private const val PREFS_NAME = "norvonix_settings"

    // ---- keys ----
    private object Keys {
        /**
         * Renaming a key orphans values already saved under the old string, and load then returns
         * the default for that field.
         */
        const val TEMPLATE = "template"
        const val CAPTURE_SOUND = "capture_sound"
        const val SAVE_ORIGINAL = "save_original"
        const val MAP_TYPE = "map_type"
        const val CUSTOM_NOTE = "custom_note"
        const val PERSON_NAME = "person_name"
        const val ADDRESS_OVERRIDE = "address_override"
        const val DATE_FORMAT_INDEX = "date_format_index"
        const val STAMP_POSITION = "stamp_position"
        const val LANGUAGE = "language"
        const val OVERLAY_BOX_COLOR = "overlay_box_color"

        /**
         * Each FieldToggles flag gets its own key because SharedPreferences has no put method for
         * an arbitrary object.
         */
        const val F_ADDRESS = "f_address"
        const val F_GPS = "f_gps"
        const val F_DATETIME = "f_datetime"
        const val F_ALTITUDE = "f_altitude"
        const val F_NOTE = "f_note"
        const val F_WEATHER = "f_weather"
        const val F_WIND = "f_wind"
        const val F_HUMIDITY = "f_humidity"
        const val F_PRESSURE = "f_pressure"
        const val F_LOGO = "f_logo"
    }

    fun load(context: Context): AppSettings {
        val p = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        // This instance supplies the fallback for every missing key, so a fresh install loads
        // exactly the values of AppSettings().
        val d = AppSettings()

        // getString is declared nullable, so each ?: restores the default to keep the fields
        // non-null. A key stored under another type makes its get call throw ClassCastException.
        return AppSettings(
            template = p.getInt(Keys.TEMPLATE, d.template),
            captureSound = p.getBoolean(Keys.CAPTURE_SOUND, d.captureSound),
            saveOriginal = p.getBoolean(Keys.SAVE_ORIGINAL, d.saveOriginal),
            mapType = p.getString(Keys.MAP_TYPE, d.mapType) ?: d.mapType,
            customNote = p.getString(Keys.CUSTOM_NOTE, d.customNote) ?: d.customNote,
            personName = p.getString(Keys.PERSON_NAME, d.personName) ?: d.personName,
            addressOverride = p.getString(Keys.ADDRESS_OVERRIDE, d.addressOverride) ?: d.addressOverride,
            dateFormatIndex = p.getInt(Keys.DATE_FORMAT_INDEX, d.dateFormatIndex),
            stampPosition = p.getString(Keys.STAMP_POSITION, d.stampPosition) ?: d.stampPosition,
            language = p.getString(Keys.LANGUAGE, d.language) ?: d.language,
            overlayBoxColor = p.getString(Keys.OVERLAY_BOX_COLOR, d.overlayBoxColor) ?: d.overlayBoxColor,
            fields = FieldToggles(
                address = p.getBoolean(Keys.F_ADDRESS, d.fields.address),
                gps = p.getBoolean(Keys.F_GPS, d.fields.gps),
                datetime = p.getBoolean(Keys.F_DATETIME, d.fields.datetime),
                altitude = p.getBoolean(Keys.F_ALTITUDE, d.fields.altitude),
                note = p.getBoolean(Keys.F_NOTE, d.fields.note),
                weather = p.getBoolean(Keys.F_WEATHER, d.fields.weather),
                wind = p.getBoolean(Keys.F_WIND, d.fields.wind),
                humidity = p.getBoolean(Keys.F_HUMIDITY, d.fields.humidity),
                pressure = p.getBoolean(Keys.F_PRESSURE, d.fields.pressure),
                logo = p.getBoolean(Keys.F_LOGO, d.fields.logo),
            ),
        )
    }

    fun save(context: Context, s: AppSettings) {
        // The KTX edit block applies all puts together when it ends, using apply by default, so a
        // later load in the same process sees the new values at once.
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit {
            putInt(Keys.TEMPLATE, s.template)
            putBoolean(Keys.CAPTURE_SOUND, s.captureSound)
            putBoolean(Keys.SAVE_ORIGINAL, s.saveOriginal)
            putString(Keys.MAP_TYPE, s.mapType)
            putString(Keys.CUSTOM_NOTE, s.customNote)
            putString(Keys.PERSON_NAME, s.personName)
            putString(Keys.ADDRESS_OVERRIDE, s.addressOverride)
            putInt(Keys.DATE_FORMAT_INDEX, s.dateFormatIndex)
            putString(Keys.STAMP_POSITION, s.stampPosition)
            putString(Keys.LANGUAGE, s.language)
            putString(Keys.OVERLAY_BOX_COLOR, s.overlayBoxColor)

            // Every flag is written, false ones included, so a saved false is not replaced by a
            // true default on the next load.
            putBoolean(Keys.F_ADDRESS, s.fields.address)
            putBoolean(Keys.F_GPS, s.fields.gps)
            putBoolean(Keys.F_DATETIME, s.fields.datetime)
            putBoolean(Keys.F_ALTITUDE, s.fields.altitude)
            putBoolean(Keys.F_NOTE, s.fields.note)
            putBoolean(Keys.F_WEATHER, s.fields.weather)
            putBoolean(Keys.F_WIND, s.fields.wind)
            putBoolean(Keys.F_HUMIDITY, s.fields.humidity)
            putBoolean(Keys.F_PRESSURE, s.fields.pressure)
            putBoolean(Keys.F_LOGO, s.fields.logo)
        }
    }
}

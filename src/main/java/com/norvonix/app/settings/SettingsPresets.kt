/*
 * Holds fixed option lists for settings and two lookups that turn saved values back into presets,
 * each falling back to a default on unknown input.
 */
package com.norvonix.app.settings

/** Hex colors available for the overlay's background box. */
val OVERLAY_COLOR_PRESETS = listOf(
    "#B3000000",
    "#B31F2531",
    "#B30A1930",
    "#B30F2818",
    "#B3B40C0C",
    "#B32A0A30",
)

val MAP_TYPES = listOf("normal", "satellite", "terrain", "hybrid")

/**
 * Labels pair by index with DATE_FORMAT_PATTERNS, so both lists need the same order and length;
 * index 2 shows YYYY-MM-DD and formats as yyyy-MM-dd, HH:mm.
 */
val DATE_FORMAT_LABELS = listOf(
    "DD MMM YYYY",
    "DD/MM/YYYY",
    "YYYY-MM-DD",
)

val DATE_FORMAT_PATTERNS = listOf(
    "dd MMM yyyy, HH:mm",
    "dd/MM/yyyy, HH:mm",
    "yyyy-MM-dd, HH:mm",
)

/**
 * The 3 template presets, looked up by id in [templateById].
 */
val TEMPLATES = listOf(
    TemplatePreset(
        id = 1,
        positionKey = "bottom_full",
        fields = FieldToggles(
            address = true, gps = true, datetime = true, altitude = true, note = true
        )
    ),
    TemplatePreset(
        id = 2,
        positionKey = "bottom_compact",
        fields = FieldToggles(
            address = true, gps = true, datetime = false, altitude = false, note = false
        )
    ),
    TemplatePreset(
        id = 3,
        positionKey = "top_full",
        fields = FieldToggles(
            address = true, gps = true, datetime = true, altitude = false, note = false
        )
    ),
)

/**
 * An unmatched id such as 0 or 4 returns the id 1 template, so TEMPLATES must stay non-empty.
 */
fun templateById(id: Int): TemplatePreset =

    TEMPLATES.firstOrNull { it.id == id } ?: TEMPLATES[0]

/** Maps a saved stamp position key to a [StampPosition], defaulting to BOTTOM_FULL. */
fun stampPositionFromKey(key: String): StampPosition = when (key) {
    "bottom_compact" -> StampPosition.BOTTOM_COMPACT
    "top_full" -> StampPosition.TOP_FULL
    else -> StampPosition.BOTTOM_FULL
}

/*
 * Preset pairing an id and a position key with a set of field toggles.
 */
package com.norvonix.app.settings

data class TemplatePreset(
    val id: Int,
    val positionKey: String,
    val fields: FieldToggles,
)

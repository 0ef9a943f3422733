package com.norvonix.app.ui.theme

import androidx.compose.ui.graphics.Color

/**
 * Dark theme palette.
 */
object AppColors {
    /**
     * Same ARGB as LightColors.accent and the stamp's accent dot.
     */
    val Accent = Color(0xFFB40C0C)
    /**
     * Accent's colour at alpha 0x26, about 15%.
     */
    val AccentDim = Color(0x26B40C0C)
    val Amber = Color(0xFFFCCC24)
    val PageBg = Color(0xFF10131A)
    val Surface = Color(0xFF171B24)
    val Surface2 = Color(0xFF1F2531)
    val Border = Color(0x14FFFFFF)
    val TextPrimary = Color(0xFFF3F5F8)
    val TextSecondary = Color(0xFF8D95A6)

    /** Scrim gradient: transparent at the start, dark at the end. */
    val ScrimStart = Color(0x00000000)
    val ScrimEnd = Color(0xCC060809)
}

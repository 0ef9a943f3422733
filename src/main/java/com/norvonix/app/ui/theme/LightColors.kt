package com.norvonix.app.ui.theme

import androidx.compose.ui.graphics.Color

/**
 * Light theme palette.
 */
object LightColors {
    val Bg = Color(0xFFFFFFFF)
    val Surface = Color(0xFFF5F6F8)
    val CardBg = Color(0xFFFFFFFF)
    val CardBorder = Color(0xFFEBECEF)
    val TextPrimary = Color(0xFF1A1D21)
    val TextSecondary = Color(0xFF868B93)
    /**
     * Same value as AppColors.Teal, so both themes share the accent.
     */
    val Accent = Color(0xFFB40C0C)
    /**
     * Opaque, unlike the translucent AppColors.TealDim.
     */
    val AccentDim = Color(0xFFF1E1E0)
    val Danger = Color(0xFFE31E24)
    val DangerDim = Color(0xFFFDEBEC)
    val Divider = Color(0xFFF0F1F3)
}

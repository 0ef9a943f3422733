package com.norvonix.app.ui.theme

import androidx.compose.ui.graphics.Color

/**
 * Light theme palette.
 */
object LightColors {
    val bg = Color(0xFFFFFFFF)
    val surface = Color(0xFFF5F6F8)
    val cardBg = Color(0xFFFFFFFF)
    val cardBorder = Color(0xFFEBECEF)
    val textPrimary = Color(0xFF1A1D21)
    val textSecondary = Color(0xFF868B93)
    /**
     * Same value as AppColors.Accent, so both themes share the accent.
     */
    val accent = Color(0xFFB40C0C)
    /**
     * Opaque, unlike the translucent AppColors.AccentDim.
     */
    val accentDim = Color(0xFFF1E1E0)
    val danger = Color(0xFFE31E24)
    val dangerDim = Color(0xFFFDEBEC)
    val divider = Color(0xFFF0F1F3)
}

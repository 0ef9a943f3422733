package com.norvonix.app.ui.theme

/** Semantic status pill tones. */
enum class PillTone { SUCCESS, NEUTRAL, DANGER }

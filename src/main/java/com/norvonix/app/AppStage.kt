package com.norvonix.app

// Tahapan alur utama.
internal enum class AppStage { SPLASH, ONBOARDING, MAIN }

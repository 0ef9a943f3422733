package com.norvonix.app

// Tahapan alur utama.
private enum class AppStage { SPLASH, ONBOARDING, MAIN }

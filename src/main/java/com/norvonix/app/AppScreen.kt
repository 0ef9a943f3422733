package com.norvonix.app

// Layar yang sedang terbuka.
private enum class AppScreen { Camera, History, Settings, Detail }

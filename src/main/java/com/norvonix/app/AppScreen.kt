package com.norvonix.app

// Layar yang sedang terbuka.
internal enum class AppScreen { Camera, History, Settings, Detail }

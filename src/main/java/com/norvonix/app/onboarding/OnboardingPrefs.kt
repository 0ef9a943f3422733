package com.norvonix.app.onboarding

import android.content.Context
import androidx.core.content.edit

/** Remembers that the onboarding was seen, so later launches go from the splash to the app. */
object OnboardingPrefs {

    private const val PREFS_NAME = "norvonix_onboarding"
    private const val KEY_SEEN = "seen"

    fun hasSeenOnboarding(context: Context): Boolean =
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getBoolean(KEY_SEEN, false)

    fun setSeenOnboarding(context: Context) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit { putBoolean(KEY_SEEN, true) }
    }
}

package com.norvonix.app.settings

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.runtime.MutableState
import com.norvonix.app.i18n.AppStrings

/** The settings the screen holds now. */
internal fun currentSettings(settings: MutableState<AppSettings>): AppSettings = settings.value

/** Shows [next] at once and stores it, so every change is kept without a separate save. */
internal fun updateSettings(context: Context, settings: MutableState<AppSettings>, next: AppSettings) {
    settings.value = next
    SettingsRepository.save(context, next)
}

/** The logo version rises on each save or delete, so the logo preview reloads. */
internal fun logoVersion(version: MutableState<Int>): Int = version.value

internal fun setLogoVersion(version: MutableState<Int>, value: Int) {
    version.value = value
}

internal fun setCustomColorAlpha(alpha: MutableState<Int>, value: Int) {
    alpha.value = value
}

internal fun setCustomColorRed(red: MutableState<Int>, value: Int) {
    red.value = value
}

internal fun setCustomColorGreen(green: MutableState<Int>, value: Int) {
    green.value = value
}

internal fun setCustomColorBlue(blue: MutableState<Int>, value: Int) {
    blue.value = value
}

/** The colour of an #AARRGGBB (or #RRGGBB) text, or [fallback] when it isn't one. */
internal fun parseColorOr(hex: String, fallback: Int): Int = try {
    android.graphics.Color.parseColor(hex)
} catch (e: IllegalArgumentException) {
    fallback
}

private fun storeWebUrl(context: Context) = "https://play.google.com/store/apps/details?id=${context.packageName}"

/** This package's store page in the store app, else in the browser. */
internal fun openRatePage(context: Context) {
    try {
        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=${context.packageName}")))
    } catch (_: Exception) {
        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(storeWebUrl(context))))
    }
}

/** Shares the app's store link with the share text, in a chooser. */
internal fun shareApp(context: Context, strings: AppStrings) {
    val intent = Intent(Intent.ACTION_SEND).apply {
        type = "text/plain"
        putExtra(Intent.EXTRA_TEXT, strings.shareAppText + storeWebUrl(context))
    }
    context.startActivity(Intent.createChooser(intent, strings.shareAppChooserTitle))
}

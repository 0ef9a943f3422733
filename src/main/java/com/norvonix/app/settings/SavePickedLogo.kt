/*
 * Saves a picked logo image, then reflects the outcome in settings and user feedback. On success
 * it bumps logoVersion, turns on the logo field and shows a toast followed by any ready
 * interstitial ad. On failure it shows only a failure toast.
 */
package com.norvonix.app.settings

import android.content.Context
import android.net.Uri
import android.widget.Toast
import androidx.compose.runtime.MutableState
import com.norvonix.app.ads.AdMobManager
import com.norvonix.app.i18n.AppStrings

internal suspend fun savePickedLogo(
    context: Context,
    uri: Uri,
    strings: AppStrings,
    logoVersion: MutableState<Int>,
    settings: MutableState<AppSettings>,
) {
    val saved = LogoStorage.saveLogo(context, uri)
    if (saved) {
        // Raises the counter by one, for example from 3 to 4, so readers see a changed version.
        setLogoVersion(logoVersion, logoVersion(logoVersion) + 1)
        updateSettings(
            context,
            settings,
            currentSettings(settings).copy(
                fields = currentSettings(settings).fields.copy(logo = true),
            ),
        )
        Toast.makeText(context, strings.logoSavedToast, Toast.LENGTH_SHORT).show()
        AdMobManager.showInterstitialIfReady(context)
    } else {
        Toast.makeText(context, strings.logoSaveFailedToast, Toast.LENGTH_SHORT).show()
    }
}

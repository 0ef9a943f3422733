/*
 * Deletes the stored logo and, only when LogoStorage reports success, bumps the logo version,
 * turns the logo field off in saved settings and shows a short toast.
 */
package com.norvonix.app.settings

import android.content.Context
import android.widget.Toast

import androidx.compose.runtime.MutableState

import com.norvonix.app.i18n.AppStrings

internal class SettingsDeleteLogoAction(
    private val context: Context,
    private val strings: AppStrings,
    private val logoVersionState: MutableState<Int>,
    private val settingsState: MutableState<AppSettings>,
) : () -> Unit {

    override fun invoke() {
        // A false result skips every step below, so the version, the settings and the toast all
        // stay untouched.
        if (LogoStorage.deleteLogo(context)) {
            // Each successful delete yields a new version number, for example 3 becomes 4.
            setLogoVersion(logoVersionState, logoVersion(logoVersionState) + 1)
            // logo is switched off together with the logo removal.
            updateSettings(context, settingsState, currentSettings(settingsState).copy(
                fields = currentSettings(settingsState).fields.copy(
                    logo = false,
                )
            ))
            Toast.makeText(context, strings.logoDeletedToast, Toast.LENGTH_SHORT).show()
        }
    }
}

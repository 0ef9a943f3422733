/*
 * Opens the privacy policy URL in whatever activity handles ACTION_VIEW for the parsed URI.
 */
package com.norvonix.app.settings

import android.content.Context
import android.content.Intent
import android.net.Uri

internal class OpenPrivacyPolicy(
    val context: Context,
    val privacyPolicyUrl: String,
) : () -> Unit {
    override fun invoke() {
        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(privacyPolicyUrl)))
    }
}

/*
 * Shared Compose look for the app's screens: a Material theme built from the `LightColors`
 * palette, plus a top bar, a bordered card and a divider that inner screens put together. Every
 * colour here comes from `LightColors`, so changing the palette changes all of these parts at
 * once.
 */
package com.norvonix.app.ui.theme

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** The app's Material theme, on the light palette with the maroon accent. */
@Composable
fun NorvoNixTheme(content: @Composable () -> Unit) {
    // Only five slots of the light scheme are set. Background and surface share `LightColors.bg`,
    // so Material parts that paint either one blend into the screen. Slots not named here keep the
    // library's light defaults.
    MaterialTheme(
        colorScheme = lightColorScheme(
            primary = LightColors.accent,
            primaryContainer = LightColors.accentDim,
            background = LightColors.bg,
            surface = LightColors.bg,
            error = LightColors.danger,
        ),
        content = content,
    )
}

/** Title bar of the inner screens, with a back arrow that runs [onBack]. */
@Composable
fun LightTopBar(title: String, onBack: () -> Unit) {
    Row(
        modifier = Modifier.fillMaxWidth().background(LightColors.bg).padding(horizontal = 4.dp, vertical = 6.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        IconButton(onClick = onBack) {
            // The content description "Back" is the handle tests use to press this arrow, through
            // onNodeWithContentDescription in CameraScreenTest. Renaming it breaks those lookups.
            Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back", tint = LightColors.textPrimary)
        }
        Text(title, color = LightColors.textPrimary, fontSize = 17.sp, fontWeight = FontWeight.SemiBold)
    }
}

/** A rounded, bordered card that groups rows. */
@Composable
fun SectionCard(content: @Composable () -> Unit) {
    // One shape object is used for both the clip and the border, so the 1 dp outline follows the
    // same 14 dp corners that cut the background.
    val shape = RoundedCornerShape(14.dp)
    Box(
        Modifier.fillMaxWidth().clip(shape).background(LightColors.cardBg).border(1.dp, LightColors.cardBorder, shape)
    ) { content() }
}

/** A hairline between the rows of a [SectionCard]. */
@Composable
fun SectionDivider() {
    // Fills the full width at 1 dp high and has no padding of its own.
    Box(Modifier.fillMaxWidth().height(1.dp).background(LightColors.divider))
}

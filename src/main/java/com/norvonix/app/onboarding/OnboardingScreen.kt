/*
 * Two full-screen composables for first launch: a timed splash and a three-page onboarding pager.
 * Neither stores anything; both hand control back through onFinish, and the caller decides what
 * comes next. Apart from the app name on the splash, all text comes from the AppStrings passed in.
 * The pager's only state is the remembered page index. The list of pages is rebuilt on every
 * composition, and its size sets the number of dots and which page counts as last.
 */
package com.norvonix.app.onboarding

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.norvonix.app.i18n.AppStrings
import com.norvonix.app.ui.theme.LightColors
import kotlinx.coroutines.delay

/** The app's name and tagline, then [onFinish] after a short pause. */
@Composable
fun SplashScreen(strings: AppStrings, onFinish: () -> Unit) {
    // Keyed on Unit, the effect starts once, when the splash enters composition, and recomposition
    // does not restart it; if the splash leaves composition before 1500 ms, the coroutine is
    // cancelled and onFinish never runs.
    LaunchedEffect(Unit) {
        delay(1500)
        onFinish()
    }
    Column(
        Modifier.fillMaxSize().background(LightColors.accent),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text("NorvoNix", color = Color.White, fontSize = 34.sp, fontWeight = FontWeight.Bold)
        Spacer(Modifier.height(8.dp))
        Text(strings.splashTagline, color = Color.White, fontSize = 14.sp)
    }
}

/** Three pages; Skip and, on the last page, Get Started run [onFinish]; Next turns the page. */
@Composable
fun OnboardingScreen(strings: AppStrings, onFinish: () -> Unit) {
    // Each entry pairs a title with its body, so index 0 to 2 selects both texts of one page.
    val pages = listOf(
        strings.onboardingTitle1 to strings.onboardingBody1,
        strings.onboardingTitle2 to strings.onboardingBody2,
        strings.onboardingTitle3 to strings.onboardingBody3,
    )
    // Plain remember keeps the index across recompositions but not across activity recreation,
    // which starts again at page 0.
    var page by remember { mutableIntStateOf(0) }
    // With three pages lastIndex is 2, so last is true only on the third page, where it hides Skip
    // and relabels the button.
    val last = page == pages.lastIndex
    Column(Modifier.fillMaxSize().background(LightColors.bg).padding(24.dp)) {
        Box(Modifier.fillMaxWidth(), contentAlignment = Alignment.CenterEnd) {
            // Skip calls onFinish at once, ending onboarding from any earlier page just as Get
            // Started does on the last one.
            if (!last) TextButton(onClick = onFinish) { Text(strings.onboardingSkip, color = LightColors.textSecondary) }
        }
        // weight(1f) gives this column the height left over between the top row and the bottom
        // row, so the page content sits centred in that space.
        Column(
            Modifier.weight(1f).fillMaxWidth(),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // A plain 96 dp circle filled with accentDim, drawn above the texts; it shows no
            // image.
            Box(Modifier.size(96.dp).clip(CircleShape).background(LightColors.accentDim))
            Spacer(Modifier.height(32.dp))
            Text(pages[page].first, color = LightColors.textPrimary, fontSize = 22.sp, fontWeight = FontWeight.Bold, textAlign = TextAlign.Center)
            Spacer(Modifier.height(12.dp))
            Text(pages[page].second, color = LightColors.textSecondary, fontSize = 14.sp, textAlign = TextAlign.Center)
        }
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
            Row {
                // One dot per page, and only the current page's dot uses the accent colour; for
                // example, on page 1 the second dot is highlighted.
                pages.indices.forEach { i ->
                    Box(Modifier.padding(3.dp).size(8.dp).clip(CircleShape).background(if (i == page) LightColors.accent else LightColors.cardBorder))
                }
            }
            // On pages 0 and 1 the click increments page, so the next title and body are drawn; on
            // page 2 it calls onFinish and leaves page unchanged, so the index never goes past
            // lastIndex.
            Button(onClick = { if (last) onFinish() else page++ }) {
                Text(if (last) strings.onboardingGetStarted else strings.onboardingNext)
            }
        }
    }
}

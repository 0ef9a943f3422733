/*
 * Drives the app's top-level flow. MainActivity starts the ad manager and hosts RootApp inside the
 * theme. RootApp moves through the splash, onboarding and main stages, and the main stage is
 * guarded by PermissionGate. PermissionGate requests camera and location permissions on first
 * composition. Once camera and fine location are both granted, it switches between the camera,
 * history, settings and detail screens using plain remembered state instead of a navigation
 * library. All of this navigation state lives in remember, so it starts over whenever the
 * composition is recreated.
 */
package com.norvonix.app

import android.Manifest
import android.content.Context
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.compose.setContent
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.norvonix.app.ads.AdMobManager
import com.norvonix.app.camera.CameraScreen
import com.norvonix.app.history.DetailScreen
import com.norvonix.app.history.HistoryPhoto
import com.norvonix.app.history.HistoryScreen
import com.norvonix.app.i18n.stringsFor
import com.norvonix.app.onboarding.OnboardingPrefs
import com.norvonix.app.onboarding.OnboardingScreen
import com.norvonix.app.onboarding.SplashScreen
import com.norvonix.app.settings.SettingsRepository
import com.norvonix.app.settings.SettingsScreen
import com.norvonix.app.ui.theme.NorvoNixTheme

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // AdMob disiapkan sekali di awal aplikasi.
        AdMobManager.initialize(this)
        setContent {
            NorvoNixTheme {
                RootApp()
            }
        }
    }
}

/**
 * All three are requested in one system dialog, but coarse location is not required by the grant
 * check in PermissionGate.
 */
private val REQUIRED_PERMISSIONS = arrayOf(
    Manifest.permission.CAMERA,
    Manifest.permission.ACCESS_FINE_LOCATION,
    Manifest.permission.ACCESS_COARSE_LOCATION
)

/** Layar root: splash → onboarding (sekali saat pertama) → aplikasi utama. */
@Composable
fun RootApp() {
    val context: Context = LocalContext.current
    // Terapkan preferensi bahasa yang tersimpan; diingat selama komposisi ini hidup.
    val strings = remember { stringsFor(SettingsRepository.load(context).language) }
    // This is plain remember, not rememberSaveable, so an activity recreation such as a rotation
    // restarts the flow at SPLASH.
    var stage by remember { mutableStateOf(AppStage.SPLASH) }

    when (stage) {
        AppStage.SPLASH -> SplashScreen(strings) {
            // The next stage is decided only when the splash reports it is done; a user who has
            // already finished onboarding goes straight to MAIN.
            stage = if (OnboardingPrefs.hasSeenOnboarding(context)) AppStage.MAIN else AppStage.ONBOARDING
        }
        AppStage.ONBOARDING -> OnboardingScreen(strings) {
            // The flag is persisted first, so later launches take the MAIN branch at the splash
            // check.
            OnboardingPrefs.setSeenOnboarding(context)
            stage = AppStage.MAIN
        }
        AppStage.MAIN -> PermissionGate()
    }
}

@Composable
private fun PermissionGate() {
    var granted by remember { mutableStateOf(false) }
    // Stays false until the first permission result arrives, which keeps the spinner branch on
    // screen instead of the retry message during the initial request.
    var checked by remember { mutableStateOf(false) }
    // Navigasi sederhana di dalam tahap utama (tanpa library navigasi):
    // kamera ↔ riwayat ↔ detail, kamera ↔ setelan.
    var screen by remember { mutableStateOf(AppScreen.Camera) }
    var selectedPhoto by remember { mutableStateOf<HistoryPhoto?>(null) }

    val launcher = rememberLauncherForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { result ->
        granted = result[Manifest.permission.CAMERA] == true &&
            result[Manifest.permission.ACCESS_FINE_LOCATION] == true
        checked = true
    }

    // Keyed on Unit, so the request fires once per composition of PermissionGate; any later
    // request comes only from the retry button.
    LaunchedEffect(Unit) { launcher.launch(REQUIRED_PERMISSIONS) }

    if (granted) {
        when (screen) {
            AppScreen.Camera -> CameraScreen(onOpenHistory = { screen = AppScreen.History }, onOpenSettings = { screen = AppScreen.Settings })
            AppScreen.History -> HistoryScreen(
                onBack = { screen = AppScreen.Camera },
                onOpenCamera = { screen = AppScreen.Camera },
                onSelectPhoto = { photo -> selectedPhoto = photo; screen = AppScreen.Detail }
            )
            AppScreen.Settings -> SettingsScreen(onBack = { screen = AppScreen.Camera })
            // If no photo is selected, this branch sends the user back to History instead of
            // showing an empty detail screen.
            AppScreen.Detail -> selectedPhoto?.let { photo ->
                DetailScreen(photo = photo, onBack = { screen = AppScreen.History }, onDeleted = { screen = AppScreen.History })
            } ?: run { screen = AppScreen.History }
        }
    } else if (checked) {
        Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            Column(Modifier.padding(32.dp), horizontalAlignment = Alignment.CenterHorizontally) {
                Text(
                    "NorvoNix butuh izin Kamera dan Lokasi supaya bisa mengambil foto dengan tag lokasi yang akurat.",
                    textAlign = TextAlign.Center
                )
                Spacer(Modifier.height(16.dp))
                Button(onClick = { launcher.launch(REQUIRED_PERMISSIONS) }) {
                    Text("Coba Lagi")
                }
            }
        }
    } else {
        Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) { CircularProgressIndicator() }
    }
}

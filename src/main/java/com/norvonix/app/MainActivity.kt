package com.norvonix.app

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import com.norvonix.app.ads.AdMobManager

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // AdMob disiapkan sekali di awal aplikasi.
        AdMobManager.initialize(this)
        // Runs on every onCreate, including recreation; initialize ignores every call after the
        // first.
        setContent {
            NorvoNixTheme {
                AppRoot()
            }
        }
    }
}

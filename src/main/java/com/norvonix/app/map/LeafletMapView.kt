/*
 * Shows an interactive map in a WebView embedded in Compose by loading a local asset page with the
 * coordinates as query parameters. The WebView is built once and shares two state flags, isLoading
 * and loadError, with three writers: a JavaScript bridge the page can call, a timeout armed when
 * the page finishes, and main-frame load errors. Each change of latitude or longitude resets both
 * flags and reloads the page. The flags then pick the spinner, the error text or the bare map, and
 * the WebView is destroyed when the composable leaves composition.
 */
package com.norvonix.app.map

import android.annotation.SuppressLint
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.webkit.ConsoleMessage
import android.webkit.JavascriptInterface
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView

import com.norvonix.app.ui.theme.LightColors

@Composable
@SuppressLint("SetJavaScriptEnabled")
fun LeafletMapView(
    modifier: Modifier = Modifier,
    latitude: Double,
    longitude: Double,
    cornerRadius: Dp = 14.dp,
    onMarkerClick: () -> Unit
) {
    val context = LocalContext.current
    // Both flags are read during composition below, so any write from the bridge or the WebView
    // clients recomposes the overlays.
    val isLoading = remember { mutableStateOf(true) }
    val loadError = remember { mutableStateOf(false) }
    // The bridge below is created once, so it calls the latest callback the parent passed.
    val currentOnMarkerClick by rememberUpdatedState(onMarkerClick)

    // Aktifkan remote debugging WebView (hanya debug build) biar bisa dicek via chrome://inspect
    remember { if ((context.applicationInfo.flags and android.content.pm.ApplicationInfo.FLAG_DEBUGGABLE) != 0) WebView.setWebContentsDebuggingEnabled(true) }

    // remember keeps one WebView and one bridge for this composition; building a new one on
    // recomposition would drop the loaded page.
    val webView = remember {
        WebView(context).apply {
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            setLayerType(View.LAYER_TYPE_SOFTWARE, null)
            settings.apply {
                // JavaScript must be on for the page's script and for calls into AndroidBridge;
                // DOM storage lets the page use localStorage.
                javaScriptEnabled = true
                domStorageEnabled = true
            }
            setBackgroundColor(Color.parseColor("#F5F6F8"))
            // WebView calls JavascriptInterface methods on a background thread, so each method
            // posts to the main looper before touching Compose state or the parent's callback.
            addJavascriptInterface(object {
                @JavascriptInterface
                fun openDirections() {
                    Handler(Looper.getMainLooper()).post { currentOnMarkerClick() }
                }

                @JavascriptInterface
                fun onMapReady() {
                    Handler(Looper.getMainLooper()).post {
                        isLoading.value = false
                        loadError.value = false
                    }
                }

                @JavascriptInterface
                fun onMapError(message: String?) {
                    Log.e("LeafletMapView", "Gagal inisialisasi peta: $message")
                    Handler(Looper.getMainLooper()).post {
                        isLoading.value = false
                        loadError.value = true
                    }
                }
            }, "AndroidBridge")
            webChromeClient = object : WebChromeClient() {
                override fun onConsoleMessage(message: ConsoleMessage): Boolean {
                    Log.d(
                        "LeafletMapView",
                        "console: ${message.message()} (${message.sourceId()}:${message.lineNumber()})"
                    )
                    // Returning true marks the console message as handled once it has been copied
                    // to Logcat.
                    return true
                }
            }
            webViewClient = object : WebViewClient() {
                override fun onPageFinished(view: WebView?, url: String?) {
                    // Kalau peta belum memberi kabar siap dalam 2,5 detik, anggap gagal
                    Handler(Looper.getMainLooper()).postDelayed({
                        // The timeout changes state only if no bridge call cleared isLoading
                        // first. For example, if onMapReady fires at 1.2 s, isLoading is already
                        // false at 2.5 s and nothing changes.
                        if (isLoading.value) {
                            isLoading.value = false
                            loadError.value = true
                        }
                    }, 2500)
                }

                override fun onReceivedError(
                    view: WebView?,
                    request: WebResourceRequest?,
                    error: WebResourceError?
                ) {
                    // Failed subresources such as an image or script are ignored here; only a
                    // failed main page ends loading with an error.
                    if (request?.isForMainFrame == true) {
                        isLoading.value = false
                        loadError.value = true
                    }
                }
            }
        }
    }

    // With Unit as the key, disposal runs once, when this composable leaves composition, and
    // releases the remembered WebView.
    DisposableEffect(Unit) {
        onDispose {
            webView.destroy()
        }
    }

    // Keyed on both coordinates. Moving from (1.0, 2.0) to (1.0, 3.0) restarts this effect, shows
    // the spinner again and reloads the page with lon=3.0.
    LaunchedEffect(latitude, longitude) {
        isLoading.value = true
        loadError.value = false
        webView.loadUrl("file:///android_asset/leaflet/map.html?lat=$latitude&lon=$longitude")
    }

    Box(
        modifier = modifier.background(LightColors.surface),
        contentAlignment = Alignment.TopStart
    ) {
        AndroidView(
            factory = { webView },
            modifier = Modifier
                .fillMaxSize()
                .clip(RoundedCornerShape(cornerRadius)),
            update = {
                it.requestLayout()
                it.invalidate()
            }
        )

        // The spinner is hidden once loadError is set, so the spinner and the error text never
        // show together.
        if (isLoading.value && !loadError.value) {
            Box(
                modifier = Modifier.fillMaxSize(),
                contentAlignment = Alignment.Center
            ) {
                CircularProgressIndicator(color = LightColors.accent)
            }
        }

        if (loadError.value) {
            Box(
                modifier = Modifier.fillMaxSize(),
                contentAlignment = Alignment.Center
            ) {
                Text(
                    text = "Peta gagal dimuat — cek koneksi internet",
                    color = LightColors.textSecondary,
                    fontSize = 10.5.sp,
                    textAlign = TextAlign.Center
                )
            }
        }
    }
}

/*
 * Photo detail screen tests. Each one saves a photo through the capture path, then opens it from
 * the gallery list. They check the EXIF lines, the Leaflet map URL, the directions and share
 * intents, and deletion. Further tests cover the map marker calling the newest callback, a photo
 * with no coordinates showing no map, the fallback chain for directions, and a delete that the
 * store refuses.
 */
package com.norvonix.app

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.activity.compose.setContent
import androidx.compose.runtime.mutableStateOf
import androidx.test.core.app.ActivityScenario
import com.norvonix.app.history.openDirections
import com.norvonix.app.i18n.ID_STRINGS
import com.norvonix.app.location.GeoUtils
import com.norvonix.app.map.LeafletMapView
import com.norvonix.app.settings.AppSettings
import com.norvonix.app.stubs.MediaStoreProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

class KeepingStore : MediaStoreProvider() {
    /**
     * Reports zero rows deleted for every request, which makes the detail screen take its
     * delete-failed path.
     */
    override fun delete(uri: Uri, selection: String?, args: Array<out String>?): Int = 0
}

@GraphicsMode(GraphicsMode.Mode.NATIVE)
class DetailTest : AppTest() {

    private val strings = ID_STRINGS

    /**
     * Gallery button, then the row with the place text, then the view-detail action. Returns once
     * the detail title is on screen.
     */
    private fun openDetail(place: String): ActivityScenario<MainActivity> {
        val scenario = launch()
        click(strings.cameraGallery)
        click(place)
        click(strings.historyViewDetail)
        waitForText(strings.detailTitle)
        return scenario
    }

    /**
     * Searches the view tree depth first and returns the first WebView found, or null when there
     * is none.
     */
    private fun findWebView(view: View): WebView? = when (view) {
        is WebView -> view
        is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { findWebView(view.getChildAt(it)) }
        else -> null
    }

    private fun photoCount() = app.contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, null)!!.use { it.count }

    @Test
    fun detailShowsExifMapDirectionsShareAndDeletes() {
        weather()
        val base = AppSettings(personName = "Budi")
        savePhoto("Monas", "Jl. Medan Merdeka", settings = base.copy(fields = base.fields.copy(weather = true)))
        val scenario = openDetail("Monas")
        waitForText("Budi")
        waitForText("Jl. Medan Merdeka")
        waitForText(GeoUtils.formatCoordinates(-6.175392, 106.827153))
        waitForText("12 m")
        waitForText("29°C Berawan sebagian")
        scenario.onActivity {
            val url = shadowOf(findWebView(it.window.decorView)!!).lastLoadedUrl
            // The map page receives the photo's position as `lat`/`lon` query parameters. Only the
            // first four decimals are checked.
            assertTrue(url, url.startsWith("file:///android_asset/leaflet/map.html?lat=-6.1753") && url.contains("&lon=106.8271"))
        }

        click(strings.detailDirections)
        val maps = shadowOf(app).nextStartedActivity
        // Directions target the Google Maps package with a `google.navigation:q=` URI starting
        // with the latitude.
        assertEquals("com.google.android.apps.maps", maps.`package`)
        assertTrue(maps.dataString!!.startsWith("google.navigation:q=-6.1753"))

        click(strings.detailShare)
        val chooser = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        @Suppress("DEPRECATION")
        val shared = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        @Suppress("DEPRECATION")
        assertEquals(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1"), shared.getParcelableExtra<Uri>(Intent.EXTRA_STREAM))

        click(strings.detailDelete)
        waitForText(strings.historyEmpty)
        // A successful delete returns to the now-empty history, shows the deleted toast and leaves
        // no rows in the store.
        assertEquals(strings.detailDeletedToast, lastToast())
        assertEquals(0, photoCount())
    }

    @Test
    fun markerClickRunsTheCallbackOfTheLatestComposition() {
        val target = mutableStateOf("Monas")
        var opened = ""
        val scenario = launch()
        scenario.onActivity {
            // Replaces the activity's content with a map alone. Its callback captures whatever
            // `target` holds at the current composition.
            it.setContent {
                val place = target.value
                LeafletMapView(latitude = -6.2, longitude = 106.8) { opened = place }
            }
        }
        compose.waitForIdle()
        target.value = "Kota Tua"
        compose.waitForIdle()
        scenario.onActivity {
            // Calls the page's `openDirections` through the JavaScript interface named
            // "AndroidBridge", as a marker tap would. Reflection is used because the bridge's type
            // is not visible here.
            val bridge = shadowOf(findWebView(it.window.decorView)!!).getJavascriptInterface("AndroidBridge")
            bridge.javaClass.getMethod("openDirections").invoke(bridge)
        }
        shadowOf(Looper.getMainLooper()).idle()
        // The result is "Kota Tua" and not "Monas", so the bridge calls the callback from the
        // latest composition rather than the first one.
        assertEquals("Kota Tua", opened)
    }

    @Test
    fun photoWithoutCoordinatesShowsMapUnavailable() {
        assertTrue(capture(AppSettings()))
        // No fix is simulated before this capture, so the gallery row shows the
        // location-not-recorded text and the detail shows no WebView.
        val scenario = openDetail(strings.repoLocationNotRecorded)
        waitForText(strings.detailMapUnavailable)
        scenario.onActivity { assertNull(findWebView(it.window.decorView)) }
    }

    @Test
    fun directionsFallBackToWebThenToToast() {
        // When nothing resolves the intent, startActivity throws. The first call therefore fails
        // both the app route and the web route, and ends at the toast.
        shadowOf(app).checkActivities(true)
        val web = Intent(Intent.ACTION_VIEW, Uri.parse("https://www.google.com/maps/dir/?api=1&destination=-6.2,106.8"))
        val scenario = launch()
        scenario.onActivity { openDirections(it, -6.2, 106.8, strings) }
        assertEquals(strings.detailDirectionsFailedToast, lastToast())
        // Once a browser resolves the web directions URL, the second call starts that intent.
        shadowOf(app.packageManager).addResolveInfoForIntent(web, ResolveInfo().apply {
            activityInfo = ActivityInfo().apply { packageName = "org.browser"; name = "Browser" }
        })
        scenario.onActivity { openDirections(it, -6.2, 106.8, strings) }
        assertEquals(web.data, shadowOf(app).nextStartedActivity.data)
    }

    @Test
    fun failedDeleteKeepsTheScreen() {
        Robolectric.setupContentProvider(KeepingStore::class.java, "media")
        savePhoto("Monas", "Jl. Medan Merdeka")
        openDetail("Monas")
        click(strings.detailDelete)
        // The failure toast can arrive after the click returns, so this polls for it. The history
        // title stays absent and the photo stays in the store.
        compose.waitUntil(10_000) { lastToast() == strings.detailDeleteFailedToast }
        assertTrue(gone(strings.historyTitle))
        assertEquals(1, photoCount())
    }
}

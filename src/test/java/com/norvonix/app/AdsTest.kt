/*
 * Checks that the ads manager starts the SDK only once across an activity recreate. It also checks
 * that a failed interstitial load is logged once with the unit id and then clears the loading
 * flag.
 */
package com.norvonix.app

import android.os.Looper
import com.norvonix.app.ads.AdMobManager
import com.norvonix.app.i18n.ID_STRINGS
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

class AdsTest : AppTest() {

    /**
     * Reads and writes the manager's private fields by reflection. Calls pass null as the
     * receiver, which works only because these fields are static.
     */
    private fun field(name: String) = AdMobManager::class.java.getDeclaredField(name).apply { isAccessible = true }

    @Test
    fun sdkIsInitialisedOnceAndTheFailedLoadIsLoggedAndCleared() {
        // The manager lives as long as the process; this run starts it afresh.
        field("isInitialized").setBoolean(null, false)
        // Clearing `isLoading` as well lets this run make its own load attempt, whatever state an
        // earlier test left.
        field("isLoading").setBoolean(null, false)
        ShadowLog.clear()
        launch().use { scenario ->
            waitForText(ID_STRINGS.cameraGallery)
            // Recreating builds a second activity. A single "siap" log line afterwards shows the
            // second start did not initialise again.
            scenario.recreate()
            waitForText(ID_STRINGS.cameraGallery)
        }
        // Runs pending main-looper work so that the load callback has logged before the logs are
        // read.
        shadowOf(Looper.getMainLooper()).idle()
        val logs = ShadowLog.getLogsForTag("AdMobManager").map { it.msg }
        assertEquals(1, logs.count { it == "Google Mobile Ads SDK siap" })
        val failed = logs.filter { it.startsWith("Gagal memuat interstitial") }
        assertEquals(1, failed.size)
        // The failure message must end with the unit id from resources, so a wrong id shows up
        // here.
        assertTrue(failed[0].endsWith(app.getString(R.string.admob_interstitial_unit_id)))
        assertFalse(field("isLoading").getBoolean(null))
    }
}

/*
 * Camera screen tests. One drives a simulated GPS fix through the live card and checks the status
 * pill, address, DMS coordinates, altitude and weather lines. It then turns a field off in the
 * template screen and resets to defaults. Others pin the accuracy thresholds of the pill tone, the
 * DMS text format, and how the location preview handles an address override together with an
 * unreachable weather server.
 */
package com.norvonix.app

import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import com.norvonix.app.camera.buildLocationPreview
import com.norvonix.app.i18n.ID_STRINGS
import com.norvonix.app.location.AccurateLocationProvider
import com.norvonix.app.location.GeoUtils
import com.norvonix.app.location.WeatherService
import com.norvonix.app.settings.AppSettings
import com.norvonix.app.settings.SettingsRepository
import com.norvonix.app.settings.TEMPLATES
import com.norvonix.app.settings.withTemplate
import com.norvonix.app.stubs.HostStandIns
import com.norvonix.app.ui.theme.PillTone
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowLog

class CameraScreenTest : AppTest() {

    private val strings = ID_STRINGS

    @Test
    fun cameraShowsPillAndLiveCardFollowingSettingsAndResetsToDefault() {
        weather()
        // Starts from `TEMPLATES[2]` with weather and altitude also turned on. Reset should return
        // to `TEMPLATES[0]`, so the two states differ.
        val start = AppSettings().withTemplate(TEMPLATES[2])
        SettingsRepository.save(app, start.copy(fields = start.fields.copy(weather = true, altitude = true)))
        HostStandIns.setAddress(app, "Monas", "Jl. Medan Merdeka, Jakarta Pusat")
        launch()
        waitForText(strings.cameraWaitingLocation)
        waitForText(strings.gpsSearching)

        // Accuracy 4 m gives the locked pill. The altitude of 12.0 appears as "12 m dpl".
        HostStandIns.simulateFix(app, -6.175392, 106.827153, 4f, 12.0)
        waitForText("Monas")
        waitForText(strings.gpsLocked)
        waitForText("Jl. Medan Merdeka, Jakarta Pusat")
        val dms = GeoUtils.formatCoordinates(-6.175392, 106.827153)
        waitForText(dms)
        waitForText("12 m dpl")
        waitForText("29°C Berawan sebagian")
        // A clean pass leaves no log lines under the CameraScreen tag.
        assertTrue(ShadowLog.getLogsForTag("CameraScreen").isEmpty())

        // The same point reported at 60 m accuracy turns the pill to weak text.
        HostStandIns.simulateFix(app, -6.175392, 106.827153, 60f)
        waitForText(strings.gpsWeak)

        click(strings.cameraTemplate)
        click(strings.fieldGps)
        compose.onNodeWithContentDescription("Back").performClick()
        waitForText("Monas")
        // Turning GPS off in the template screen hides the coordinate line once the camera is
        // shown again.
        assertTrue(gone(dms))

        click(strings.cameraDefault)
        click(strings.resetDialogConfirm)
        val restored = SettingsRepository.load(app)
        // Reset stores the "bottom_full" position and the first template's fields. The coordinates
        // appear again because those fields include GPS.
        assertEquals("bottom_full", restored.stampPosition)
        assertEquals(TEMPLATES[0].fields, restored.fields)
        assertEquals(strings.defaultResetToast, lastToast())
        waitForText(dms)
    }

    @Test
    fun pillTurnsLockedWithinTwentyMetresAndWeakBeyond() {
        val provider = AccurateLocationProvider(app)
        provider.start()
        // Before any fix the tone is NEUTRAL. The limit is inclusive: 20 m gives SUCCESS, while
        // 20.5 m already gives DANGER.
        assertEquals(PillTone.NEUTRAL, provider.tone())
        HostStandIns.simulateFix(app, 1.0, 2.0, 20f)
        assertEquals(PillTone.SUCCESS, provider.tone())
        HostStandIns.simulateFix(app, 1.0, 2.0, 20.5f)
        assertEquals(PillTone.DANGER, provider.tone())
        provider.stop()
    }

    @Test
    fun coordinatesAreDmsWithHemisphereLetters() {
        // Minutes and seconds are taken from the absolute value, and the sign becomes the letter.
        // For example, -6.2 gives 0.2° = 12' with S, and 106.816666667 gives 49' with E.
        assertEquals("6°12'00.0\"S 106°49'00.0\"E", GeoUtils.formatCoordinates(-6.2, 106.816666667))
        assertEquals("40°42'46.1\"N 74°00'21.6\"W", GeoUtils.formatCoordinates(40.7128, -74.006))
        // 0.99999999 rounds up to 1°00'00.0" rather than printing 60 seconds, so the carry moves
        // into the degrees.
        assertEquals("1°00'00.0\"N 0°00'00.0\"E", GeoUtils.formatCoordinates(0.99999999, 0.0))
    }

    @Test
    fun addressOverrideWinsAndFailedWeatherLeavesFieldsEmpty() = runBlocking {
        HostStandIns.setAddress(app, "Monas", "Jl. Medan Merdeka")
        // Port 1 on the loopback address refuses the connection, so the weather request fails.
        WeatherService.baseUrl = "http://127.0.0.1:1"
        val provider = AccurateLocationProvider(app)
        provider.start()
        HostStandIns.simulateFix(app, -6.2, 106.8, 5f)
        val base = AppSettings()
        val settings = base.copy(addressOverride = "Gedung B, Lantai 3", fields = base.fields.copy(weather = true, wind = true))
        // The geocoded place name is kept, but `addressOverride` replaces the geocoded address.
        // With the weather call failed, every weather value stays null even though the weather and
        // wind toggles are on.
        val preview = buildLocationPreview(app, provider.location!!, 0, settings, strings)
        provider.stop()
        assertEquals("Monas", preview.placeName)
        assertEquals("Gedung B, Lantai 3", preview.address)
        assertNull(preview.weatherTempC)
        assertNull(preview.windKmh)
        assertNull(preview.weatherCondition)
    }
}

/*
 * Tests the settings screen and the settings actions against what SettingsRepository has stored.
 * The first test drives the whole screen in one run: template, switches, text fields, field
 * toggles, map type, date format, custom colour, logo, language and the outside links. It then
 * leaves the screen and reopens it to check that the stored values are shown again. The other
 * tests call the action classes directly on a mutableStateOf(AppSettings). That covers template
 * fields, colour hex, cycle wrap-around and logo deletion without the UI.
 */
package com.norvonix.app

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextInput
import com.norvonix.app.i18n.EN_STRINGS
import com.norvonix.app.i18n.ID_STRINGS
import com.norvonix.app.settings.AppSettings
import com.norvonix.app.settings.CustomColorApplyAction
import com.norvonix.app.settings.CycleDateFormat
import com.norvonix.app.settings.LogoStorage
import com.norvonix.app.settings.SettingsDeleteLogoAction
import com.norvonix.app.settings.SettingsHexColorListener
import com.norvonix.app.settings.SettingsMapTypeCycleAction
import com.norvonix.app.settings.SettingsRepository
import com.norvonix.app.settings.TEMPLATES
import com.norvonix.app.settings.ToggleLanguage
import com.norvonix.app.settings.argbHex
import com.norvonix.app.settings.withTemplate
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class SettingsTest : AppTest() {

    private val strings = ID_STRINGS

    /**
     * Reads storage afresh on each call, so every assertion checks what was persisted at that
     * moment, not only the on-screen state.
     */
    private fun stored() = SettingsRepository.load(app)

    private fun type(label: String, text: String) {
        waitForText(label)
        compose.onNodeWithText(label).performScrollTo().performTextInput(text)
    }

    /**
     * Writes an 8x8 PNG into the cache directory and returns its file URI, serving as the picked
     * image for the logo flow and for LogoStorage.saveLogo.
     */
    private fun logoPng(): Uri {
        val file = File(app.cacheDir, "picked.png")
        file.outputStream().use { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        return Uri.fromFile(file)
    }

    @Test
    fun everySettingIsStoredAtOnceAndShownAgain() {
        val scenario = launch()
        click(strings.cameraTemplate)
        click(strings.templateTitle2)
        // Picking the second template title applies TEMPLATES[1] to default settings and nothing
        // more, since the list is indexed from zero.
        assertEquals(AppSettings().withTemplate(TEMPLATES[1]), stored())
        click(strings.settingsCaptureSound)
        click(strings.settingsSaveOriginal)
        // One click on map type moves it from the default to satellite, and waiting for the
        // satellite label confirms the change was applied before storage is read.
        click(strings.settingsMapType)
        waitForText(strings.mapTypeSatellite)
        type(strings.settingsCustomNote, "cek atap")
        type(strings.settingsPersonName, "Budi")
        type(strings.settingsAddressOverride, "Gedung B")
        click(strings.fieldWeather)
        click(strings.fieldGps)
        // One click moves dateFormatIndex from 0 to 1, shown as DD/MM/YYYY.
        click(strings.settingsDateFormat)
        waitForText("DD/MM/YYYY")
        stored().let {
            assertFalse(it.captureSound)
            assertTrue(it.saveOriginal)
            assertEquals("satellite", it.mapType)
            assertEquals(listOf("cek atap", "Budi", "Gedung B"), listOf(it.customNote, it.personName, it.addressOverride))
            assertTrue(it.fields.weather)
            assertFalse(it.fields.gps)
            assertEquals(1, it.dateFormatIndex)
        }

        click(strings.overlayColorCustom)
        // Every node offering SetProgress is a slider; the expected hex shows they come in alpha,
        // red, green, blue order.
        val sliders = compose.onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsActions.SetProgress))
        // 128, 255, 0 and 16 are 0x80, 0xFF, 0x00 and 0x10, giving #80FF0010 once applied.
        listOf(128f, 255f, 0f, 16f).forEachIndexed { i, value ->
            sliders[i].performSemanticsAction(SemanticsActions.SetProgress) { it(value) }
        }
        click(strings.overlayColorApply)
        assertEquals("#80FF0010", stored().overlayBoxColor)

        click(strings.logoChoose)
        // Answers the activity-result request started by the choose button with RESULT_OK and the
        // PNG URI, in place of a real image picker.
        scenario.onActivity {
            val request = shadowOf(it).nextStartedActivityForResult
            shadowOf(it).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(logoPng()))
        }
        waitForText(strings.logoChange)
        assertEquals(strings.logoSavedToast, lastToast())
        // Saving a logo switches the logo field on, and deleting it below switches it off again.
        assertTrue(stored().fields.logo)
        click(strings.detailDelete)
        waitForText(strings.logoNoneSelected)
        assertFalse(stored().fields.logo)

        // The language switch goes from Indonesian to English, so every later label is looked up
        // in EN_STRINGS.
        click(strings.settingsLanguage)
        waitForText(EN_STRINGS.settingsLanguage)
        assertEquals("en", stored().language)
        click(EN_STRINGS.settingsRateApp)
        assertEquals("market://details?id=com.norvonix.app", shadowOf(app).nextStartedActivity.dataString)
        click(EN_STRINGS.settingsShareApp)
        // Sharing starts a chooser, so the share intent itself is read from its EXTRA_INTENT.
        @Suppress("DEPRECATION")
        val shared = shadowOf(app).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertTrue(shared.getStringExtra(Intent.EXTRA_TEXT)!!.endsWith("details?id=com.norvonix.app"))
        click(EN_STRINGS.settingsPrivacyPolicy)
        assertEquals(app.getString(R.string.privacy_policy_url), shadowOf(app).nextStartedActivity.dataString)

        // Leaving and reopening the screen checks that the satellite map type and the date format
        // come back from storage.
        compose.onNodeWithContentDescription("Back").performClick()
        click(EN_STRINGS.cameraTemplate)
        waitForText(EN_STRINGS.mapTypeSatellite)
        waitForText("DD/MM/YYYY")
        click(EN_STRINGS.settingsSave)
        waitForText(EN_STRINGS.cameraGallery)
    }

    @Test
    fun choosingATemplateSetsItsPositionAndFields() {
        // Weather and logo are turned on first, so the assertion shows that applying a template
        // replaces the user's fields entirely.
        val custom = AppSettings().let { it.copy(fields = it.fields.copy(weather = true, logo = true)) }
        val chosen = custom.withTemplate(TEMPLATES[2])
        // The template number is one higher than the list index: TEMPLATES[2] gives 3.
        assertEquals(3, chosen.template)
        assertEquals("top_full", chosen.stampPosition)
        assertEquals(TEMPLATES[2].fields, chosen.fields)
    }

    @Test
    fun appliedCustomColourIsStoredAsArgbHex() {
        val state = mutableStateOf(AppSettings())
        CustomColorApplyAction(SettingsHexColorListener(state, app), argbHex(128, 255, 0, 16))()
        assertEquals("#80FF0010", stored().overlayBoxColor)
        assertEquals("#00000000", argbHex(0, 0, 0, 0))
    }

    @Test
    fun cyclesWrapAround() {
        // Both values start at the end of their cycles: index 2 wraps to 0 and hybrid wraps to
        // normal.
        val state = mutableStateOf(AppSettings(dateFormatIndex = 2, mapType = "hybrid"))
        CycleDateFormat(app, state)()
        SettingsMapTypeCycleAction(state, app)()
        assertEquals(0, stored().dateFormatIndex)
        assertEquals("normal", stored().mapType)
        // A map type outside the cycle also moves to normal.
        state.value = state.value.copy(mapType = "unknown")
        SettingsMapTypeCycleAction(state, app)()
        assertEquals("normal", stored().mapType)
        ToggleLanguage(app, state)()
        assertEquals("en", stored().language)
        ToggleLanguage(app, state)()
        assertEquals("id", stored().language)
    }

    @Test
    fun deletingTheLogoTurnsItsFieldOffOnlyWhenALogoWasStored() {
        // The logo field is on, but no logo file has been saved yet.
        val state = mutableStateOf(AppSettings().let { it.copy(fields = it.fields.copy(logo = true)) })
        val version = mutableStateOf(0)
        SettingsDeleteLogoAction(app, strings, version, state)()
        // With nothing stored, delete leaves the field on, keeps version at 0 and shows no deleted
        // toast.
        assertTrue(state.value.fields.logo)
        assertEquals(0, version.value)

        // saveLogo suspends, so runBlocking waits for it and returns its success flag.
        assertTrue(runBlocking { LogoStorage.saveLogo(app, logoPng()) })
        SettingsDeleteLogoAction(app, strings, version, state)()
        assertFalse(stored().fields.logo)
        // A real delete bumps version from 0 to 1, turns the field off in storage and leaves
        // loadLogo returning null.
        assertEquals(1, version.value)
        assertEquals(strings.logoDeletedToast, lastToast())
        assertEquals(null, LogoStorage.loadLogo(app))
    }
}

/*
 * Saves photos through the same `capturePhotoAndToast` call the shutter uses, then reads them back
 * from the media store and the history repository. The stamp's position is checked by averaging
 * green levels over bands of the saved image: the frame is plain gray, so a dark band means stamp
 * pixels were drawn there. Other tests cover a store that refuses inserts, which fields
 * `stampDataFor` keeps, and the pipe-joined text that `imageDescription` writes.
 */
package com.norvonix.app

import android.content.ContentValues
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.net.Uri
import android.provider.MediaStore
import androidx.camera.core.ImageCapture
import androidx.compose.runtime.mutableStateOf
import com.norvonix.app.camera.LocationPreview
import com.norvonix.app.camera.capturePhotoAndToast
import com.norvonix.app.camera.imageDescription
import com.norvonix.app.camera.stampDataFor
import com.norvonix.app.history.PhotoRepository
import com.norvonix.app.i18n.ID_STRINGS
import com.norvonix.app.location.AccurateLocationProvider
import com.norvonix.app.location.GeoUtils
import com.norvonix.app.settings.AppSettings
import com.norvonix.app.settings.FieldToggles
import com.norvonix.app.settings.TEMPLATES
import com.norvonix.app.settings.stampPositionFromKey
import com.norvonix.app.settings.withTemplate
import com.norvonix.app.stubs.HostStandIns
import com.norvonix.app.stubs.MediaStoreProvider
import java.util.Date
import kotlin.math.abs
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.annotation.GraphicsMode

/** Saves a photo the way the shutter does, from capturePhotoAndToast on. */
fun AppTest.capture(settings: AppSettings, frame: Bitmap = grayFrame()): Boolean {
    // A fresh provider is started for each capture and stopped afterwards. Callers simulate the
    // fix through `HostStandIns`, either before calling or inside `savePhoto`.
    val provider = AccurateLocationProvider(app)
    provider.start()
    // Starts as true, and the assertion below requires the capture path to clear it on both
    // success and failure.
    val busy = mutableStateOf(true)
    runBlocking {
        capturePhotoAndToast(
            app, ImageCapture.Builder().build(), provider, stampPositionFromKey(settings.stampPosition), ID_STRINGS, frame,
            mutableStateOf(settings), busy,
        )
    }
    provider.stop()
    assertFalse(busy.value)
    // A capture counts as saved only when the last toast is the saved toast. The failure toast and
    // no toast at all both give false.
    return lastToast() == ID_STRINGS.cameraSavedToast
}

/** A photo saved by the capture path at a fix whose geocoded place and address are given. */
fun AppTest.savePhoto(place: String, address: String, lat: Double = -6.175392, lon: Double = 106.827153, settings: AppSettings = AppSettings()) {
    HostStandIns.setAddress(app, place, address)
    HostStandIns.simulateFix(app, lat, lon, 4f, 12.0)
    assertTrue(capture(settings))
}

/**
 * A 640×480 frame with all three channels at 128. Untouched areas then measure about 128, while
 * drawn text and backgrounds move the mean away from it.
 */
fun grayFrame(): Bitmap = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.rgb(128, 128, 128)) }

class RefusingStore : MediaStoreProvider() {
    /**
     * Returns null for every insert, which sends the capture down its failed-save path.
     */
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
}

/**
 * Native graphics mode makes Bitmap drawing and `getPixel` return real pixels, which the band
 * checks depend on.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class CaptureTest : AppTest() {

    private val strings = ID_STRINGS

    /** Mean green level of the rows from [from] to [to] (fractions of the height). */
    private fun band(bitmap: Bitmap, from: Double, to: Double): Double {
        var sum = 0L
        var count = 0
        // Covers rows from `height*from` up to, but not including, `height*to`, sampling every 4th
        // column. For a 480-row image, 0.05 to 0.25 means rows 24 to 119. If the range is empty,
        // `count` stays 0 and the result is NaN.
        for (y in (bitmap.height * from).toInt() until (bitmap.height * to).toInt()) {
            for (x in 0 until bitmap.width step 4) {
                sum += Color.green(bitmap.getPixel(x, y))
                count++
            }
        }
        return sum.toDouble() / count
    }

    @Test
    fun shutterImageIsStampedAndSavedWithExifThatHistoryReadsBack() = runBlocking {
        weather()
        HostStandIns.setAddress(app, "Monas", "Jl. Medan Merdeka, Jakarta Pusat")
        HostStandIns.simulateFix(app, -6.175392, 106.827153, 4f, 12.0)
        val base = AppSettings(personName = "Budi")
        // Weather and wind are turned on, so the weather values are written with the photo and can
        // be read back from the detail.
        assertTrue(capture(base.copy(fields = base.fields.copy(weather = true, wind = true))))

        val photos = PhotoRepository.listSavedPhotos(app, strings, "id")
        assertEquals(1, photos.size)
        assertEquals("Monas", photos[0].placeName)
        assertEquals("Jl. Medan Merdeka, Jakarta Pusat", photos[0].address)
        assertEquals(GeoUtils.formatCoordinates(-6.175392, 106.827153), photos[0].coordinates)
        val detail = PhotoRepository.loadFullDetail(app, photos[0].uri, strings, "id")!!
        // Detail values come back as whole numbers. Altitude 12.0 becomes 12, 29.4 °C becomes 29,
        // and the `weather()` values 11.2, 74 and 1009.4 become 11, 74 and 1009.
        assertEquals(12, detail.altitudeMeters)
        assertEquals("Budi", detail.personName)
        assertEquals(29, detail.weatherTempC)
        assertEquals("Berawan sebagian", detail.weatherCondition)
        assertEquals(11, detail.windKmh)
        assertEquals(74, detail.humidityPercent)
        assertEquals(1009, detail.pressureHpa)

        val saved = app.contentResolver.openInputStream(photos[0].uri)!!.use { BitmapFactory.decodeStream(it) }
        // The top band stays within 4 of gray while the band from 0.8 to 0.95 of the height is
        // darker than 100. This shows the default settings stamp the bottom.
        assertTrue(abs(band(saved, 0.05, 0.25) - 128) < 4)
        assertTrue(band(saved, 0.8, 0.95) < 100)
    }

    @Test
    fun topTemplateStampsTheTopAndSaveOriginalAddsTheUnstampedCopy() = runBlocking {
        HostStandIns.setAddress(app, "Monas", "Jl. Medan Merdeka")
        HostStandIns.simulateFix(app, -6.2, 106.8, 4f)
        assertTrue(capture(AppSettings(saveOriginal = true).withTemplate(TEMPLATES[2])))

        val photos = PhotoRepository.listSavedPhotos(app, strings, "id")
        // `saveOriginal` adds a second, unstamped image, so two rows are listed.
        assertEquals(2, photos.size)
        val images = photos.map { p -> app.contentResolver.openInputStream(p.uri)!!.use { BitmapFactory.decodeStream(it) } }
        // Sorting by the top band puts the darker image first, which is the stamped copy. The
        // destructuring therefore does not depend on the order the list returns.
        val (stamped, original) = images.sortedBy { band(it, 0.1, 0.28) }
        assertTrue(band(stamped, 0.1, 0.28) < 100)
        assertTrue(abs(band(stamped, 0.8, 0.95) - 128) < 4)
        assertTrue(abs(band(original, 0.1, 0.28) - 128) < 4)
    }

    @Test
    fun refusedInsertShowsFailedToast() {
        // Registers `RefusingStore` under the "media" authority for this test only.
        Robolectric.setupContentProvider(RefusingStore::class.java, "media")
        HostStandIns.simulateFix(app, -6.2, 106.8, 4f)
        assertFalse(capture(AppSettings()))
        assertEquals(strings.cameraSaveFailedToast, lastToast())
        app.contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, null)
    }

    @Test
    fun stampKeepsOnlyTheLinesThatTheTogglesLeaveOn() {
        val preview = LocationPreview(
            "Monas", "Jl. Medan Merdeka", "6°12'00.0\"S 106°48'00.0\"E", -6.2, 106.8, "17 Des 2026, 10:00",
            12, 7, 4, 31, "Cerah", 12, 70, 1008,
        )
        // Address, GPS, date-time, altitude and note are turned off. The settings line below turns
        // back on only GPS, humidity and pressure.
        val none = FieldToggles(address = false, gps = false, datetime = false, altitude = false, note = false)
        val settings = AppSettings(customNote = "cek atap", fields = none.copy(gps = true, humidity = true, pressure = true))
        val data = stampDataFor(app, preview, settings, strings, Date(0))
        assertNull(data.placeName)
        assertNull(data.address)
        assertEquals(preview.coordinates, data.coordinates)
        assertNull(data.dateTimeLine)
        // With only humidity and pressure on, the weather line holds just "70% · 1008 hPa". Note
        // stays null even though `customNote` is set, because its toggle is off.
        assertEquals("70% · 1008 hPa", data.weatherLine)
        assertNull(data.note)

        // Without a preview there are no coordinates. Default toggles still give the note with its
        // "Catatan: " prefix and a date line built from the given Date(0).
        val noFix = stampDataFor(app, null, AppSettings(customNote = "cek atap"), strings, Date(0))
        assertNull(noFix.coordinates)
        assertEquals("Catatan: cek atap", noFix.note)
        assertTrue(noFix.dateTimeLine!!.contains("1970"))

        // The description joins place, address and five preview values with "|". Null values
        // become empty fields, but every separator is kept, so the field count stays fixed.
        assertEquals("Monas|Jl. Medan Merdeka|31|Cerah|12|70|1008", imageDescription(preview))
        assertEquals("Monas|Jl. Medan Merdeka|||||", imageDescription(preview.copy(weatherTempC = null, weatherCondition = null, windKmh = null, humidityPercent = null, pressureHpa = null)))
    }
}

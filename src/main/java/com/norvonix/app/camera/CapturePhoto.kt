/*
 * Turns a captured frame into saved JPEG files. stampDataFor picks the stamp's lines by the field
 * toggles, and imageDescription packs the preview into a pipe-joined string for EXIF. capturePhoto
 * runs on the IO dispatcher: it builds a fresh preview from the provider's current fix, renders
 * the stamp, and calls saveJpeg for the stamped image and then, if asked, the original. saveJpeg
 * inserts a MediaStore row, writes the JPEG and its EXIF to a temporary cache file, copies that
 * file into the row and publishes it, and deletes the row on failure.
 */
package com.norvonix.app.camera

import android.content.ContentValues
import android.content.Context
import android.graphics.Bitmap
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.util.Log
import androidx.camera.core.ImageCapture
import androidx.exifinterface.media.ExifInterface
import com.norvonix.app.i18n.AppStrings
import com.norvonix.app.location.AccurateLocationProvider
import com.norvonix.app.settings.AppSettings
import com.norvonix.app.settings.LogoStorage
import com.norvonix.app.settings.StampPosition
import com.norvonix.app.settings.parseColorOr
import com.norvonix.app.stamp.PhotoStampRenderer
import com.norvonix.app.stamp.StampData
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

private const val TAG = "CapturePhoto"
/**
 * Used as RELATIVE_PATH on Android Q and later, and as a folder under external storage on older
 * versions.
 */
private const val FOLDER = "Pictures/NorvoNix"

/** The stamp's lines as the field toggles keep them; without a fix only date, note and logo. */
internal fun stampDataFor(context: Context, preview: LocationPreview?, settings: AppSettings, strings: AppStrings, date: Date): StampData {
    val fields = settings.fields
    // Joins the date-time and the altitude with " · ". If both are off, the empty string becomes
    // null and the stamp has no time line.
    val timeLine = listOfNotNull(
        formatDateTime(settings, date).takeIf { fields.datetime },
        preview?.altitudeMeters?.takeIf { fields.altitude }?.let { altitudeText(it, strings) },
    ).joinToString(" · ").ifEmpty { null }
    return StampData(
        placeName = preview?.placeName?.takeIf { fields.address },
        address = preview?.address?.takeIf { fields.address },
        coordinates = preview?.coordinates?.takeIf { fields.gps },
        dateTimeLine = timeLine,
        weatherLine = preview?.let { weatherLine(it, settings, strings) },
        note = settings.customNote.takeIf { fields.note && it.isNotBlank() }?.let { strings.cameraNotePrefix + it },
        logoBitmap = if (fields.logo) LogoStorage.loadLogo(context) else null,
        cardBackgroundColor = parseColorOr(settings.overlayBoxColor, StampData().cardBackgroundColor),
    )
}

/** The ImageDescription that PhotoRepository splits: place|address|temp|condition|wind|humidity|pressure. */
internal fun imageDescription(preview: LocationPreview): String = listOf(
    preview.placeName, preview.address, preview.weatherTempC, preview.weatherCondition,
    preview.windKmh, preview.humidityPercent, preview.pressureHpa,
).joinToString("|") { it?.toString().orEmpty() }

/**
 * Stamps [bitmap] with the latest fix as the settings ask, saves it (and, with saveOriginal, the
 * unstamped frame) as JPEG under Pictures/NorvoNix with the facts in its EXIF. False on any failure.
 */
internal suspend fun capturePhoto(
    context: Context,
    capture: ImageCapture,
    provider: AccurateLocationProvider,
    settings: AppSettings,
    position: StampPosition,
    strings: AppStrings,
    bitmap: Bitmap,
): Boolean = withContext(Dispatchers.IO) {
    // Any exception from building, rendering or saving is logged and turned into false.
    try {
        // One Date is used for the stamp's time, the file name and the EXIF DATETIME, so all three
        // match.
        val date = Date()
        // The preview is rebuilt here from the provider's fix at save time instead of reusing the
        // card's. With no fix it is null, and no location data goes into the stamp or the EXIF.
        val preview = provider.location?.let { buildLocationPreview(context, it, provider.satellites, settings, strings, date) }
        val stamped = PhotoStampRenderer.stamp(bitmap, stampDataFor(context, preview, settings, strings, date), position)
        // The millisecond field keeps two shots within the same second apart, and Locale.US keeps
        // the digits ASCII.
        val name = "NorvoNix_" + SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(date)
        // && stops early, so the original is tried only after the stamped file is saved. A failed
        // original returns false even though the stamped file stays saved.
        saveJpeg(context, stamped, "$name.jpg", preview, settings, date) &&
            (!settings.saveOriginal || saveJpeg(context, bitmap, "${name}_original.jpg", preview, settings, date))
    } catch (e: Exception) {
        Log.e(TAG, "Capture failed", e)
        false
    }
}

private fun saveJpeg(context: Context, bitmap: Bitmap, name: String, preview: LocationPreview?, settings: AppSettings, date: Date): Boolean {
    val resolver = context.contentResolver
    val values = ContentValues().apply {
        put(MediaStore.Images.Media.DISPLAY_NAME, name)
        put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg")
        // On Q and later, IS_PENDING=1 hides the item until it is written. On older versions, the
        // file path goes into DATA and the folder is created first.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            put(MediaStore.Images.Media.RELATIVE_PATH, FOLDER)
            put(MediaStore.Images.Media.IS_PENDING, 1)
        } else {
            @Suppress("DEPRECATION")
            val dir = File(Environment.getExternalStorageDirectory(), FOLDER).apply { mkdirs() }
            @Suppress("DEPRECATION")
            put(MediaStore.Images.Media.DATA, File(dir, name).path)
        }
    }
    // A failed insert returns before any file is made.
    val uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values) ?: return false
    // The JPEG and its EXIF are made in a file of the app's own, then copied into the store.
    val temp = File.createTempFile("capture", ".jpg", context.cacheDir)
    return try {
        // Compresses at JPEG quality 92 into the temporary file.
        temp.outputStream().use { bitmap.compress(Bitmap.CompressFormat.JPEG, 92, it) }
        // ExifInterface edits the temporary file in place, and saveAttributes rewrites it before
        // the copy.
        val exif = ExifInterface(temp.path)
        // EXIF expects the date as "yyyy:MM:dd HH:mm:ss".
        exif.setAttribute(ExifInterface.TAG_DATETIME, SimpleDateFormat("yyyy:MM:dd HH:mm:ss", Locale.US).format(date))
        if (preview != null) {
            exif.setLatLong(preview.latitude, preview.longitude)
            // The altitude is whole metres, because the preview rounds it.
            preview.altitudeMeters?.let { exif.setAltitude(it.toDouble()) }
            exif.setAttribute(ExifInterface.TAG_IMAGE_DESCRIPTION, imageDescription(preview))
        }
        if (settings.personName.isNotBlank()) exif.setAttribute(ExifInterface.TAG_ARTIST, settings.personName)
        exif.saveAttributes()
        // A null stream makes !! throw, which takes the catch path and removes the row.
        resolver.openOutputStream(uri)!!.use { out -> temp.inputStream().use { it.copyTo(out) } }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // Clearing IS_PENDING makes the finished image visible to other apps.
            resolver.update(uri, ContentValues().apply { put(MediaStore.Images.Media.IS_PENDING, 0) }, null, null)
        }
        true
    } catch (e: Exception) {
        Log.e(TAG, "Saving $name failed", e)
        // Removes the row so a failed save leaves no empty entry behind.
        resolver.delete(uri, null, null)
        false
    } finally {
        // The temporary file is removed on success and on failure alike.
        temp.delete()
    }
}

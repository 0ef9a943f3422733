/*
 * Lists the app's captured photos from MediaStore and reads their EXIF metadata. It also decodes
 * downsampled bitmaps, rewrites a photo's title and deletes photos. listSavedPhotos finds images
 * in the NorvoNix folder, newest first, and opens each one through readExif; missing values fall
 * back to localized AppStrings texts or the MediaStore add time. The image-description tag holds
 * pipe-separated fields (place, address, then weather values). readExif uses the first two and
 * loadFullDetail uses all seven. updateTitle writes the user-comment tag, which readExif later
 * reads back as the title.
 */
package com.norvonix.app.history

import android.content.ContentResolver
import android.content.ContentUris
import android.content.Context
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import android.util.Log
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import androidx.exifinterface.media.ExifInterface
import com.norvonix.app.i18n.AppStrings
import com.norvonix.app.i18n.localeFor
import com.norvonix.app.location.GeoUtils
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Membaca foto hasil capture dari MediaStore (folder Pictures/NorvoNix)
 * beserta metadata EXIF-nya (placename, koordinat, timestamp).
 */
object PhotoRepository {

    /**
     * Used only by the failure log in updateTitle.
     */
    private const val TAG = "PhotoRepository"

    /**
     * Opens every matching file once to read its EXIF, so the cost grows with the number of
     * photos. A file whose EXIF cannot be read still appears, with fallback texts.
     */
    suspend fun listSavedPhotos(context: Context, strings: AppStrings, languageCode: String): List<HistoryPhoto> =
        withContext(Dispatchers.IO) {
            val resolver = context.contentResolver
            val collection = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
            // Only the id and add time come from MediaStore; every other shown field comes from
            // the file's EXIF.
            val projection = arrayOf(
                MediaStore.Images.Media._ID,
                MediaStore.Images.Media.DATE_ADDED
            )
            // Android 10+ pakai RELATIVE_PATH, Android 9 ke bawah pakai DATA
            val selection: String
            val selectionArgs: Array<String>
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                selection = "${MediaStore.Images.Media.RELATIVE_PATH} LIKE ?"
                // The trailing % also matches subfolders of Pictures/NorvoNix.
                selectionArgs = arrayOf("Pictures/NorvoNix%")
            } else {
                @Suppress("DEPRECATION")
                selection = "${MediaStore.Images.Media.DATA} LIKE ?"
                // Without RELATIVE_PATH the filter matches any absolute path that contains a
                // NorvoNix directory segment.
                selectionArgs = arrayOf("%/NorvoNix/%")
            }
            val sortOrder = "${MediaStore.Images.Media.DATE_ADDED} DESC"

            val results = mutableListOf<HistoryPhoto>()
            // A null cursor skips the loop, so the result is an empty list; use closes the cursor
            // even if reading EXIF throws.
            resolver.query(collection, projection, selection, selectionArgs, sortOrder)?.use { cursor ->
                val idCol = cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID)
                val dateCol = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATE_ADDED)
                while (cursor.moveToNext()) {
                    val id = cursor.getLong(idCol)
                    val dateAdded = cursor.getLong(dateCol)
                    val uri = ContentUris.withAppendedId(collection, id)
                    // A null result means the stream could not be opened or parsed, so every field
                    // below takes its fallback.
                    val exif = readExif(resolver, uri, languageCode)
                    results.add(
                        HistoryPhoto(
                            id = id,
                            uri = uri,
                            title = exif?.title,
                            placeName = exif?.placeName ?: strings.repoLocationNotRecorded,
                            address = exif?.address ?: strings.repoNoLocationData,
                            coordinates = exif?.coordinates,
                            dateTimeDisplay = exif?.dateTimeDisplay
                                ?: formatDisplayDate(Date(dateAdded * 1000), languageCode),
                            takenAtMillis = dateAdded * 1000
                        )
                    )
                }
            }
            results
        }

    /**
     * Decode thumbnail secara efisien (inSampleSize).
     */
    suspend fun loadThumbnail(context: Context, uri: Uri, reqSize: Int = 200): ImageBitmap? =
        withContext(Dispatchers.IO) { decodeDownsampled(context, uri, reqSize) }

    /** Muat preview foto yang di-downsample. */
    suspend fun loadFullPreview(context: Context, uri: Uri, reqSize: Int = 900): ImageBitmap? =
        withContext(Dispatchers.IO) { decodeDownsampled(context, uri, reqSize) }

    /**
     * Decodes in two passes: the first reads only the image size, and the second decodes with a
     * power-of-two sample factor that is doubled until both sides are at most twice reqSize. For
     * example, a 4000x3000 image with reqSize 200 has a limit of 400; the factor goes 1, 2, 4, 8,
     * 16 and stops at 16, which gives about 250x187. A zero or negative size leaves the factor at
     * 1.
     */
    private fun decodeDownsampled(context: Context, uri: Uri, reqSize: Int): ImageBitmap? {
        return try {
            val resolver = context.contentResolver
            val opts = BitmapFactory.Options().apply { inJustDecodeBounds = true }
            // With inJustDecodeBounds the decode returns no bitmap and only fills outWidth and
            // outHeight. That stream is then used up, which is why a second stream is opened
            // below.
            resolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it, null, opts) }
            var inSampleSize = 1
            val w = opts.outWidth
            val h = opts.outHeight
            while (w / inSampleSize > reqSize * 2 || h / inSampleSize > reqSize * 2) {
                inSampleSize *= 2
            }
            val decodeOpts = BitmapFactory.Options().apply { this.inSampleSize = inSampleSize }
            resolver.openInputStream(uri)?.use { stream ->
                BitmapFactory.decodeStream(stream, null, decodeOpts)?.asImageBitmap()
            }
        } catch (e: Exception) {
            // Any exception during either pass gives null, so callers show no image rather than
            // fail.
            null
        }
    }

    /** Muat metadata lengkap dari EXIF. */
    suspend fun loadFullDetail(context: Context, uri: Uri, strings: AppStrings, languageCode: String): FullPhotoDetail? =
        withContext(Dispatchers.IO) {
            try {
                context.contentResolver.openInputStream(uri)?.use { stream ->
                    val exif = ExifInterface(stream)
                    val latLng = exif.latLong
                    val coords = latLng?.let { GeoUtils.formatCoordinates(it[0], it[1]) }
                    // The altitude is read only when the tag exists. A NaN result becomes null,
                    // and toInt truncates toward zero, so 12.9 gives 12 and -3.7 gives -3.
                    val alt = if (exif.hasAttribute(ExifInterface.TAG_GPS_ALTITUDE)) {
                        val a = exif.getAltitude(Double.NaN)
                        if (a.isNaN()) null else a.toInt()
                    } else null
                    val imageDesc = exif.getAttribute(ExifInterface.TAG_IMAGE_DESCRIPTION)
                    // With limit 7, any extra pipes stay inside the last element. The indices are
                    // 0 place, 1 address, 2 temperature, 3 condition, 4 wind, 5 humidity and 6
                    // pressure. For example, "A|B|31|Cloudy|12|70|1008" gives wind 12, humidity 70
                    // and pressure 1008.
                    val parts = imageDesc?.split("|", limit = 7)
                    val placeName = parts?.getOrNull(0)?.takeIf { it.isNotBlank() } ?: strings.repoLocationNotRecorded
                    val address = parts?.getOrNull(1)?.takeIf { it.isNotBlank() } ?: strings.repoNoLocationData
                    // Numeric fields use toIntOrNull, so an empty or decimal value such as "31.5"
                    // becomes null instead of throwing.
                    val weatherTemp = parts?.getOrNull(2)?.toIntOrNull()
                    val weatherCond = parts?.getOrNull(3)?.takeIf { it.isNotBlank() }
                    val humidity = parts?.getOrNull(5)?.toIntOrNull()
                    val wind = parts?.getOrNull(4)?.toIntOrNull()
                    val pressure = parts?.getOrNull(6)?.toIntOrNull()
                    val raw = exif.getAttribute(ExifInterface.TAG_DATETIME)
                    // If the EXIF time is missing or does not parse, the localized "time not
                    // recorded" text is shown.
                    val dateTime = raw?.let { formatExifDateTime(it, languageCode) } ?: strings.repoTimeNotRecorded
                    val person = exif.getAttribute(ExifInterface.TAG_ARTIST)?.takeIf { it.isNotBlank() }

                    FullPhotoDetail(
                        placeName = placeName,
                        address = address,
                        coordinates = coords,
                        latitude = latLng?.get(0),
                        longitude = latLng?.get(1),
                        altitudeMeters = alt,
                        dateTimeDisplay = dateTime,
                        personName = person,
                        weatherTempC = weatherTemp,
                        weatherCondition = weatherCond,
                        windKmh = wind,
                        humidityPercent = humidity,
                        pressureHpa = pressure
                    )
                }
            } catch (e: Exception) {
                // Any failure to open or parse the file makes the whole detail null.
                null
            }
        }

    /**
     * Runs on the caller's thread, unlike the other I/O methods. It returns true only when at
     * least one row was removed, and any exception returns false.
     */
    fun deletePhoto(context: Context, uri: Uri): Boolean {
        return try {
            context.contentResolver.delete(uri, null, null) > 0
        } catch (e: Exception) {
            false
        }
    }

    suspend fun updateTitle(context: Context, uri: Uri, title: String?): Boolean =
        withContext(Dispatchers.IO) {
            try {
                // ExifInterface rewrites the tags in a copy of the file, whose bytes then replace
                // the stored ones (no descriptor is rewritten in place). A photo that can't be
                // opened makes the method return false.
                withCachedCopy(context, uri) { copy ->
                    val exif = ExifInterface(copy.path)
                    val trimmedTitle = title?.trim()
                    // The title is trimmed first; a null or blank title sets the tag to null,
                    // which removes it.
                    if (!trimmedTitle.isNullOrEmpty()) {
                        exif.setAttribute(ExifInterface.TAG_USER_COMMENT, trimmedTitle)
                    } else {
                        exif.setAttribute(ExifInterface.TAG_USER_COMMENT, null)
                    }
                    // Without saveAttributes the change stays in memory and the file is not
                    // modified.
                    exif.saveAttributes()
                    context.contentResolver.openOutputStream(uri, "wt")!!.use { out -> copy.inputStream().use { it.copyTo(out) } }
                    true
                } ?: false
            } catch (e: Exception) {
                Log.e(TAG, "Gagal update judul foto: $uri", e)
                false
            }
        }

    /** Runs [block] on a cached copy of the photo, deleted afterwards; null when it can't be opened. */
    private inline fun <T> withCachedCopy(context: Context, uri: Uri, block: (File) -> T): T? {
        val input = context.contentResolver.openInputStream(uri) ?: return null
        val copy = File.createTempFile("photo", ".jpg", context.cacheDir)
        try {
            input.use { copy.outputStream().use { out -> it.copyTo(out) } }
            return block(copy)
        } finally {
            copy.delete()
        }
    }

    /**
     * Holds only the fields the list needs. All of them are nullable, so listSavedPhotos chooses
     * the fallbacks.
     */
    private data class ExifData(
        val title: String?,
        val placeName: String?,
        val address: String?,
        val coordinates: String?,
        val dateTimeDisplay: String?
    )

    private fun readExif(resolver: ContentResolver, uri: Uri, languageCode: String): ExifData? {
        return try {
            resolver.openInputStream(uri)?.use { stream ->
                val exif = ExifInterface(stream)
                val latLng = exif.latLong
                val coords = latLng?.let { GeoUtils.formatCoordinates(it[0], it[1]) }
                // A blank user comment is treated as no title.
                val uc = exif.getAttribute(ExifInterface.TAG_USER_COMMENT)?.takeIf { it.isNotBlank() }

                val imageDesc = exif.getAttribute(ExifInterface.TAG_IMAGE_DESCRIPTION)
                val parts = imageDesc?.split("|", limit = 7)
                val placeName = parts?.getOrNull(0)?.takeIf { it.isNotBlank() }
                val address = parts?.getOrNull(1)?.takeIf { it.isNotBlank() }

                val raw = exif.getAttribute(ExifInterface.TAG_DATETIME)
                val dateTime = raw?.let { formatExifDateTime(it, languageCode) }
                ExifData(uc, placeName, address, coords, dateTime)
            }
        } catch (e: Exception) {
            null
        }
    }

    private fun formatExifDateTime(raw: String, languageCode: String): String? {
        return try {
            // Format EXIF standar: "yyyy:MM:dd HH:mm:ss"
            val parsedRaw = SimpleDateFormat("yyyy:MM:dd HH:mm:ss", Locale.US).parse(raw)
            // A string that does not match the pattern throws and gives null, which callers
            // replace with a fallback.
            if (parsedRaw != null) formatDisplayDate(parsedRaw, languageCode) else null
        } catch (e: Exception) {
            null
        }
    }

    private fun formatDisplayDate(date: Date, languageCode: String): String {
        // A new formatter is made on each call because SimpleDateFormat is not thread-safe. The
        // month abbreviation follows localeFor(languageCode).
        val out = SimpleDateFormat("dd MMM yyyy, HH:mm", localeFor(languageCode))
        return out.format(date)
    }

    /**
     * placeName, address and dateTimeDisplay are never null because loadFullDetail substitutes
     * localized texts. The other fields are null when their EXIF value is missing or not numeric.
     */
    data class FullPhotoDetail(
        val placeName: String,
        val address: String,
        val coordinates: String?,
        val latitude: Double?,
        val longitude: Double?,
        val altitudeMeters: Int?,
        val dateTimeDisplay: String,
        val personName: String?,
        val weatherTempC: Int?,
        val weatherCondition: String?,
        val windKmh: Int?,
        val humidityPercent: Int?,
        val pressureHpa: Int?
    )
}

package com.norvonix.app.settings

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** The user's logo, copied into the app's own files so that it outlives the picked original. */
object LogoStorage {

    private fun file(context: Context) = File(context.filesDir, "logo.png")

    /** Copies the picked image; false when it can't be read or isn't an image. */
    suspend fun saveLogo(context: Context, uri: Uri): Boolean = withContext(Dispatchers.IO) {
        try {
            val bytes = context.contentResolver.openInputStream(uri)?.use { it.readBytes() } ?: return@withContext false
            if (BitmapFactory.decodeByteArray(bytes, 0, bytes.size) == null) return@withContext false
            file(context).writeBytes(bytes)
            true
        } catch (e: Exception) {
            false
        }
    }

    fun deleteLogo(context: Context): Boolean = file(context).delete()

    fun loadLogo(context: Context): Bitmap? =
        file(context).takeIf { it.exists() }?.let { BitmapFactory.decodeFile(it.path) }
}

// Stand-in for Android's MediaStore images provider, which Robolectric lacks: registered under the
// authority "media", it keeps rows in SQLite and each image's bytes in a file of its own.
package com.norvonix.app.stubs

import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.net.Uri
import android.os.ParcelFileDescriptor
import android.provider.MediaStore.Images.Media
import java.io.File

open class MediaStoreProvider : ContentProvider() {

    private lateinit var db: SQLiteDatabase
    private lateinit var dir: File

    override fun onCreate(): Boolean {
        dir = File(context!!.filesDir, "media").apply { mkdirs() }
        db = SQLiteDatabase.create(null)
        db.execSQL(
            "CREATE TABLE images (${Media._ID} INTEGER PRIMARY KEY AUTOINCREMENT, ${Media.DISPLAY_NAME} TEXT, " +
                "${Media.MIME_TYPE} TEXT, ${Media.RELATIVE_PATH} TEXT, ${Media.IS_PENDING} INTEGER DEFAULT 0, " +
                "${Media.DATE_ADDED} INTEGER, ${Media.DATA} TEXT)"
        )
        return true
    }

    private fun id(uri: Uri): Long? = uri.lastPathSegment?.toLongOrNull()

    private fun file(id: Long) = File(dir, "$id.jpg")

    /** The caller's selection, narrowed to the row that an item URI names. */
    private fun where(uri: Uri, selection: String?, args: Array<out String>?): Pair<String?, Array<String>?> {
        val id = id(uri) ?: return selection to args?.map { it }?.toTypedArray()
        // The caller's own selection is kept in parentheses, so its OR clauses cannot escape the
        // ID condition.
        val sel = if (selection.isNullOrBlank()) "${Media._ID} = ?" else "($selection) AND ${Media._ID} = ?"
        return sel to ((args?.toList() ?: emptyList()) + id.toString()).toTypedArray()
    }

    /**
     * Every URI, collection or item, gets image/jpeg here, whereas Android's media provider
     * reports each item's stored MIME type.
     */
    override fun getType(uri: Uri): String = "image/jpeg"

    /**
     * The URI is ignored: every insert goes into the one images table, and the result is always
     * under EXTERNAL_CONTENT_URI.
     */
    override fun insert(uri: Uri, values: ContentValues?): Uri? {
        val row = ContentValues(values ?: ContentValues())
        if (!row.containsKey(Media.DATE_ADDED)) row.put(Media.DATE_ADDED, System.currentTimeMillis() / 1000)
        val id = db.insert("images", null, row)
        if (id < 0) return null
        db.execSQL("UPDATE images SET ${Media.DATA} = ? WHERE ${Media._ID} = ?", arrayOf(file(id).path, id))
        return ContentUris.withAppendedId(Media.EXTERNAL_CONTENT_URI, id)
    }

    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, sortOrder: String?): Cursor {
        val (sel, selArgs) = where(uri, selection, args)
        return db.query("images", projection?.map { it }?.toTypedArray(), sel, selArgs, null, null, sortOrder)
    }

    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?): Int {
        val (sel, selArgs) = where(uri, selection, args)
        return db.update("images", values, sel, selArgs)
    }

    override fun delete(uri: Uri, selection: String?, args: Array<out String>?): Int {
        val (sel, selArgs) = where(uri, selection, args)
        db.query("images", arrayOf(Media._ID), sel, selArgs, null, null, null).use { c ->
            while (c.moveToNext()) file(c.getLong(0)).delete()
        }
        return db.delete("images", sel, selArgs)
    }

    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor {
        val id = id(uri) ?: throw IllegalArgumentException("Not an image: $uri")
        return ParcelFileDescriptor.open(file(id), ParcelFileDescriptor.parseMode(mode))
    }
}

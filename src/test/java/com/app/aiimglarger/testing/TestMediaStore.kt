/*
 * Replaces the MediaStore provider in Robolectric with an in-memory table whose rows pair the
 * inserted values with a temporary file. install clears the shared table and registers the
 * provider for the media authority. The app's inserts then get ids, openFile returns the row's
 * file, update merges new values such as the pending flag, and savedImages reads the table back.
 * The table lives in the companion object, so all instances share it, and it keeps its rows until
 * the next install clears it.
 */
package com.app.aiimglarger.testing

import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.os.ParcelFileDescriptor
import android.provider.MediaStore
import java.io.File
import org.robolectric.Robolectric

/**
 * The device's MediaStore for tests: images inserted under `content://media/...` are kept as
 * files, with their display name, MIME type and pending flag.
 */
class TestMediaStore : ContentProvider() {
    class Row(val values: ContentValues, val file: File)

    override fun onCreate() = true

    override fun insert(uri: Uri, values: ContentValues?): Uri {
        // Ids continue from the largest key, so the first insert gets 1 and rows 1 and 2 lead to
        // 3. If the top id was deleted, that id is handed out again.
        val id = (rows.keys.maxOrNull() ?: 0L) + 1
        // The values are copied, so later changes the caller makes to its ContentValues do not
        // reach the stored row.
        rows[id] = Row(ContentValues(values ?: ContentValues()), File.createTempFile("media", ".img"))
        // The returned URI is always under EXTERNAL_CONTENT_URI, whichever URI the insert was made
        // on.
        return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id)
    }

    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor =
        ParcelFileDescriptor.open(rows.getValue(ContentUris.parseId(uri)).file, ParcelFileDescriptor.parseMode(mode))

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?): Int {
        // Returns 0 when values is null or the id has no row. Otherwise the new values are merged
        // into the stored ones and one row is reported.
        rows[ContentUris.parseId(uri)]?.values?.putAll(values ?: return 0) ?: return 0
        return 1
    }

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int =
        if (rows.remove(ContentUris.parseId(uri)) != null) 1 else 0

    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, selectionArgs: Array<out String>?, sortOrder: String?): Cursor =
        MatrixCursor(arrayOf(MediaStore.Images.Media._ID)).apply { rows.keys.forEach { addRow(arrayOf(it)) } }

    override fun getType(uri: Uri): String? = null

    companion object {
        val rows = LinkedHashMap<Long, Row>()

        /** Registers the store for the `media` authority and returns its rows, empty. */
        fun install(): Map<Long, Row> {
            rows.clear()
            Robolectric.setupContentProvider(TestMediaStore::class.java, MediaStore.AUTHORITY)
            return rows
        }

        /** The saved, no longer pending images. */
        fun savedImages(): List<File> =
            rows.values.filter { it.values.getAsInteger(MediaStore.Images.Media.IS_PENDING) != 1 }.map { it.file }
    }
}

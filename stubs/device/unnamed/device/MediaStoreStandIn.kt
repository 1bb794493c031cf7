/*
 * Stands in for the phone's media store (the "media" content provider): rows inserted into
 * content://media/<volume>/<images|video>/media live in memory, and each row's bytes live in a file
 * under the system property standin.media.dir, or under the context's files dir.
 */
package unnamed.device

import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.os.ParcelFileDescriptor
import android.provider.MediaStore.MediaColumns
import java.io.File
import java.io.FileNotFoundException

open class MediaStoreStandIn : ContentProvider() {
    val rows = linkedMapOf<Uri, ContentValues>()
    private var nextId = 1L

    override fun onCreate() = true

    /** Adds a row, its file named by RELATIVE_PATH and DISPLAY_NAME unless DATA already names one. */
    override fun insert(uri: Uri, values: ContentValues?): Uri? {
        val s = uri.pathSegments
        require(s.size == 3 && s[1] in setOf("images", "video") && s[2] == "media") { "Unknown URL $uri" }
        val id = nextId++
        val row = ContentValues(values ?: ContentValues())
        if (!row.containsKey(MediaColumns.DATA)) {
            val root = System.getProperty("standin.media.dir")?.let(::File) ?: File(context!!.filesDir, "media")
            val dir = File(root, row.getAsString(MediaColumns.RELATIVE_PATH) ?: "")
            val name = row.getAsString(MediaColumns.DISPLAY_NAME) ?: "$id"
            val file = File(dir, name).takeUnless { it.exists() } ?: File(dir, "$id-$name")
            row.put(MediaColumns.DATA, file.absolutePath)
        }
        row.put(MediaColumns._ID, id)
        return ContentUris.withAppendedId(uri, id).also { rows[it] = row }
    }

    /** The file holding the bytes of the row at uri. */
    fun fileOf(uri: Uri) = File(rows[uri]?.getAsString(MediaColumns.DATA) ?: throw FileNotFoundException("$uri"))

    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor {
        val file = fileOf(uri)
        file.parentFile?.mkdirs()
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode))
    }

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<String>?): Int {
        val row = rows[uri] ?: return 0
        values?.let(row::putAll)
        return 1
    }

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?): Int {
        if (uri !in rows) return 0
        fileOf(uri).delete()
        rows -= uri
        return 1
    }

    /** The row at uri, or every row of the collection uri; selection and order are ignored. */
    override fun query(uri: Uri, projection: Array<String>?, selection: String?, selectionArgs: Array<String>?, sortOrder: String?): Cursor {
        val found = rows.filterKeys { it == uri || it.toString().startsWith("$uri/") }.values
        val columns = projection ?: found.flatMap { it.keySet() }.distinct().toTypedArray()
        return MatrixCursor(columns).apply { for (r in found) addRow(columns.map { r.get(it) }) }
    }

    override fun getType(uri: Uri): String? = rows[uri]?.getAsString(MediaColumns.MIME_TYPE)
}

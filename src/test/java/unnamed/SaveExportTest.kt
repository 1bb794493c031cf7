/*
 * Checks that VideoExporter.saveMedia copies a finished file into MediaStore through
 * MediaStoreStandIn, and which exception it raises for each kind of store failure. It also checks
 * that MediaExporter.exportMedia builds the output from an ExportSession and saves it under a
 * generated name. Each install registers a fresh provider, whose rows map holds the ContentValues
 * stored for each inserted uri.
 */
package unnamed

import android.content.ContentValues
import android.net.Uri
import android.os.ParcelFileDescriptor
import android.provider.MediaStore.MediaColumns.*
import android.util.Size
import fr.koupgif.KoupgifApp
import java.io.File
import java.io.FileNotFoundException
import java.io.IOException
import kotlinx.coroutines.runBlocking
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import unnamed.device.DeviceStandIn
import unnamed.device.MediaStoreStandIn
import unnamed.device.Y4m

@RunWith(RobolectricTestRunner::class)
class SaveExportTest {
    private val app = RuntimeEnvironment.getApplication() as KoupgifApp
    /**
     * Fills 300 000 bytes with a 0..255 pattern that wraps through toByte, so a partial or
     * reordered copy shows up in the byte comparison.
     */
    private val file = File(app.filesDir, "f").apply { writeBytes(ByteArray(300_000) { it.toByte() }) }
    private fun install(p: MediaStoreStandIn = MediaStoreStandIn()) = p.also { DeviceStandIn.install(app, it) }
    private fun save(mime: String) = runBlocking { VideoExporter(app, 3).saveMedia(file, "x", mime) }
    /**
     * A provider whose openFile throws e, used to see how saveMedia maps that failure.
     */
    private fun failing(e: Exception) = object : MediaStoreStandIn() {
        override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor = throw e
    }

    @Test fun savesInCollection() {
        val p = install()
        // GIFs are expected in the images collection under Pictures, and MP4s in video under
        // Movies, each in the same subfolder.
        for ((mime, kind, dir) in listOf(Triple("image/gif", "images", "Pictures"), Triple("video/mp4", "video", "Movies"))) {
            val uri = save(mime)
            assertTrue(uri.toString().startsWith("content://media/external_primary/$kind/media/"))
            assertArrayEquals(file.readBytes(), app.contentResolver.openInputStream(uri)!!.use { it.readBytes() })
            // IS_PENDING back at 0 shows that the row was released for others once writing
            // finished.
            assertEquals(0, p.rows[uri]!!.getAsInteger(IS_PENDING))
            assertEquals("$dir/Koupgif", p.rows[uri]!!.getAsString(RELATIVE_PATH))
        }
    }

    @Test fun saveFailures() {
        // An insert returning null gives StorageException, and a SecurityException from openFile
        // gives PermissionException.
        val p = install(object : MediaStoreStandIn() { override fun insert(uri: Uri, values: ContentValues?): Uri? = null })
        assertThrows(StorageException::class.java) { save("image/gif") }
        val q = install(failing(SecurityException()))
        assertThrows(PermissionException::class.java) { save("video/mp4") }
        // q's insert succeeded before openFile threw, so its empty rows show that the inserted row
        // is removed on failure.
        assertTrue(p.rows.isEmpty() && q.rows.isEmpty())
    }

    /**
     * Writes a 16x16 y4m with ten color entries and builds a session over 0 to 1000 of it. It then
     * runs exportMedia with VideoExporter(app, 3) first and three more exporters built from modes.
     */
    private fun export(c: ExportConfig, vararg modes: Int): Any? {
        val src = File(app.filesDir, "c.y4m").also { Y4m.write(it, 16, 16, 10, IntArray(10) { 0xFF0000 }) }
        // List destructuring reads exactly the first three modes; fewer than three would throw
        // here.
        val (a, b, g) = modes.map { VideoExporter(app, it) }
        val s = ExportSession(Uri.fromFile(src), TrimRange(0, 1000), Size(16, 16), c)
        return runBlocking { MediaExporter(VideoExporter(app, 3), a, b, g).exportMedia(s) {} }
    }

    @Test fun exportMediaPicksExporterAndSaves() {
        val p = install()
        val tmp = File(System.getProperty("java.io.tmpdir"))
        fun temps() = tmp.list { _, n -> n.startsWith("export") }!!.toSet()
        val before = temps()
        for ((c, ext, modes) in listOf(
            Triple(GifConfig(16, 5, 1.0), "gif", intArrayOf(3, 3, 1)),
            Triple(Mp4Config(VideoQuality.RAPIDE, false), "mp4", intArrayOf(3, 1, 1)),
            Triple(Mp4Config(VideoQuality.PRECIS, false), "mp4", intArrayOf(1, 3, 1)),
        )) {
            val name = p.rows[export(c, *modes)]!!.getAsString(DISPLAY_NAME)
            // The display name must be a fixed prefix, eight digits, an underscore, six digits and
            // the extension for the config.
            assertTrue(name, name.matches(Regex("Koupgif_\\d{8}_\\d{6}\\.$ext")))
        }
        // No file starting with "export" may be left in the temp directory after the three
        // exports.
        assertEquals(before, temps())
        // A FileNotFoundException caused by an IOException saying no space is left must be
        // reported as NoSpaceException.
        install(failing(FileNotFoundException("écriture").apply { initCause(IOException("No space left on device")) }))
        assertThrows(NoSpaceException::class.java) { export(GifConfig(16, 5, 1.0), 3, 3, 1) }
    }
}

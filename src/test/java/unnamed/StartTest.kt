/*
 * Drives the app's start screen through StartApp's launch, screen and press helpers. With nothing
 * shared, or with an unreadable file, the screen shows only a message and no button. Pressing GIF
 * on a shared y4m clip saves a GIF into MediaStoreStandIn and shows its uri.
 */
package unnamed

import android.widget.Button
import javax.imageio.ImageIO
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import unnamed.device.MediaStoreStandIn
import unnamed.device.StartApp.Companion.launch
import unnamed.device.StartApp.Companion.press
import unnamed.device.StartApp.Companion.screen
import unnamed.device.Y4m

@RunWith(RobolectricTestRunner::class)
class StartTest {
    @get:Rule val tmp = TemporaryFolder()

    @Test fun noVideoSaysSoAndOffersNoExport() {
        val views = screen(launch(null))
        // Exactly one view with the no-video text is expected, and any Button would fail the none
        // check.
        assertEquals(listOf("Aucune vidéo partagée"), views.map { it.text.toString() })
        assertTrue(views.none { it is Button })
        // A shared file that can't be read as a video is said so, without a crash.
        val unreadable = screen(launch(tmp.newFile("clip.mp4").apply { writeText("?") }))
        assertEquals(listOf("Vidéo source illisible"), unreadable.map { it.text.toString() })
    }

    @Test fun gifButtonSavesTheSharedClip() {
        val clip = tmp.newFile("clip.y4m")
        // The color list has ten entries: five of 0xFF0000, then five of 0x0000FF.
        Y4m.write(clip, 32, 24, 10, IntArray(10) { if (it < 5) 0xFF0000 else 0x0000FF })
        val store = MediaStoreStandIn()
        val shown = press(launch(clip, store), "GIF")
        // single() also checks that the press saved exactly one row.
        val uri = store.rows.keys.single()
        assertEquals("Enregistré : $uri", shown)
        assertTrue(uri.toString().startsWith("content://media/"))
        assertEquals("image/gif", store.rows[uri]!!.getAsString("mime_type"))
        // ImageIO.read returns null for bytes it can't decode, so this checks that the stored file
        // is a readable image.
        assertNotNull(ImageIO.read(store.fileOf(uri)))
    }
}

/*
 * Robolectric tests of GIF export. A 20-frame Y4M clip of distinct solid colours is exported from
 * its 500–1500 ms trim and read back with ImageIO. The checks cover frame count, size, delay,
 * colour, progress, and that progress never arrives on the main looper. The second test covers a
 * source with no video, unreadable bytes, and an Mp4Config given to this exporter.
 */
package unnamed

import android.media.MediaFormat
import android.media.MediaMuxer
import android.net.Uri
import android.os.Looper
import android.util.Size
import fr.koupgif.KoupgifApp
import java.io.File
import javax.imageio.ImageIO
import javax.imageio.metadata.IIOMetadataNode
import kotlin.math.abs
import kotlinx.coroutines.runBlocking
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import unnamed.device.DeviceStandIn
import unnamed.device.Y4m

@RunWith(RobolectricTestRunner::class)
class GifExportTest {
    private val app = RuntimeEnvironment.getApplication() as KoupgifApp
    private val out = File(app.filesDir, "o.gif")

    @Before fun setUp() = DeviceStandIn.install(app)

    private fun export(src: File, c: ExportConfig = GifConfig(32, 5, 1.0), p: ProgressCallback = ProgressCallback {}) =
        runBlocking { VideoExporter(app, 1).export(ExportSession(Uri.fromFile(src), TrimRange(500, 1500), Size(64, 48), c), out, p) }

    @Test fun writesTrimmedGif() {
        // The colour of frame i has red 12i, green 240−12i and blue 60, so all 20 differ and stay
        // within 0..255.
        val colors = IntArray(20) { (it * 12 shl 16) or (240 - it * 12 shl 8) or 60 }
        val src = File(app.filesDir, "c.y4m").also { Y4m.write(it, 64, 48, 10, colors) }
        val progress = mutableListOf<Float>()
        var onMain = false
        // The test thread is the main looper's: decoding and encoding must not block it.
        export(src, p = { progress += it; if (Looper.myLooper() == Looper.getMainLooper()) onMain = true })
        assertFalse(onMain)
        val r = ImageIO.getImageReadersByFormatName("gif").next()
        r.input = ImageIO.createImageInputStream(out)
        // The 1000 ms trim at 200 ms per frame gives 5 frames.
        assertEquals(5, r.getNumImages(true))
        for (i in 0 until 5) {
            val img = r.read(i)
            // The 64x48 source keeps its aspect ratio: 32 wide gives 24 high.
            assertEquals(32 to 24, img.width to img.height)
            val gce = (r.getImageMetadata(i).getAsTree("javax_imageio_gif_image_1.0") as IIOMetadataNode)
                .getElementsByTagName("GraphicControlExtension").item(0) as IIOMetadataNode
            // 20 hundredths is 200 ms per frame, 5 frames a second.
            assertEquals("20", gce.getAttribute("delayTime"))
            // Output frame i at 500 + 200i ms should match source frame 5 + 2i; for example frame
            // 2 at 900 ms matches source frame 9.
            val (a, b) = img.getRGB(16, 12) to colors[5 + 2 * i]
            // Each channel may differ by at most 6 after quantisation.
            for (s in 0..16 step 8) assertTrue(abs((a shr s and 255) - (b shr s and 255)) <= 6)
        }
        assertEquals(progress.sorted(), progress)
        // Progress must end at exactly 1.
        assertEquals(1f, progress.last())
    }

    @Test fun errors() {
        val audio = File(app.filesDir, "a.mp4")
        MediaMuxer(audio.path, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4).run {
            // An MP4 holding one audio track and no samples.
            addTrack(MediaFormat.createAudioFormat("audio/mp4a-latm", 44100, 1)); start(); stop(); release()
        }
        assertThrows(NoVideoTrackException::class.java) { export(audio) }
        val bad = File(app.filesDir, "b").apply { writeText("rien") }
        assertThrows(SourceReadException::class.java) { export(bad) }
        // The same unreadable file with an Mp4Config is expected to fail with
        // IllegalStateException instead.
        assertThrows(IllegalStateException::class.java) { export(bad, Mp4Config(VideoQuality.RAPIDE, true)) }
    }
}

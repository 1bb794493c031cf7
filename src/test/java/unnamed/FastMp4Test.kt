/*
 * Robolectric tests of MP4 export. Helpers mux a synthetic source, export its 1200–1500 ms trim
 * through VideoExporter, and list the output samples with MediaExtractor. The tests compare exact
 * sample sets, audio inclusion, progress order and the refused inputs.
 */
package unnamed

import android.media.MediaCodec
import android.media.MediaExtractor
import android.media.MediaFormat
import android.media.MediaMuxer
import android.net.Uri
import android.util.Size
import org.robolectric.RuntimeEnvironment
import fr.koupgif.KoupgifApp
import java.io.File
import java.nio.ByteBuffer
import kotlinx.coroutines.runBlocking
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import unnamed.device.DeviceStandIn

val mp4App get() = RuntimeEnvironment.getApplication() as KoupgifApp

// 20 samples a track, sample i of track t holds bytes (t, i); video (track 0) at i*100+50 ms, audio at i*100 ms, sync every 5.
fun mp4Source(vararg mimes: String, kind: Int = MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4) = File(mp4App.filesDir, "s").also { f ->
    val m = MediaMuxer(f.path, kind)
    // A MIME starting with 'v' gives a 64x48 video format; anything else gives mono 8000 Hz audio.
    val tracks = mimes.map { m.addTrack(if (it[0] == 'v') MediaFormat.createVideoFormat(it, 64, 48) else MediaFormat.createAudioFormat(it, 8000, 1)) }
    m.start()
    for (i in 0 until 20) for (t in tracks) m.writeSampleData(t, ByteBuffer.wrap(byteArrayOf(t.toByte(), i.toByte())),
        MediaCodec.BufferInfo().apply { set(0, 2, i * 100_000L + (if (t == 0) 50_000 else 0), if (i % 5 == 0) MediaCodec.BUFFER_FLAG_KEY_FRAME else 0) })
    m.stop(); m.release()
}

/**
 * Trims 1200–1500 ms at 64x48; audio tells whether the audio track is carried over.
 */
fun mp4Session(src: Uri, audio: Boolean) = ExportSession(src, TrimRange(1200, 1500), Size(64, 48), Mp4Config(VideoQuality.RAPIDE, audio))

// Output samples as "<v|a><ms>:<source sample index>", sorted.
fun mp4Samples(f: File) = MediaExtractor().run {
    setDataSource(f.path)
    for (i in 0 until trackCount) selectTrack(i)
    val b = ByteBuffer.allocate(16)
    val r = mutableListOf<String>()
    while (sampleTrackIndex >= 0) {
        readSampleData(b, 0)
        // Each entry is the MIME's first letter, the time in ms and byte 1, which is the source
        // sample index.
        r += "${getTrackFormat(sampleTrackIndex).getString(MediaFormat.KEY_MIME)!![0]}${sampleTime / 1000}:${b[1]}"
        advance()
    }
    release()
    r.sorted()
}

/**
 * Builds n video entries from t0 ms in 100 ms steps, with indices counting from i0.
 */
fun mp4Vids(n: Int, t0: Int, i0: Int) = (0 until n).map { "v${t0 + it * 100}:${i0 + it}" }

@RunWith(RobolectricTestRunner::class)
class FastMp4Test {
    @Before fun setUp() = DeviceStandIn.install(mp4App)

    private fun export(src: File, audio: Boolean, p: ProgressCallback = ProgressCallback {}) = File(mp4App.filesDir, "o.mp4").also {
        runBlocking { VideoExporter(mp4App, 3).export(mp4Session(Uri.fromFile(src), audio), it, p) }
    }

    @Test fun copiesTrimSpanFromPreviousSyncWithAudioOnlyWhenAsked() {
        val src = mp4Source("video/avc", "audio/mp4a-latm")
        val p = mutableListOf<Float>()
        // Video starts at sample 10 (1050 ms), the last key frame at or before 1200, and is
        // shifted to 0. Samples 10–14 end at 1450 ms; sample 15 at 1550 falls outside.
        val v = mp4Vids(5, 0, 10)
        // Audio samples 11–14 (1100–1400 ms) are shifted by the same 1050 ms, giving 50–350.
        // Sample 10 at 1000 ms comes before the video start and sample 15 at 1500 is not expected.
        assertEquals((v + mp4Vids(4, 50, 11).map { "a" + it.drop(1) }).sorted(), mp4Samples(export(src, true) { p += it }))
        assertEquals(v.sorted(), mp4Samples(export(src, false)))
        // Progress reports must never decrease, and the last must pass one half.
        assertEquals(p.sorted(), p)
        assertTrue(p.last() > .5f)
    }

    @Test fun refusesSourcesWithoutUsableVideo() {
        // An audio-only source has no video track, and VP8 in WebM is expected to be refused as
        // incompatible.
        assertThrows(NoVideoTrackException::class.java) { export(mp4Source("audio/mp4a-latm"), true) }
        assertThrows(IncompatibleFormatException::class.java) {
            export(mp4Source("video/x-vnd.on2.vp8", kind = MediaMuxer.OutputFormat.MUXER_OUTPUT_WEBM), true)
        }
    }
}

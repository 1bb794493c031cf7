/*
 * Exercises VideoExporter in mode 2, writing an MP4 from a source made by mp4Source, with
 * DeviceStandIn installing the media store provider. export runs in a coroutine on
 * Dispatchers.Main, so each run is driven by idling Robolectric's main looper until the job
 * completes. Progress values collect in p, and a BaseException is kept in err.
 */
package unnamed

import android.net.Uri
import android.os.Looper
import android.os.ParcelFileDescriptor
import java.io.File
import java.time.Duration
import java.util.concurrent.CountDownLatch
import kotlinx.coroutines.*
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import unnamed.device.DeviceStandIn
import unnamed.device.MediaStoreStandIn

@RunWith(RobolectricTestRunner::class)
class PreciseMp4Test {
    private val out = File(mp4App.filesDir, "p.mp4")
    private val p = mutableListOf<Float>()
    private var err: Throwable? = null

    // Mode 2 runs on the main looper, which the test idles.
    private fun start(src: Uri, audio: Boolean) = CoroutineScope(Dispatchers.Main).launch {
        // Progress values are appended to p, and a BaseException is stored in err instead of
        // failing the coroutine.
        try { VideoExporter(mp4App, 2).export(mp4Session(src, audio), out) { p += it } } catch (e: BaseException) { err = e }
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))

    /**
     * Alternates short sleeps with idling the main looper until the job is complete. A coroutine
     * dispatched on Main advances only when that looper is idled.
     */
    private fun run(src: Uri, audio: Boolean) = start(src, audio).let { while (!it.isCompleted) { Thread.sleep(5); idle() } }

    @Test fun writesClippedSpanWithoutAudioWhenAsked() {
        DeviceStandIn.install(mp4App)
        val src = Uri.fromFile(mp4Source("video/avc", "audio/mp4a-latm"))
        // Expected video samples come from mp4Vids(3, 50, 12). Expected audio samples are
        // mp4Vids(3, 0, 12) with each string's first character replaced by "a". Both sides are
        // sorted, so the order across tracks is not checked.
        val v = mp4Vids(3, 50, 12)
        run(src, true)
        assertEquals((v + mp4Vids(3, 0, 12).map { "a" + it.drop(1) }).sorted(), mp4Samples(out))
        // The last progress value reported must be exactly 1.
        assertEquals(1f, p.last())
        // Asking for no audio must leave only the video samples in the rewritten file.
        run(src, false)
        assertEquals(v.sorted(), mp4Samples(out))
    }

    @Test fun failureIsAnExportError() {
        DeviceStandIn.install(mp4App)
        // A file holding just "?" can't be read as media, and the failure reaches err as an
        // ExportException.
        run(Uri.fromFile(File(mp4App.filesDir, "x").apply { writeText("?") }), true)
        assertTrue(err is ExportException)
    }

    @Test fun cancellingTheCoroutineStopsTheExport() {
        val src = mp4Source("video/avc")
        val gate = CountDownLatch(1)
        // openFile blocks on gate, so the export is stuck opening the source while the job is
        // cancelled.
        DeviceStandIn.install(mp4App, object : MediaStoreStandIn() {
            override fun openFile(uri: Uri, mode: String) =
                ParcelFileDescriptor.open(src.also { gate.await() }, ParcelFileDescriptor.MODE_READ_ONLY)
        })
        val u = Uri.parse("content://media/external/video/media/1")
        val job = start(u, true)
        idle()
        job.cancel()
        idle()
        gate.countDown()
        // Once the gate is released the blocked open returns, and the cancelled export must leave
        // out empty.
        Thread.sleep(500)
        idle()
        assertTrue(job.isCancelled)
        assertEquals(0L, out.length())
        run(u, true) // the same source exports when not cancelled
        assertTrue(out.length() > 0)
    }
}

/*
 * Turns one Media3 Transformer export into a suspending call. run builds and starts the
 * transformer inside suspendCancellableCoroutine, then resumes from the listener's completion or
 * error callback, while a sibling coroutine polls progress. On cancellation the transformer is
 * cancelled, and the poller is stopped on every exit. Progress 1 is reported only after success.
 */
package unnamed

import androidx.media3.transformer.Composition
import androidx.media3.transformer.EditedMediaItem
import androidx.media3.transformer.ExportResult
import androidx.media3.transformer.ProgressHolder
import androidx.media3.transformer.Transformer
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import java.io.File
import java.util.concurrent.CancellationException
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

/**
 * Precise MP4 path: Media3's Transformer re-encodes the clipped item into outputFile. Transformer
 * calls must come from the thread it was built on, so run() is called on the main dispatcher.
 */
class PreciseMp4Exporter(
    private val exporter: VideoExporter,
    private val editedItem: EditedMediaItem,
    private val outputFile: File,
    private val onProgress: ProgressCallback,
) {
    suspend fun run() {
        // Shared by the poller and the suspension block. It stays null until the builder runs, so
        // polls before that report nothing.
        var transformer: Transformer? = null
        // coroutineScope also waits for the endless poller, so the poller must be cancelled before
        // run can return.
        coroutineScope {
            // Polls the transformer's progress (0..100) every 100 ms while the export runs.
            val poller = launch {
                val holder = ProgressHolder()
                while (true) {
                    delay(PollIntervalMs)
                    // Transformer progress runs from 0 to 100, so 42 is reported as 0.42.
                    if (transformer?.getProgress(holder) == Transformer.PROGRESS_STATE_AVAILABLE) {
                        onProgress.report(holder.progress / 100f)
                    }
                }
            }
            try {
                suspendCancellableCoroutine<Unit> { cont ->
                    transformer = Transformer.Builder(exporter.app)
                        .addListener(object : Transformer.Listener {
                            override fun onCompleted(composition: Composition, exportResult: ExportResult) {
                                cont.resume(Unit)
                            }

                            override fun onError(
                                composition: Composition,
                                exportResult: ExportResult,
                                exportException: androidx.media3.transformer.ExportException,
                            ) {
                                // The Media3 exception is mapped through the exporter's
                                // handleIoFailure and thrown from the suspension point.
                                cont.resumeWithException(with(exporter) { exportException.handleIoFailure() })
                            }
                        })
                        .build()
                    transformer!!.start(editedItem, outputFile.path)
                }
            } catch (e: CancellationException) {
                // Runs on the main dispatcher, the transformer's thread.
                transformer?.cancel()
                // Rethrowing keeps the cancellation propagating to the caller.
                throw e
            } finally {
                // Cancelling here stops the poller on success, error or cancellation alike.
                poller.cancel()
            }
        }
        // Reached only after onCompleted, because an error or a cancellation throws before this
        // line.
        onProgress.report(1f)
    }

    private companion object {
        const val PollIntervalMs = 100L
    }
}

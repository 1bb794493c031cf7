/*
 * Gets the video URI from a share intent's EXTRA_STREAM or from the intent's data, then reads its
 * width, height and duration with MediaMetadataRetriever. It shows a thumbnail and three buttons,
 * and each button exports the whole clip with its own config. Exports run in a main-dispatcher
 * scope that onDestroy cancels, and a single status line shows progress, the saved result or the
 * error.
 */
package fr.koupgif

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.Size
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import unnamed.BaseException
import unnamed.ExportConfig
import unnamed.ExportSession
import unnamed.GifConfig
import unnamed.Mp4Config
import unnamed.TrimRange
import unnamed.VideoExporter
import unnamed.VideoQuality

/** Takes a shared video, shows its thumbnail and exports the whole clip as GIF or MP4. */
class MainActivity : Activity() {
    /**
     * The Main dispatcher lets export coroutines set view text directly. onDestroy cancels this
     * scope, which also cancels any running export coroutine.
     */
    private val scope = CoroutineScope(Dispatchers.Main)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val layout = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL }
        val status = TextView(this)
        setContentView(layout)
        // ACTION_SEND carries the video in EXTRA_STREAM, while any other action is read from the
        // intent's data.
        val uri = if (intent.action == Intent.ACTION_SEND) intent.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)
        else intent.data
        // Without a URI, only the status line is added, so no export buttons appear.
        if (uri == null) {
            status.text = "Aucune vidéo partagée"
            layout.addView(status)
            return
        }
        val retriever = MediaMetadataRetriever()
        try {
            retriever.setDataSource(this, uri)
        } catch (e: IllegalArgumentException) {
            // The shared file can't be read as a video.
            retriever.release()
            status.text = "Vidéo source illisible"
            layout.addView(status)
            return
        }
        // A missing key makes the !! throw NullPointerException, and onCreate does not catch it.
        fun metadataLong(key: Int) = retriever.extractMetadata(key)!!.toLong()
        val size = Size(
            metadataLong(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH).toInt(),
            metadataLong(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT).toInt(),
        )
        // This is in milliseconds. For example, 12500 gives TrimRange(0, 12500) and a GIF
        // durationSec of 12.5.
        val durationMs = metadataLong(MediaMetadataRetriever.METADATA_KEY_DURATION)
        // From API 23 to 28 the storage permission that saving needs is also asked at run time.
        if (Build.VERSION.SDK_INT in 23..28) requestPermissions(arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), 0)
        // The thumbnail is taken at time 0, so the retriever must still be open here and is
        // released only afterwards.
        layout.addView(ImageView(this).apply { setImageBitmap(VideoExporter.extractThumbnail(retriever, 0)) })
        retriever.release()
        // Each button captures uri, size and durationMs, and every click builds a new
        // ExportSession from them.
        fun button(label: String, config: ExportConfig) = layout.addView(Button(this).apply {
            text = label
            setOnClickListener { export(ExportSession(uri, TrimRange(0, durationMs), size, config), status) }
        })
        // The longer side is capped at 320 px at 10 fps, over the full duration in seconds.
        button("GIF", GifConfig(320, 10, durationMs / 1000.0))
        button("MP4 précis", Mp4Config(VideoQuality.PRECIS, true))
        button("MP4 rapide", Mp4Config(VideoQuality.RAPIDE, true))
        // Added last, so the status line sits below the buttons.
        layout.addView(status)
    }

    /**
     * The export result or a BaseException message replaces the status text. Any other exception
     * type is not caught here.
     */
    private fun export(session: ExportSession, status: TextView) {
        scope.launch {
            status.text = "Export en cours…"
            // The try expression's value becomes the final status. Progress p from 0 to 1 is shown
            // as a percentage, so 0.427 shows as 42 %.
            status.text = try {
                val saved = (application as KoupgifApp).exportService.exportMedia(session) { p ->
                    // Exporters report from worker threads too.
                    runOnUiThread { status.text = "Export en cours… ${(p * 100).toInt()} %" }
                }
                "Enregistré : $saved"
            } catch (e: BaseException) {
                "Erreur : ${e.message}"
            }
        }
    }

    override fun onDestroy() {
        // The scope is cancelled before the activity's own teardown runs.
        scope.cancel()
        super.onDestroy()
    }
}

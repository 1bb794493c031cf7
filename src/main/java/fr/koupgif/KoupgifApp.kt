package fr.koupgif

import android.app.Application
import unnamed.MediaExporter
import unnamed.VideoExporter

/** The application: creates the export service that the activity uses. */
class KoupgifApp : Application() {
    lateinit var exportService: MediaExporter

    override fun onCreate() {
        super.onCreate()
        // Saver, then the fast MP4, precise MP4 and GIF exporters.
        exportService = MediaExporter(
            VideoExporter(this, 3), VideoExporter(this, 3), VideoExporter(this, 2), VideoExporter(this, 1),
        )
    }
}

package unnamed

import android.net.Uri
import android.os.Build
import java.io.File

/** Publishes file to Pictures (image MIME types) or Movies: MediaStore from API 29, file path before. */
class SaveTask(
    private val mimeType: String,
    private val exporter: VideoExporter,
    private val file: File,
    private val displayName: String,
) {
    suspend fun run(): Uri {
        val isPicture = mimeType.startsWith("image/")
        return if (Build.VERSION.SDK_INT >= 29) {
            exporter.copyToMediaStore(file, displayName, mimeType, isPicture)
        } else {
            exporter.copyToPublicStorage(file, displayName, mimeType, isPicture)
        }
    }
}

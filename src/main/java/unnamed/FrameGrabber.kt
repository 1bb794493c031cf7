package unnamed

import android.graphics.Bitmap
import android.media.MediaMetadataRetriever

/** Thumbnail grab for API 27+, where the retriever scales the frame itself. */
object FrameGrabber {
    /** The closest sync frame at timeUs, fitted into 160x160 px with its aspect ratio kept. */
    @JvmStatic
    fun extractFrame(retriever: MediaMetadataRetriever, timeUs: Long): Bitmap? =
        retriever.getScaledFrameAtTime(timeUs, MediaMetadataRetriever.OPTION_CLOSEST_SYNC, 160, 160)
}

package unnamed

import android.media.MediaFormat

object FormatCompat {
    /** An independent copy of format (MediaFormat's copy constructor, API 29+). */
    @JvmStatic
    fun copy(format: MediaFormat): MediaFormat = MediaFormat(format)
}

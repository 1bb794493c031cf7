package unnamed

import androidx.media3.common.util.ParsableByteArray

/**
 * State of the bitmap cue being assembled: a object data, b palette (ARGB), c palette seen,
 * d/e display size, f/g position, h/i bitmap size.
 */
class an1 {
    @JvmField val a = ParsableByteArray()
    @JvmField val b = IntArray(256)
    @JvmField var c = false
    @JvmField var d = 0
    @JvmField var e = 0
    @JvmField var f = 0
    @JvmField var g = 0
    @JvmField var h = 0
    @JvmField var i = 0
}
